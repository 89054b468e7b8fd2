/*
 * Static helpers: operating-system flags read once from system properties at class load, password
 * encrypt and decrypt wrappers around Crypto that print and swallow failures, a local host name
 * lookup, and a numeric dotted-version comparison. SecureDriverManagerDataSource calls
 * decryptPass, and VersionFileLimiter uses versionComparator both to filter and to sort.
 */
package com.telvizo.cgh.utility;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class is for Providing the Generic Utilities inside the nt update
 * 
 */
public class Util {

    /**
     * Lowercasing lets a value such as "Mac OS X" match the prefix.
     */
    public static boolean isMacOS = System.getProperty("os.name").toLowerCase()
            .startsWith("mac");

    /**
     * This tests only the version prefix, so for example "10.5.8" sets the flag.
     */
    public static boolean isMacLeopard = System.getProperty("os.version")
            .toLowerCase().startsWith("10.5");

    public static boolean isMacSnowLeopard = System.getProperty("os.version")
            .toLowerCase().startsWith("10.6");
    
    public static boolean isWin32 = System.getProperty("os.name").toLowerCase().startsWith("windows");
    
    public static boolean isLinux = System.getProperty("os.name").toLowerCase().startsWith("linux");
    
    
    /**
     * The dot is escaped because split takes a regex, in which an unescaped dot matches any
     * character.
     */
    public static final String REGEX_DOT = "\\.";
    
    /**
     * This method will Decrypt the Encrypted String value; on failure the
     * input is returned unchanged
     * 
     * @param decryptString
     * @return String
     */
    public static String decryptPass(String decryptString) {
        try {

            // getBytes uses the platform default charset.
            return Crypto.decrypt(decryptString.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only when decryption throws, so callers cannot tell a failed decryption
        // from a plain value.
        return decryptString;
    }

    /**
     * This method will Encrypt  the String value
     * 
     * @param encryptPass
     * @return String
     */
    public static String encryptPass(String encryptPass) {
        String encryptedValue = "";
        try {
            // A null or whitespace-only input gives "" without calling Crypto; a thrown exception
            // also leaves "".
            if(encryptPass==null || encryptPass.trim().length()==0){
                encryptedValue = "";
            }else{
                encryptedValue = Crypto.encrypt(encryptPass.getBytes());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encryptedValue;
    }

    /**
     * This method will retrieve the Hostname of the machine
     * 
     * @return String
     */
    public static String getLocalHostName() {
        // If the host cannot be resolved, this empty value is returned.
        String machineName = "";
        try {
            InetAddress addr = InetAddress.getLocalHost();

            // Get the Hostname
            machineName = addr.getHostName();

        } catch (UnknownHostException e) {
             e.printStackTrace();
        }

        return machineName;
    }

    /**
     * This method will compare the supplied versions with existing versions
     * 
     * @param currentVersion
     * @param newVersion
     * @return int
     */
    public static int versionComparator(String currentVersion,
            String newVersion) {

        // Both arguments must be non-null, or a NullPointerException is thrown here or at the
        // split.
        if (currentVersion.equals(newVersion)) {
            return 0;
        } else {
            String[] sourceVersionArrays = currentVersion.split("\\.");
            String[] targetVersionArrays = newVersion.split("\\.");

            int sourceLen = sourceVersionArrays.length;
            int targetLen = targetVersionArrays.length;
            // The shorter version is padded with "0" segments, so "1.2" against "1.2.0" gives 0,
            // and "1.2" against "1.10" compares 2 with 10 and gives -1.
            int maxLen = Math.max(sourceLen, targetLen);
            for (int index = 0; index < maxLen; index++) {
                String sourceVersion = "0";
                String targetVersion = "0";
                if (index < sourceLen) {
                    sourceVersion = sourceVersionArrays[index];
                }
                if (index < targetLen) {
                    targetVersion = targetVersionArrays[index];
                }
                int sourceTemp = 0;
                int targetTemp = 0;
                try {
                    // A non-numeric segment counts as 0, so "1.a" equals "1.0".
                    sourceTemp = Integer.parseInt(sourceVersion);
                } catch (NumberFormatException ne) {
                    sourceTemp = 0;
                }
                try {
                    targetTemp = Integer.parseInt(targetVersion);
                } catch (NumberFormatException ne) {
                    targetTemp = 0;
                }
                // The first segment that differs decides the result: -1 if currentVersion is
                // lower, 1 if it is higher.
                if (sourceTemp < targetTemp) {
                    return -1;
                } else if (sourceTemp > targetTemp) {
                    return 1;
                }
            }
        }
        // This is reached when every segment matches numerically, for example "01.2" against
        // "1.2".
        return 0;
    }

}
