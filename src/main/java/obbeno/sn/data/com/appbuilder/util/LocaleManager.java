package obbeno.sn.data.com.appbuilder.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language the user picked and keeps it under "language_preference", which
 * SplashActivity reads back at start.
 */
public class LocaleManager {

    private static final String LANGUAGE_PREFERENCE = "language_preference";

    /**
     * @param languageCode ISO 639 code such as "en" or "hi"
     */
    public static void setLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
        new PreferenceHelper(context).saveStringPreference(LANGUAGE_PREFERENCE, languageCode);
    }

    /**
     * Language code of the context's resources, such as "en".
     */
    public static String getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
