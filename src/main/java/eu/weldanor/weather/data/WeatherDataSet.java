package eu.weldanor.weather.data;

/**
 * Hourly weather data of one location for one non-leap year. Hour 0 is
 * 1 January 00:00-01:00 local standard time.
 */
public class WeatherDataSet {

    // Name of the location
    private final String locationName;

    // Latitude in degrees, north positive
    private final double latitude;

    // Longitude in degrees, east positive
    private final double longitude;

    // Time zone in hours from UTC, east positive
    private final double timeZone;

    // Hourly mean global horizontal irradiance in W/m²
    private final double[] globalHorizontalIrradiance;

    // Hourly mean diffuse horizontal irradiance in W/m²
    private final double[] diffuseHorizontalIrradiance;

    // Hourly air temperature in °C
    private final double[] airTemperature;

    /**
     *
     * @param locationName Name of the location
     * @param latitude Latitude in degrees, north positive
     * @param longitude Longitude in degrees, east positive
     * @param timeZone Time zone in hours from UTC, east positive
     * @param globalHorizontalIrradiance Hourly mean global horizontal irradiance in W/m²
     * @param diffuseHorizontalIrradiance Hourly mean diffuse horizontal irradiance in W/m²
     * @param airTemperature Hourly air temperature in °C
     */
    public WeatherDataSet(String locationName, double latitude, double longitude, double timeZone,
            double[] globalHorizontalIrradiance, double[] diffuseHorizontalIrradiance, double[] airTemperature) {
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
        this.globalHorizontalIrradiance = globalHorizontalIrradiance;
        this.diffuseHorizontalIrradiance = diffuseHorizontalIrradiance;
        this.airTemperature = airTemperature;
    }

    /**
     * @return The location name with every character that is not a letter or a digit replaced by '_'
     */
    public String getFilenameFriendlyLocationName() {
        return locationName.replaceAll("[^\\p{L}\\p{N}]", "_");
    }

    /**
     * @return Latitude in degrees, north positive
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @return Longitude in degrees as Insel counts it: west positive
     */
    public double getInselLongitude() {
        return -longitude;
    }

    /**
     * @return Time zone as Insel counts it: (24 - hours east of UTC) % 24, e.g. 23 for UTC+1
     */
    public double getInselTimeZone() {
        return (24 - timeZone) % 24;
    }

    /**
     * @return Hourly mean global horizontal irradiance in W/m²
     */
    public double[] getGlobalHorizontalIrradiance() {
        return globalHorizontalIrradiance;
    }

    /**
     * @return Hourly mean diffuse horizontal irradiance in W/m²
     */
    public double[] getDiffuseHorizontalIrradiance() {
        return diffuseHorizontalIrradiance;
    }

    /**
     * @return Hourly air temperature in °C
     */
    public double[] getAirTemperature() {
        return airTemperature;
    }
}
