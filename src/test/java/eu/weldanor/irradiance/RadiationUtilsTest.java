/*
 * Checks that rounding goes to the nearest multiple: 7 → 5 and 8 → 10. Exact halves go away from
 * zero: 5 → 10 and −5 → −10.
 */
package eu.weldanor.irradiance;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RadiationUtilsTest {

    @Test
    void roundsToTheNearestMultipleWithHalvesAwayFromZero() {
        assertEquals(5, RadiationUtils.roundIntegerToNearestMultiple(7, 5));
        assertEquals(10, RadiationUtils.roundIntegerToNearestMultiple(8, 5));
        assertEquals(10, RadiationUtils.roundIntegerToNearestMultiple(5, 10));
        assertEquals(-10, RadiationUtils.roundIntegerToNearestMultiple(-5, 10));
        assertEquals(-10, RadiationUtils.roundIntegerToNearestMultiple(-14, 10));
        // 356 rounds to 360 and is not wrapped to 0.
        assertEquals(360, RadiationUtils.roundIntegerToNearestMultiple(356, 10));
    }
}
