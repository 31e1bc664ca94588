/*
 * Tests IrradianceTable on a grid of azimuths 0 to 360 by 90 and tilts 0 to 60 by 30, where each
 * orientation gets azimuth + tilt in every month. It checks three things: lookups snap to the
 * nearest grid orientation, the yearly average is weighted by days, and the regular grid file has
 * the expected layout.
 */
package eu.weldanor.irradiance;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class IrradianceTableTest {

    private final IrradianceTable table = new IrradianceTable(90, 30, 60);

    // Every orientation of the grid gets azimuth + tilt as its irradiance in each month
    @BeforeEach
    void fill() {
        for (int azimuth = 0; azimuth <= 360; azimuth += 90) {
            for (int tilt = 0; tilt <= 60; tilt += 30) {
                table.add(new Orientation(azimuth, tilt), Collections.nCopies(12, azimuth + tilt));
            }
        }
        table.setDescription("grid");
    }

    @Test
    void lookupsTakeTheNearestGridOrientation() {
        // (100, 20) snaps to (90, 30), giving 120.
        assertEquals(Collections.nCopies(12, 120), table.getIrradiances(100, 20));
        // −80 snaps to the same entry as azimuth 270, so 270 + 30 = 300.
        assertEquals(Collections.nCopies(12, 300), table.getIrradiances(-80, 30));
        // Azimuth 400 gives the azimuth-0 value, 0 + 30.
        assertEquals(Collections.nCopies(12, 30), table.getIrradiances(400, 30));
        // A negative tilt gives the value of the positive tilt at the opposite azimuth: (270, 30),
        // which is 300.
        assertEquals(Collections.nCopies(12, 300), table.getIrradiances(90, -30));
        // 75 rounds up to tilt 90, which the grid doesn't hold, so every month is 0.
        assertEquals(Collections.nCopies(12, 0), table.getIrradiances(0, 75));
    }

    @Test
    void averageIrradianceIsTheYearlyAverageOfTheOrientation() {
        table.add(new Orientation(180, 30), List.of(0, 365, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // (170, 40) snaps to (180, 30). Only February is non-zero, so a day-weighted average gives
        // 365 × 28 / 365 = 28.
        assertEquals(28f, table.getAverageIrradiance(170, 40));
    }

    @Test
    void regularGridFileHoldsTheYearlyAverages(@TempDir Path folder) throws IOException {
        Path file = table.writeRegularGridRadiationTable(0, 90, folder);
        assertEquals(folder.resolve("regular_grid_radiation_table_grid.dat"), file);
        // Azimuths 0 and 90 from 0 to 90 in steps of 90, with tilts up to 90. Lines end in CRLF,
        // each azimuth ends with a blank line, and tilt 90 has no entry, so it averages 0.0.
        assertEquals("0 0 0.0\r\n0 30 30.0\r\n0 60 60.0\r\n0 90 0.0\r\n\r\n"
                + "90 0 90.0\r\n90 30 120.0\r\n90 60 150.0\r\n90 90 0.0\r\n\r\n", Files.readString(file));
    }
}
