// Stand-in for the INSEL simulation program. It runs one model only, the one generated from
// generate_irradiance_table.insel: it reads the model's blocks and parameters, computes the
// monthly mean irradiance on each orientation of the grid from the hourly weather file, with the
// Hay or Perez sky model, and writes the table. It is no general INSEL interpreter.

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.lang.Math.*;

public class Insel {

    private static final int HAY = 4;
    private static final int PEREZ = 8;

    // Below this sun elevation the hour's irradiance is all taken as isotropic diffuse
    private static final double COS_85 = cos(toRadians(85));

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    // Upper limits of the Perez sky clearness bins; the last bin has none
    private static final double[] EPSILON_LIMITS = {1.065, 1.230, 1.500, 1.950, 2.800, 4.500, 6.200};

    // Perez (1990) coefficients f11 f12 f13 f21 f22 f23 of each clearness bin
    private static final double[][] PEREZ_COEFFICIENTS = {
        {-0.008, 0.588, -0.062, -0.060, 0.072, -0.022},
        {0.130, 0.683, -0.151, -0.019, 0.066, -0.029},
        {0.330, 0.487, -0.221, 0.055, -0.064, -0.026},
        {0.568, 0.187, -0.295, 0.109, -0.152, -0.014},
        {0.873, -0.392, -0.362, 0.226, -0.462, 0.001},
        {1.132, -1.237, -0.412, 0.288, -0.823, 0.056},
        {1.060, -1.600, -0.359, 0.264, -1.127, 0.131},
        {0.678, -0.327, -0.250, 0.156, -1.377, 0.251}};

    public static void main(String[] args) {
        try {
            run(readModel(Path.of(args[0])));
        } catch (Exception e) {
            System.err.println("insel: " + e);
            System.exit(1);
        }
    }

    // The parameters of each block, by block name, in the order the blocks stand in the model
    private static Map<String, List<List<String>>> readModel(Path modelFile) throws Exception {
        Map<String, List<List<String>>> blocks = new HashMap<>();
        List<String> parameters = null;
        for (String line : Files.readAllLines(modelFile)) {
            line = line.strip();
            String value = line.startsWith("'") ? line.substring(1, line.indexOf('\'', 1)) : line.replaceAll("%.*", "").strip();
            String[] words = value.split("\\s+");
            if (words[0].equals("s")) {
                parameters = new ArrayList<>();
                blocks.computeIfAbsent(words[2], name -> new ArrayList<>()).add(parameters);
            } else if (!value.isEmpty() && !words[0].equals("p")) {
                parameters.add(value);
            }
        }
        return blocks;
    }

    private static String parameter(Map<String, List<List<String>>> blocks, String block, int occurrence, int index) {
        List<List<String>> found = blocks.getOrDefault(block, List.of());
        if (found.size() <= occurrence || found.get(occurrence).size() <= index) {
            throw new IllegalArgumentException("the model lacks parameter " + (index + 1) + " of block " + block);
        }
        return found.get(occurrence).get(index);
    }

    private static double number(Map<String, List<List<String>>> blocks, String block, int occurrence, int index) {
        return Double.parseDouble(parameter(blocks, block, occurrence, index));
    }

    // First value, last value and step of a DO block
    private static int[] loopRange(Map<String, List<List<String>>> blocks, int occurrence) {
        return new int[]{(int) number(blocks, "DO", occurrence, 0), (int) number(blocks, "DO", occurrence, 1), (int) number(blocks, "DO", occurrence, 2)};
    }

