package eu.weldanor.irradiance;

import eu.weldanor.simulation_plugins.SimulationUtils;
import eu.weldanor.simulation_plugins.insel.InselSimulationRunner;
import eu.weldanor.weather.data.WeatherDataSet;
import eu.weldanor.weather.processing.InselWeatherProcessing;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * This class coordinates Insel simulation of solar irradiance on a grid of tilted
 * and oriented surfaces for a given weather data set and user parameters
 *
 */
public class InselSkyModel {

    // Albedo value used by the Insel simulation
    private static final double STANDARD_ALBEDO = 0.2;

    // The maximum tilt angle (slope) to be calculated
    private int maxTilt;

    // The azimuth angle resolution to be calculated
    private int azimuthResolution;

    // The tilt angle resolution to be calculated
    private int tiltResolution;

    // A prefix useful to differentiate different data sets
    private String shortDescription;

    // The result of the calculations: a table of irradiances by orientation
    private IrradianceTable irradianceTable;

    // Weather data to be used by Insel
    private WeatherDataSet weatherData;

    // Location of cache files (i.e. weather files and irradiance tables)
    private Path cachePath;

    // A listener to inform the UI of the progress of the calculations
    private Consumer<Float> progressListener;

    //  Method name for calculating sky diffuse radiation. Accepted values are "Hay" and "Perez"
    private String radiationModelName;

    private static final Logger LOGGER = Logger.getLogger(InselSkyModel.class.getName());

    /**
     *
     * @param weatherData Weather data to be used by Insel
     * @param shortDescription A prefix useful to differentiate different data sets
     * @param azimuthResolution The azimuth angle resolution to be calculated
     * @param tiltResolution The tilt angle resolution to be calculated
     * @param maxTilt The maximum tilt angle (slope) to be calculated
     * @param progressListener A listener to be called with a float progress indicator between 0 (started) and 1 (complete)
     * @param cachePath Location of cache files (i.e. weather files and irradiance tables)
     * @param radiationModelName Sky diffuse radiation model, "Hay" or "Perez"
     * @throws IOException
     */
    public InselSkyModel(WeatherDataSet weatherData, String shortDescription, int azimuthResolution, int tiltResolution, int maxTilt, Consumer<Float> progressListener, Path cachePath, String radiationModelName) throws IOException {
        this.maxTilt = maxTilt;
        this.azimuthResolution = azimuthResolution;
        this.tiltResolution = tiltResolution;
        this.shortDescription = shortDescription;
        this.weatherData = weatherData;
        this.cachePath = cachePath;
        this.progressListener = progressListener;
        this.radiationModelName = radiationModelName;
        // All work happens during construction, so a constructed instance always holds a loaded
        // table. Any I/O failure surfaces from the constructor.
        this.calculate();
    }

    public IrradianceTable getIrradianceTable() {
        return irradianceTable;
    }

    /**
     * Runs the calculations or retrieves results from temporary files depending to verify if the calculations
     * have already been done with the same parameters
     * @throws IOException
     */
    private void calculate() throws IOException {
        long startTime = System.currentTimeMillis();
        // The cache file name encodes the description, location, sky model and both resolutions.
        // Changing any of these selects another file, while a reused file is only checked for its
        // size.
        Path radiationTableFile = cachePath.resolve("tilted_irradiances_" + shortDescription + "_" + weatherData.getFilenameFriendlyLocationName() + "_" +radiationModelName + "_" + "_" + this.tiltResolution + "_" + this.azimuthResolution + ".prn");
        // The table is created before the cache check, so the cached path and the regenerated path
        // fill the same object.
        this.irradianceTable = new IrradianceTable(azimuthResolution, tiltResolution, maxTilt);
        this.irradianceTable.setDescription(shortDescription + "_" + radiationModelName);

        // Try to read an existing temporary irradiance file from previous generation with same parameters
        if (!isRadiationTableComplete(radiationTableFile)) {
            // We need to recalculate the whole irradiances
            // First, get the weather conditions and write a weather file
            Path weatherFile = cachePath.resolve("hourly_GHI_DHI_Ta_" + shortDescription + "_" + weatherData.getFilenameFriendlyLocationName() + ".prn");
            // The weather file is rewritten each time the irradiance table has to be regenerated.
            InselWeatherProcessing.writeInselHourlyWeatherFile(weatherData, weatherFile);
            LOGGER.info("Creating " + radiationTableFile);
            // Monitoring starts before the run so progress can follow the output file as it grows
            // toward the expected complete size.
            SimulationUtils.monitorOutputFileSize(progressListener, radiationTableFile, getInselRadiationTableCompleteSize(), 0.9);
            generateRadiationTableFile(weatherFile, radiationTableFile);
        }
        loadRadiationTable(radiationTableFile);
        irradianceTable.setCalculationTime(System.currentTimeMillis() - startTime);
        LOGGER.info(irradianceTable.toString());
    }

