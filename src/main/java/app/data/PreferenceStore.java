/*
 * Keeps one process-wide PreferenceStore that init creates and getInstance returns; until init
 * runs getInstance is null, which ApiClient's send checks before reading the token.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.models.ListOfVehiclesModel.VehicleModel;

/**
 * The app's stored settings, one SharedPreferences file. Setters take the value first, then the key.
 */
public class PreferenceStore {
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // The application context keeps the store from holding on to the activity that called
        // init.
        preferences = context.getApplicationContext().getSharedPreferences("fleet_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PreferenceStore(context);
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as the empty string, as false or as 0 in the getters below.
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putString(String value, String key) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(boolean value, String key) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(int value, String key) {
        preferences.edit().putInt(key, value).apply();
    }

    /** The vehicle stored as JSON under the key, or null when none is stored. */
    public VehicleModel getVehicleModel(String key) {
        return new Gson().fromJson(preferences.getString(key, null), VehicleModel.class);
    }

    public void clear() {
        // After clear the access_token reads empty, so ApiClient sends no Authorization header.
        preferences.edit().clear().apply();
    }
}
