/*
 * Loads key/value settings from two classpath resources into one shared static Properties object
 * when the class is initialised, and then answers lookups from it. The second resource is loaded
 * after the first, so a key defined in both takes the second file's value. A resource that cannot
 * be found is skipped without error, and lookups for its keys then return null or the given
 * default.
 */
package com.telvizo.cgh.sql.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertyReader {
    static Properties properties = new Properties();
    /**
     * The leading slash makes Class.getResourceAsStream resolve this name from the classpath root.
     */
    private static String propFileName = "/config/UpdateApp.properties";
    /**
     * Without a leading slash, this name is first resolved against this class's package.
     */
    private static String config = "config.properties";
    private static Logger objLogger = Logger.getLogger(PropertyReader.class.getName());

    static {
        loadPropertyFile(propFileName);
        loadPropertyFile(config);
    }

    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
    
    private static void loadPropertyFile(final String fileName) {
    	InputStream is = null;
        try {
            is = PropertyReader.class.getResourceAsStream(fileName);
            
            // The system class loader treats names as root-relative, so a bare name missing from
            // the package can still be found here.
            if(is == null) {
            	is = ClassLoader.getSystemClassLoader().getResourceAsStream(fileName);
            }
            
            if (is != null) {
                properties.load(is);
            }
        } catch (FileNotFoundException e) {
            objLogger.debug(fileName + "file not found.");
            e.printStackTrace();
        } catch (IOException e) {
            objLogger.debug("Error reading the file " + fileName);
            e.printStackTrace();
        } finally {
            // The stream is closed here so that it is released even when load throws.
            if (is != null) {
            	try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
    }
}
