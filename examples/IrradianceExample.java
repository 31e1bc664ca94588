import eu.weldanor.irradiance.InselSkyModel;
import eu.weldanor.irradiance.IrradianceTable;
import eu.weldanor.weather.data.WeatherDataSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Computes the irradiance table of a year of hourly weather data and prints a few orientations.
 * Usage: java -cp target/classes examples/IrradianceExample.java WEATHER_FILE NAME LATITUDE
 * LONGITUDE TIMEZONE MODEL CACHE_FOLDER, with WEATHER_FILE holding one line an hour: GHI, DHI
 * (W/m²) and air temperature (°C)
 */
public class IrradianceExample {

    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        double[][] columns = new double[3][lines.size()];
        for (int h = 0; h < lines.size(); h++) {
            String[] values = lines.get(h).strip().split("\\s+");
            for (int c = 0; c < 3; c++) {
                columns[c][h] = Double.parseDouble(values[c]);
            }
        }
        WeatherDataSet weather = new WeatherDataSet(args[1], Double.parseDouble(args[2]), Double.parseDouble(args[3]),
                Double.parseDouble(args[4]), columns[0], columns[1], columns[2]);
        Path cache = Path.of(args[6]);
        Files.createDirectories(cache);

        IrradianceTable table = new InselSkyModel(weather, args[1], 10, 5, 90,
                progress -> System.out.printf("Progress: %.0f%%%n", progress * 100), cache, args[5]).getIrradianceTable();

        int[][] orientations = {{0, 0}, {180, 30}, {90, 90}, {0, 90}};
        String[] names = {"Horizontal", "South 30°", "East 90°", "North 90°"};
        for (int i = 0; i < orientations.length; i++) {
            int azimuth = orientations[i][0], tilt = orientations[i][1];
            System.out.printf("%-10s monthly W/m²: %s, yearly average: %.1f W/m²%n", names[i],
                    table.getIrradiances(azimuth, tilt), table.getAverageIrradiance(azimuth, tilt));
        }
        System.out.println("Regular grid table: " + table.writeRegularGridRadiationTable(0, 360, cache));
    }
}
