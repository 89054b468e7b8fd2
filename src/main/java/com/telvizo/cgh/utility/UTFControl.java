/*
 * A ResourceBundle.Control that reads a locale's .properties bundle through a character reader,
 * using the encoding name given to the constructor. Messages passes it to ResourceBundle.getBundle
 * with the XML_ENCODING setting, and getBundle then calls newBundle for each candidate locale.
 */
package com.telvizo.cgh.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * This will read the *.properties bundles using the provided Encoding value
 * 
 */
public class UTFControl extends ResourceBundle.Control {
    /**
     * This is the charset name given to InputStreamReader; an unsupported name makes newBundle
     * throw UnsupportedEncodingException.
     */
    private final String UTFFORMAT;

    /**
     * Constructor to accept the Encoding value
     * 
     * @param format
     */
    public UTFControl(String format) {
        UTFFORMAT = format;
    }

    @Override
    public ResourceBundle newBundle(String baseName,
            Locale locale, String format,
            ClassLoader loader, boolean reload)
            throws IllegalAccessException,
            InstantiationException, IOException {

        // For example, base UpdaterMessageBundle with locale en_US becomes
        // UpdaterMessageBundle_en_US, and then UpdaterMessageBundle_en_US.properties.
        String bundleName = toBundleName(baseName, locale);
        String resourceName = toResourceName(bundleName,
                "properties");

        PropertyResourceBundle bundle = null;
        InputStream stream = null;
        if (reload) {
            URL url = loader.getResource(resourceName);
            if (url != null) {
                URLConnection connection = url.openConnection();
                if (connection != null) {
                    // Caching is disabled so that a reload reads the current file contents.
                    connection.setUseCaches(false);
                    stream = connection.getInputStream();
                }
            }
        } else {
            stream = loader.getResourceAsStream(resourceName);
        }
        // A null bundle returned here tells ResourceBundle to try the next candidate locale.
        if (stream != null) {
            try {
                // Reads the properties file with the configured encoding.
                bundle = new PropertyResourceBundle(new InputStreamReader(
                        stream, UTFFORMAT));
            } finally {
                // The stream is closed even if parsing fails.
                stream.close();
            }
        }
        return bundle;
    }
}
