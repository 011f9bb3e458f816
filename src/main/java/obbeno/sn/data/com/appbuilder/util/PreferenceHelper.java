package obbeno.sn.data.com.appbuilder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in the default SharedPreferences.
 */
public class PreferenceHelper {

    /**
     * Keys of the remembered login: the user name and the password.
     */
    public static final String INVENTORY_NAME_KEY = "INVENTORY_NAME_KEY";
    public static final String INVENTORY_DETAIL_KEY = "INVENTORY_DETAIL_KEY";

    private SharedPreferences sharedPreferences;

    public PreferenceHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void saveBooleanPreference(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public String getStringPreference(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void saveStringPreference(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
