package eu.weldanor.irradiance;

import java.util.List;

public final class RadiationUtils {

    /**
     * The number of days in each month of a non-leap year
     */
    private static final int[] DAYS_PER_MONTH = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private RadiationUtils() {
        throw new AssertionError("Utility class should not be instantiated");
    }

    /**
     * Gives the estimated yearly average of a monthly series of values. This
     * can be used to calculate the yearly irradiance from irradiances monthly
     * averages
     *
     * @param monthlyValues The 12 monthly integer values to be aggregated
     * @return The estimated yearly average of the series of values. The 12
     * values provided are divided by 365 taking non-uniform months duration
     * (number of days) into account
     */
    public static float getYearlyAverageFromMonthlyValues(List<Integer> monthlyValues) {
        float totalValue = 0f;
        for (int m = 0; m < 12; m++) {
            // Each month is weighted by its day count, using 28 days for February. Only the first
            // 12 values are read, and fewer than 12 throws. Example: twelve values of 100 give
            // 36500 / 365 = 100.
            totalValue += monthlyValues.get(m) * DAYS_PER_MONTH[m];
        }
        return totalValue / 365;
    }

    /**
     * Rounds integers to the closest multiple of a given resolution (to the
     * exact integer)
     *
     * @param n The integer to round
     * @param resolution The resolution's value
     * @return The closest integer that is a multiple of resolution
     */
    public static int roundIntegerToNearestMultiple(int n, int resolution) {
        // Half of the resolution, with the sign of n, so that the truncating
        // division rounds to the closest multiple
        int offset = n >= 0 ? resolution / 2 : -resolution / 2;
        // Rounds half away from zero. With resolution 5, 7 gives 5 and 8 gives 10; with resolution
        // 10, 5 gives 10 and -5 gives -10. A resolution of 0 throws ArithmeticException.
        return (n + offset) / resolution * resolution;
    }
}
