package eu.weldanor.irradiance;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Represents a table of irradiances by orientation
 */
public class IrradianceTable {

    /**
     * The underlying table of irradiance by orientation
     * A list of irradiances for each of the 12 months represented as integers
     */
    protected HashMap<Orientation, List<Integer>> radiationsByOrientationTable;

    /**
     * The Azimuth angle (horizontal orientation) resolution of the table
     */
    private final int azimuthResolution;

    /**
     * The tilt angle (vertical orientation) resolution of the table
     */
    private final int tiltResolution;

    /**
     * Tilts above this value are not looked up; getIrradiances returns zero irradiance for them.
     */
    private final int maxTilt;

    /**
     * A description usually corresponding to the underlying model and data set
     */
    private String description;
    private long calculationTime;
    private static final int MONTHS = 12;

    /**
     * The zero radiation irradiance for every month (returned for tilts
     * beyond maxTilt)
     */
    private static final List<Integer> ZERO_IRRADIANCE
            = new ArrayList<>(Collections.nCopies(MONTHS, 0));

    /**
     * Constructor for testing purpose
     *
     * @param maxTilt
     */
    public IrradianceTable(int maxTilt) {
        // This constructor does not create the map. add() and lookups need it to be assigned
        // first, e.g. through the protected field.
        this.azimuthResolution = 1;
        this.tiltResolution = 1;
        this.maxTilt = maxTilt;
    }

    /**
     * Constructor used to create an empty irradiance table that should be
     * filled using add()
     *
     * @param azimuthResolution
     * @param tiltResolution
     * @param maxTilt
     */
    public IrradianceTable(int azimuthResolution, int tiltResolution, int maxTilt) {
        this.azimuthResolution = azimuthResolution;
        this.tiltResolution = tiltResolution;
        this.maxTilt = maxTilt;
        // This is only an initial capacity hint, evaluated left to right. Example: 360 / 10 * 90 /
        // 5 = 648. The map grows if more orientations are added.
        radiationsByOrientationTable
                = new HashMap<>(360 // The total number of possible azimuth angles
                        / getAzimuthResolution() //The number of azimuth values given by the azimuth resolution
                        * maxTilt // The total number of possible tilt angles
                        / getTiltResolution() // The number of tilt values given by the tilt resolution
                );
    }

    private HashMap<Orientation, List<Integer>> getRadiationsByOrientationTable() {
        return radiationsByOrientationTable;
    }

    /**
     * Azimuth angle (horizontal orientation) resolution of the table
     */
    public int getAzimuthResolution() {
        return azimuthResolution;
    }

    /**
     * Tilt angle (vertical orientation) resolution of the table
     */
    public int getTiltResolution() {
        return tiltResolution;
    }

    /**
     * Maximum tilt angle for the calculation. The irradiance for other Tilt
     * angles is considered zero.
     */
    public int getMaxTilt() {
        return this.maxTilt;
    }

    /**
     * Returns a description of the instance
     *
     * @return A short String describing the content of the instance
     */
    @Override
    public String toString() {
        // Requires an entry for azimuth 0 / tilt 0; without it, get returns null and the toString
        // call throws.
        Orientation horizontal = new Orientation(0, 0);
        return getInfo()
                + " / Number of Orientation Categories = "
                + getRadiationsByOrientationTable().keySet().size()
                + " / Monthly Horizontal irradiances = "
                + getRadiationsByOrientationTable().get(horizontal).toString();
    }

    /**
     * Texts explaining instance internal parameters
     *
     * @return A short String describing the internal parameters of an instance
     */
    protected String getInfo() {
        return "Azimuth Resolution = "
                + getAzimuthResolution()
                + " / Tilt Resolution = "
                + getTiltResolution();
    }

