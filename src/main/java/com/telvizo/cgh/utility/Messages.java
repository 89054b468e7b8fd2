package com.telvizo.cgh.utility;

import com.telvizo.cgh.sql.util.PropertyReader;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static holder for the message bundle and a shared formatter, both set once during class
 * initialisation.
 */
public class Messages {

    static ResourceBundle resourceBundle;

    private static MessageFormat formatter;

    /**
     * Loads the message bundle when the class is initialised
     */

    static {
        loadMessageBundle();
    }

    /**
     * This method will return the message based on the unique key provided in
     * the resourcebundle
     * 
     * @param id
     *            int
     * @return String
     */
    public static String getMessage(int id) {
        // Keys are the decimal text of id, so 105 looks up "105". An unknown key throws
        // MissingResourceException.
        return resourceBundle.getString(id + "");

    }

    /**
     * Load the MessageBundles based on the Locale
     */
    private static void loadMessageBundle() {
        String bundleName = "UpdaterMessageBundle";
        String language = PropertyReader.getProperty("Language");
        String country = PropertyReader.getProperty("country");
        String USE_SYSTEM_LOCALE = null;
        Locale errorLocale = null;
        USE_SYSTEM_LOCALE = PropertyReader.getProperty("USE_SYSTEM_LOCALE");

        // The system locale is used unless USE_SYSTEM_LOCALE is set to something other than "true"
        // (case-insensitive) and both Language and country are set.
        if (USE_SYSTEM_LOCALE == null || Boolean.valueOf(USE_SYSTEM_LOCALE)) {
            errorLocale = Locale.getDefault();
        } else {
            if (language != null && country != null) {
                errorLocale = new Locale(language, country);
            } else {
                errorLocale = Locale.getDefault();
            }
        }
        try {
            resourceBundle = ResourceBundle.getBundle(bundleName, errorLocale, new UTFControl(
                    PropertyReader.getProperty("XML_ENCODING")));
        } catch (MissingResourceException ex) {
            ex.printStackTrace();
            // The retry switches to the configured Language/country when both are set. If this
            // lookup also fails, the exception escapes the static block and class initialisation
            // fails.
            if (language != null && country != null) {
                errorLocale = new Locale(language, country);
            }
            resourceBundle = ResourceBundle.getBundle(bundleName, errorLocale, new UTFControl(
                    PropertyReader.getProperty("XML_ENCODING")));
        }
        // The formatter takes the bundle's locale so numbers and dates match the messages.
        formatter = new MessageFormat("");
        formatter.setLocale(errorLocale);
    }

    /**
     * Formats the message for the given key with the supplied arguments
     * 
     * @param id
     * @param arguments
     * @return String
     */
    public static String applyPattern(int id, Object[] arguments) {

        formatter.applyPattern(resourceBundle.getString(id + ""));
        return formatter.format(arguments);

    }
}
