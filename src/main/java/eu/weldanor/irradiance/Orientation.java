/*
 * Holds one azimuth/tilt pair as an immutable key for the irradiance table's map; equals and
 * hashCode compare both angles, so a lookup built from rounded angles finds the entry stored under
 * the same values.
 */
package eu.weldanor.irradiance;

/**
 * A pair of values representing the azimuth and tilt of an orientation
 */
public class Orientation {

    /**
     * The azimuth orientation angle
     */
    public final int azimuth;

    /**
     * The tilt orientation angle
     */
    public final int tilt;

    public Orientation(int azimuth, int tilt) {
        this.azimuth = azimuth;
        this.tilt = tilt;
    }

    @Override
    public int hashCode() {
        int prime = 367;
        int result = 1;

        // Azimuth is mixed in before tilt, so (0, 0) hashes to 134689 and swapped pairs such as
        // (1, 0) and (0, 1) get different hashes.
        result = prime * result + azimuth;
        result = prime * result + tilt;

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals an Orientation.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Orientation other = (Orientation) obj;
        return (azimuth == other.azimuth) && (tilt == other.tilt);
    }

    @Override
    public String toString() {
        return "Azimuth: " + azimuth + "\u00b0 / Tilt: " + tilt + "\u00b0";
    }
}