    /**
     * Returns an irradiance vector per month of the closest (in terms of
     * azimuth resolution) available orientation in this table. A negative
     * tilt is treated as the opposite tilt with the azimuth turned by 180°.
     *
     * @param azimuth The azimuth of interest
     * @param tilt The tilt of interest
     * @return A list of irradiances for each of the 12 months represented as
     * integers
     */
    public List<Integer> getIrradiances(int azimuth, int tilt) {
        // Example: azimuth 90, tilt -30 is looked up as azimuth 270, tilt 30.
        if (tilt < 0) {
            tilt = -tilt;
            azimuth = azimuth + 180;
        }
        // A tilt equal to maxTilt is still looked up in the table.
        if (tilt <= this.maxTilt) {
            return getIrradianceForOrientation(azimuth, tilt);
        } else {
            // The same list instance is returned for every tilt beyond maxTilt, so callers must
            // not modify it.
            return ZERO_IRRADIANCE;
        }
    }

    /**
     * Worker method for getIrradiances with correct Tilt angle (positive value
     * between 0° and maxTilt)
     */
    protected List<Integer> getIrradianceForOrientation(int azimuth, int tilt) {
        // floorMod maps any azimuth into 0..359 (-10 becomes 350, 540 becomes 180). Rounding can
        // then yield 360, e.g. 356 with resolution 10, which is a key distinct from 0.
        Orientation orientation = new Orientation(
                RadiationUtils.roundIntegerToNearestMultiple(
                        Math.floorMod(azimuth, 360),
                        azimuthResolution
                ),
                RadiationUtils.roundIntegerToNearestMultiple(
                        tilt,
                        tiltResolution
                )
        );
        // Returns null when no entry exists for the rounded orientation.
        return radiationsByOrientationTable.get(orientation);
    }

    /**
     * Gives the estimated average irradiance received during a year on a
     * surface with the orientation of interest.
     *
     * @param azimuth The azimuth angle of interest
     * @param tilt The tilt angle of interest
     * @return The estimated average irradiance received during a year on a
     * surface with the orientation of interest.
     */
    public float getAverageIrradiance(int azimuth, int tilt) {
        return RadiationUtils.getYearlyAverageFromMonthlyValues(getIrradiances(azimuth, tilt));
    }

    /**
     * Add metadata
     *
     * @param description A description usually corresponding to the underlying
     * model and data set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get metadata
     *
     * @return The instance's description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Add metadata
     *
     * @param calculationTime the calculation duration of this table instance in
     * ms
     */
    public void setCalculationTime(long calculationTime) {
        this.calculationTime = calculationTime;
    }

    /**
     * Get metadata
     *
     * @return The calculation duration of this table instance in ms
     */
    public long getCalculationTime() {
        return calculationTime;
    }

    /**
     * Adds the monthly irradiances for an orientation
     *
     * @param orientation
     * @param radiations Assuming the radiations are stored chronologically
     */
    public void add(Orientation orientation, List<Integer> radiations) {
        // Replaces any previous entry and keeps the given list itself. Later changes to that list
        // show up in the table.
        radiationsByOrientationTable.put(orientation, radiations);
    }

    /**
     * Writes the yearly average irradiance on a regular azimuth / tilt grid
     * (tilt from 0° to 90°) to a file in the given folder
     *
     * @param minAzimuth
     * @param maxAzimuth
     * @param folder
     * @return The path of the written file
     * @throws IOException
     */
    public Path writeRegularGridRadiationTable(int minAzimuth, int maxAzimuth, Path folder) throws IOException {
        // The description is part of the file name; a null description appears as "null".
        Path regularTable = folder.resolve("regular_grid_radiation_table_" + this.description + ".dat");
        try (BufferedWriter writer = Files.newBufferedWriter(regularTable)) {
            // Integer division truncates the bounds. Example: minAzimuth 5 with resolution 10
            // starts the grid at azimuth 0.
            for (int i = minAzimuth / azimuthResolution; i <= maxAzimuth / azimuthResolution; i++) {
                // The tilt grid always runs from 0 to 90, regardless of maxTilt. Tilts above
                // maxTilt are written with an average of 0.
                for (int j = 0; j <= 90 / tiltResolution; j++) {
                    int azimuth = i * this.azimuthResolution;
                    int tilt = j * this.tiltResolution;
                    writer.write(azimuth + " " + tilt + " " + getAverageIrradiance(azimuth, tilt) + "\r\n");
                }
                // A blank line separates azimuth blocks, and CRLF is written on every platform.
                writer.write("\r\n");
            }
        }
        return regularTable;
    }
}
