package app.data;

/**
 * Adds a landmark on the server; the server answers "true" once it is stored.
 */
public class LandmarkApi {

    /** The name comes URL-encoded already; the type is the English type name ("Bank", "Home"...). */
    public static void addLandmark(double longitude, double latitude, String type, String encodedName, StringResponseCallback callback) {
        String form = "Latitude=" + latitude + "&Longitude=" + longitude + "&Icon=" + type + "&POIName=" + encodedName;
        ApiClient.send("POST", "landmarks", form, "application/x-www-form-urlencoded", callback);
    }
}