    /**
     * Checks whether a cached irradiance table file exists and has at least the expected size
     * @return True if the file is readable and seems to be complete
     * @throws IOException
     */
    private boolean isRadiationTableComplete(Path radiationTableFile) throws IOException {
        // A missing or unreadable file returns false without a warning and triggers regeneration.
        if (Files.isReadable(radiationTableFile)) {
            // Completeness is judged by size only. A file larger than expected also counts as
            // complete.
            if (Files.size(radiationTableFile) >= getInselRadiationTableCompleteSize()) {
                LOGGER.info(radiationTableFile + " seems to be complete.");
                return true;
            } else {
                LOGGER.warning(radiationTableFile + " isn't complete, and will be generated again.");
            }
        }
        return false;
    }

    /**
     * Size of the file produced by insel in bytes
     * @return The expected size in bytes of a complete irradiance table file
     */
    private int getInselRadiationTableCompleteSize() {
        // Each output line is 21 characters plus the platform line separator. Example: azimuth
        // resolution 10, tilt resolution 5, max tilt 90 with a one-character separator gives 22
        // bytes × (37 × 19 × 12 = 8436 lines) = 185592 bytes.
        int lineSize = 21 + System.getProperty("line.separator").length();
        // The +1 terms count both ends of each range, so azimuth 0 and 360 and tilt 0 and max tilt
        // are all included. A resolution of 0 throws ArithmeticException.
        int lines = ((360/this.azimuthResolution) + 1) * ((this.maxTilt/this.tiltResolution) + 1) * 12;
        return lineSize * lines;
    }

    /**
     * Generates the irradiance file by running the corresponding Insel model
     * @throws IOException
     */
    private void generateRadiationTableFile(Path weatherFile, Path radiationTableFile) throws IOException {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("albedo", STANDARD_ALBEDO);
        parameters.put("insel_timezone", weatherData.getInselTimeZone());
        parameters.put("latitude", weatherData.getLatitude());
        parameters.put("insel_longitude", weatherData.getInselLongitude());
        parameters.put("offset_minutes", 0);
        parameters.put("azimuth_resolution", this.azimuthResolution);
        parameters.put("tilt_resolution", this.tiltResolution);
        parameters.put("max_tilt", this.maxTilt);
        // Absolute paths keep the run independent of the working directory in which Insel is
        // started.
        parameters.put("weather_input_file", weatherFile.toAbsolutePath());
        parameters.put("irradiances_table_file", radiationTableFile.toAbsolutePath());
        // An unknown model name throws here, before Insel is run. This check is only reached when
        // the cache is missing or incomplete.
        parameters.put("radiation_model_id", getRadiationModelInselId());
        Path tmpInselModelFile = Files.createTempFile("generate_irradiance_table", ".insel");
        try {
            InselSimulationRunner.generateModelAndRunInsel(InselSkyModel.class, "generate_irradiance_table.insel", parameters, tmpInselModelFile);
        } finally {
            Files.delete(tmpInselModelFile);
        }
    }

    /**
     * Get Insel numeric id for radiation calculation method
     * @return The Insel id of the radiation model
     */
    private String getRadiationModelInselId() {
        // Matching is case-sensitive. A null name throws NullPointerException on the switch.
        switch (radiationModelName) {
            case "Hay":
                return "4";
            case "Perez":
                return "8";
            default:
                throw new IllegalArgumentException("radiationModelName should be 'Hay' or 'Perez'");
        }
    }

    /**
     * Loads the monthly irradiance table file output by Insel into the IrradianceTable structure
     * @throws IOException
     */
    private void loadRadiationTable(Path radiationTableFile) throws IOException {
        try (BufferedReader br = Files.newBufferedReader(radiationTableFile)) {
            // Insel writes 12 consecutive lines per orientation, one per month. Column 1 holds the
            // azimuth, column 2 the tilt and column 3 the irradiance.
            int numberTimeUnit = 12;
            int azimuth = 0, tilt = 0;
            String[] columns = null;
            while (br.ready()) {
                ArrayList<Integer> radiations = new ArrayList<>();
                for (int timeUnit = 0; timeUnit < numberTimeUnit; timeUnit++) {
                    columns = br.readLine().trim().split("\\s+");
                    radiations.add((int) Math.round(Double.parseDouble(columns[3].trim())));
                    // Azimuth and tilt are truncated to int and overwritten on every month, so the
                    // last line of each block decides the orientation.
                    azimuth = (int) Double.parseDouble(columns[1].trim());
                    tilt = (int) Double.parseDouble(columns[2].trim());
                }
                Orientation orientation = new Orientation(azimuth, tilt);
                // A repeated orientation replaces the earlier entry.
                this.irradianceTable.add(orientation, radiations);
            }
        }
    }
}
