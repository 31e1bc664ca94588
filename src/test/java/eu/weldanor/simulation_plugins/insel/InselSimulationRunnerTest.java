/*
 * Checks that a model Insel can't run makes generateModelAndRunInsel throw an IOException.
 */
package eu.weldanor.simulation_plugins.insel;

import eu.weldanor.irradiance.InselSkyModel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InselSimulationRunnerTest {

    @Test
    void failingInselRunEndsInIOException(@TempDir Path folder) {
        // Without parameters the model keeps its placeholders, which Insel can't read
        IOException e = assertThrows(IOException.class, () -> InselSimulationRunner.generateModelAndRunInsel(
                InselSkyModel.class, "generate_irradiance_table.insel", Map.of(), folder.resolve("model.insel")));
        // A non-zero exit code gives a message with this text followed by the program's output. If
        // insel can't be started at all, ProcessBuilder throws an IOException without this text,
        // and the assertion fails.
        assertTrue(e.getMessage().contains("exited with code"));
    }
}