    /**
     * Only the DO, READ, SUNPOS, GH2GT and WRITE blocks are read, and every other block and every
     * connection in the model is ignored, whereas INSEL runs the whole block diagram.
     */
    private static void run(Map<String, List<List<String>>> blocks) throws Exception {
        int[] azimuths = loopRange(blocks, 0);
        int[] tilts = loopRange(blocks, 1);
        Path weatherFile = Path.of(parameter(blocks, "READ", 0, 0));
        double latitude = toRadians(number(blocks, "SUNPOS", 0, 0));
        double longitudeEast = -number(blocks, "SUNPOS", 0, 1);
        double timeZone = (24 - number(blocks, "SUNPOS", 0, 2)) % 24;
        double offsetMinutes = number(blocks, "SUNPOS", 0, 3);
        int model = (int) number(blocks, "GH2GT", 0, 0);
        double albedo = number(blocks, "GH2GT", 0, 1);
        Path tableFile = Path.of(parameter(blocks, "WRITE", 0, 0));
        // Only sky model ids 4 and 8 are accepted, and any other id ends the run with exit code 1,
        // whereas INSEL's GH2GT block offers further sky models.
        if (model != HAY && model != PEREZ) {
            throw new IllegalArgumentException("unknown radiation model id " + model);
        }

        // Everything that doesn't depend on the surface, one row an hour:
        // month, GHI, DHI, sun east, sun north, cos zenith, F1 (Perez) or A (Hay), F2 (Perez)
        List<String> lines = Files.readAllLines(weatherFile);
        double[][] hours = new double[lines.size()][];
        for (int h = 0; h < hours.length; h++) {
            String[] v = lines.get(h).strip().split("\\s+");
            int month = Integer.parseInt(v[0]);
            int day = DAYS_BEFORE_MONTH[month - 1] + Integer.parseInt(v[1]);
            double ghi = Double.parseDouble(v[3]);
            double dhi = Double.parseDouble(v[4]);

            double b = 2 * PI * (day - 1) / 365;
            double equationOfTime = 229.2 * (0.000075 + 0.001868 * cos(b) - 0.032077 * sin(b) - 0.014615 * cos(2 * b) - 0.04089 * sin(2 * b));
            double declination = 0.006918 - 0.399912 * cos(b) + 0.070257 * sin(b) - 0.006758 * cos(2 * b)
                    + 0.000907 * sin(2 * b) - 0.002697 * cos(3 * b) + 0.00148 * sin(3 * b);
            double solarTime = Integer.parseInt(v[2]) + 0.5 + offsetMinutes / 60 + (4 * (longitudeEast - 15 * timeZone) + equationOfTime) / 60;
            double hourAngle = toRadians(15 * (solarTime - 12));
            double sunEast = -cos(declination) * sin(hourAngle);
            double sunNorth = cos(latitude) * sin(declination) - sin(latitude) * cos(declination) * cos(hourAngle);
            double cosZenith = sin(latitude) * sin(declination) + cos(latitude) * cos(declination) * cos(hourAngle);

            double beamNormal = (ghi - dhi) / cosZenith;
            double extraterrestrialNormal = 1367 * (1 + 0.033 * cos(2 * PI * day / 365));
            double f1 = beamNormal / extraterrestrialNormal, f2 = 0;
            if (model == PEREZ) {
                double zenith = acos(cosZenith);
                double z3 = 1.041 * pow(zenith, 3);
                double epsilon = ((dhi + beamNormal) / dhi + z3) / (1 + z3);
                double delta = dhi / cosZenith / extraterrestrialNormal;
                int bin = 0;
                while (bin < EPSILON_LIMITS.length && epsilon >= EPSILON_LIMITS[bin]) {
                    bin++;
                }
                double[] f = PEREZ_COEFFICIENTS[bin];
                f1 = max(0, f[0] + f[1] * delta + f[2] * zenith);
                f2 = f[3] + f[4] * delta + f[5] * zenith;
            }
            hours[h] = new double[]{month, ghi, dhi, sunEast, sunNorth, cosZenith, f1, f2};
        }

        try (BufferedWriter writer = Files.newBufferedWriter(tableFile)) {
            for (int azimuth = azimuths[0]; azimuth <= azimuths[1]; azimuth += azimuths[2]) {
                for (int tilt = tilts[0]; tilt <= tilts[1]; tilt += tilts[2]) {
                    double cosTilt = cos(toRadians(tilt)), sinTilt = sin(toRadians(tilt));
                    double normalEast = sinTilt * sin(toRadians(azimuth)), normalNorth = sinTilt * cos(toRadians(azimuth));
                    double[] sums = new double[12];
                    int[] counts = new int[12];
                    for (double[] hour : hours) {
                        double ghi = hour[1], dhi = hour[2], cosZenith = hour[5];
                        double irradiance = ghi * albedo * (1 - cosTilt) / 2;
                        if (cosZenith < COS_85) {
                            irradiance += ghi * (1 + cosTilt) / 2;
                        } else {
                            double a = max(0, hour[3] * normalEast + hour[4] * normalNorth + cosZenith * cosTilt);
                            double rb = a / cosZenith;
                            irradiance += (ghi - dhi) * rb + (model == HAY
                                    ? dhi * (hour[6] * rb + (1 - hour[6]) * (1 + cosTilt) / 2)
                                    : dhi * ((1 - hour[6]) * (1 + cosTilt) / 2 + hour[6] * a / max(COS_85, cosZenith) + hour[7] * sinTilt));
                        }
                        int month = (int) hour[0] - 1;
                        sums[month] += irradiance;
                        counts[month]++;
                    }
                    for (int m = 0; m < 12; m++) {
                        writer.write(String.format(Locale.ROOT, "%3d%5d%5d%8.2f", m + 1, azimuth, tilt, sums[m] / counts[m]));
                        writer.newLine();
                    }
                    writer.flush();
                }
            }
        }
    }
}
