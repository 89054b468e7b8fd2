package com.telvizo.cgh.utility;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups files by the version in their names, keeping only versions above the
 * limiter
 * 
 */
public class VersionFileLimiter implements Comparator<File>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compared with file versions by Util.versionComparator.
     */
    private String limiter;
    private String extension;

    /**
     * This is the constructor for the VersionFileLimiter class
     * @param limiter
     * @param extension
     */
    public VersionFileLimiter(String limiter, String extension) {
        this.limiter = limiter;
        this.extension = extension;
    }

    /**
     * This method sorts and limites the file map
     * @param files
     * @return
     */
    public Map<String, List<File>> getSortedAndLimitedFileMap(List<File> files) {
        Map<String, List<File>> map = new HashMap<String, List<File>>();

        for (File f : files) {
            String version = getVersion(f);
            // Only versions strictly greater than limiter by Util.versionComparator are kept. Files
            // with the same version share one list in input order.
            if (Util.versionComparator(version, limiter) > 0) {
                List<File> localList = map.get(version);
                if (null == localList) {
                    localList = new ArrayList<File>();
                }
                localList.add(f);
                map.put(version, localList);
            }
        }
        // Sorts the caller's list in place by version. The returned HashMap has no key order of
        // its own.
        Collections.sort(files, this);
        return map;
    }

    /**
     * returns the version of the file
     * @param f
     * @return
     */
    private String getVersion(File f) {
        // For example, "app_1.2.jar" with extension ".jar" gives "1.2". A name without "_" uses
        // the whole name. Every occurrence of extension is removed, not just a trailing one.
        String[] ss = f.getName().split("_");
        String version = ss[ss.length-1];
        return version.replace(extension, "");
    }

    /**
     * This method compares the version of files
     */
    @Override
    public int compare(File f1, File f2) {
        // Uses the same version ordering as the limiter test, so both agree on which version is
        // higher.
        return Util.versionComparator(getVersion(f1), getVersion(f2));
    }

    /**
     * getter method for limiter
     * @return
     */
    public String getLimiter() {
        return limiter;
    }

    /**
     * Setter method for limiter
     * @param limiter
     */
    public void setLimiter(String limiter) {
        this.limiter = limiter;
    }

    /**
     * getter method for file extention
     * @return
     */
    public String getExtension() {
        return extension;
    }

    /**
     * setter method for file extention
     * @param extension
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

}
