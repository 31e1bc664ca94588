/*
 * Tests InselSkyModel by running the insel program found on the PATH on a made-up year of weather.
 * A Hay table is computed once, before all tests, into a static temporary cache folder, and the
 * other tests compare against it: Perez against Hay, loading a complete cached table, regenerating
 * an incomplete one, and refusing an unknown model name. All runs add to one static progress list
 * and, except where a test passes its own folder, share the same cache.
 */
package eu.weldanor.irradiance;

import eu.weldanor.weather.data.WeatherDataSet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

class InselSkyModelTest {

    /**
     * Cache file names expected for the description "test" and the location "Test City", whose
     * space becomes '_' through getFilenameFriendlyLocationName.
     */
    private static final String HAY_TABLE = "tilted_irradiances_test_Test_City_Hay__30_90.prn";
    private static final String WEATHER_FILE = "hourly_GHI_DHI_Ta_test_Test_City.prn";

    private static final double[] GHI = new double[8760];
    private static final WeatherDataSet WEATHER;

    static {
        // 12 bright hours a day, brighter day by day, 30 % diffuse
        double[] dhi = new double[8760];
        for (int h = 0; h < 8760; h++) {
            // Hours 6 to 17 of each day are bright, rising by 1 W/m² a day. For example, h = 30 is
            // hour 6 of day 1, giving 301; h = 18 gives 0.
            GHI[h] = h % 24 >= 6 && h % 24 < 18 ? 300 + h / 24 : 0;
            dhi[h] = 0.3 * GHI[h];
        }
        // Air temperatures are all zero.
        WEATHER = new WeatherDataSet("Test City", 48.1, 11.6, 1, GHI, dhi, new double[8760]);
    }

    @TempDir
    static Path cache;
    private static final List<Float> progress = new CopyOnWriteArrayList<>();
    private static IrradianceTable hay;

    @BeforeAll
    static void calculateHayTable() throws IOException {
        hay = model(cache, "Hay");
    }

    private static IrradianceTable model(Path folder, String skyModel) throws IOException {
        // Every run reports into the same progress list.
        return new InselSkyModel(WEATHER, "test", 90, 30, 60, progress::add, folder, skyModel).getIrradianceTable();
    }

    /**
     * A horizontal surface should get exactly the monthly mean GHI, rounded to whole W/m². Months
     * come from the same 2001 calendar the weather file uses. For January: 12 × (31 × 300 + 465) /
     * 744 hours = 157.5, which Math.round makes 158.
     */
    private static List<Integer> monthlyMeanGhi() {
        double[] sums = new double[12];
        int[] hours = new int[12];
        for (int h = 0; h < 8760; h++) {
            int month = LocalDateTime.of(2001, 1, 1, 0, 0).plusHours(h).getMonthValue() - 1;
            sums[month] += GHI[h];
            hours[month]++;
        }
        List<Integer> means = new ArrayList<>();
        for (int m = 0; m < 12; m++) {
            means.add((int) Math.round(sums[m] / hours[m]));
        }
        return means;
    }

    @Test
    void haySkyModelGivesMonthlyIrradiancesOfEveryOrientation() {
        assertEquals(monthlyMeanGhi(), hay.getIrradiances(0, 0));
        // At latitude 48.1 north, a surface facing south (azimuth 180) must get more over the year
        // than one facing north (azimuth 0).
        assertTrue(hay.getAverageIrradiance(180, 30) > hay.getAverageIrradiance(0, 30));
        assertTrue(Files.exists(cache.resolve(WEATHER_FILE)));
        assertTrue(Files.exists(cache.resolve(HAY_TABLE)));
        assertFalse(progress.isEmpty());
        assertTrue(progress.stream().allMatch(p -> p >= 0 && p <= 0.9f));
        assertEquals("test_Hay", hay.getDescription());
        // 15 is 5 azimuths (0 to 360 by 90) times 3 tilts (0 to 60 by 30).
        assertTrue(hay.toString().contains("Number of Orientation Categories = 15"));
        assertTrue(hay.getCalculationTime() > 0);
    }

    @Test
    void perezSkyModelDiffersFromHayOnTiltedSurfaces() throws IOException {
        // The Perez table gets its own cache file, since the model name is part of the file name,
        // so it doesn't reuse the Hay table.
        IrradianceTable perez = model(cache, "Perez");
        assertEquals(monthlyMeanGhi(), perez.getIrradiances(0, 0));
        // The two models agree on the horizontal surface but must differ on a steep south-facing
        // one.
        assertNotEquals(hay.getIrradiances(180, 60), perez.getIrradiances(180, 60));
    }

    @Test
    void completeCachedTableIsLoadedAndIncompleteOneGeneratedAgain(@TempDir Path folder) throws IOException {
        // A copy of the complete Hay table whose first line, January at azimuth 0 and tilt 0, is
        // changed to 1234.
        List<String> lines = Files.readAllLines(cache.resolve(HAY_TABLE));
        // Same column widths as the lines of the table itself.
        lines.set(0, String.format(Locale.ROOT, "%3d%5d%5d%8.2f", 1, 0, 0, 1234.0));
        Files.write(folder.resolve(HAY_TABLE), lines);
        // Getting 1234 back shows the cached table was read. The missing weather file shows insel
        // was not run.
        assertEquals(1234, model(folder, "Hay").getIrradiances(0, 0).get(0));
        assertFalse(Files.exists(folder.resolve(WEATHER_FILE)));

        // Keeping only the first 12 lines (one orientation's months) makes the table incomplete.
        // It is then computed again, which writes the weather file.
        Files.write(folder.resolve(HAY_TABLE), lines.subList(0, 12));
        assertEquals(monthlyMeanGhi(), model(folder, "Hay").getIrradiances(0, 0));
        assertTrue(Files.exists(folder.resolve(WEATHER_FILE)));
    }

    @Test
    void unknownSkyModelIsRefused(@TempDir Path folder) {
        // Sky model names are case-sensitive: "hay" is refused although "Hay" works.
        assertThrows(IllegalArgumentException.class, () -> model(folder, "hay"));
    }
}
