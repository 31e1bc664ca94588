package eu.weldanor.simulation_plugins.insel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Generates Insel models from templates and runs them with the insel program found on the PATH
 */
public final class InselSimulationRunner {

    private static final Logger LOGGER = Logger.getLogger(InselSimulationRunner.class.getName());

    private InselSimulationRunner() {
    }

    /**
     * Writes a model from a template, with each $name$ replaced by the value of that key, and runs
     * Insel on it
     *
     * @param resourceClass The class beside which the template lies as a resource
     * @param templateName The resource name of the template
     * @param parameters The values of the template's placeholders
     * @param modelFile The model file to write and run
     * @throws IOException When the template can't be read, or Insel can't be run or fails
     */
    public static void generateModelAndRunInsel(Class<?> resourceClass, String templateName, Map<String, Object> parameters, Path modelFile) throws IOException {
        String model;
        try (InputStream template = resourceClass.getResourceAsStream(templateName)) {
            model = new String(template.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            model = model.replace("$" + parameter.getKey() + "$", String.valueOf(parameter.getValue()));
        }
        Files.writeString(modelFile, model);

        LOGGER.info("Running insel " + modelFile);
        Process insel = new ProcessBuilder("insel", modelFile.toString()).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(insel.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                LOGGER.info(line);
                output.append(line).append(System.lineSeparator());
            }
        }
        try {
            int exitCode = insel.waitFor();
            if (exitCode != 0) {
                throw new IOException("insel " + modelFile + " exited with code " + exitCode + ":" + System.lineSeparator() + output);
            }
        } catch (InterruptedException e) {
            insel.destroy();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for insel");
        }
    }
}
