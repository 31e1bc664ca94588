package eu.weldanor.weather.processing;

import eu.weldanor.weather.data.WeatherDataSet;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Locale;

/**
 * Writes weather data in the file formats read by Insel models
 */
public final class InselWeatherProcessing {

    private InselWeatherProcessing() {
    }

    /**
     * Writes an hourly weather file, one line an hour: month, day, hour (0-23, the hour starting),
     * global and diffuse horizontal irradiance and air temperature, separated by spaces
     *
     * @param weatherData The hourly weather data of one non-leap year
     * @param weatherFile The file to write
     * @throws IOException
     */
    public static void writeInselHourlyWeatherFile(WeatherDataSet weatherData, Path weatherFile) throws IOException {
        double[] ghi = weatherData.getGlobalHorizontalIrradiance();
        double[] dhi = weatherData.getDiffuseHorizontalIrradiance();
        double[] ta = weatherData.getAirTemperature();
        // 2001 is a non-leap year: hour 0 is 1 January 00:00
        LocalDateTime start = LocalDateTime.of(2001, 1, 1, 0, 0);
        try (BufferedWriter writer = Files.newBufferedWriter(weatherFile)) {
            for (int h = 0; h < ghi.length; h++) {
                LocalDateTime time = start.plusHours(h);
                writer.write(String.format(Locale.ROOT, "%d %d %d %.2f %.2f %.2f%n", time.getMonthValue(),
                        time.getDayOfMonth(), time.getHour(), ghi[h], dhi[h], ta[h]));
            }
        }
    }
}
