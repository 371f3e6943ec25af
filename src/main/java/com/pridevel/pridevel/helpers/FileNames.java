package com.pridevel.pridevel.helpers;

/**
 * File name helpers.
 */
public class FileNames {

    /**
     * The last segment of a path or URL, e.g. "a/b/c.mp3" gives "c.mp3".
     */
    public static String fileNameFromUrl(String url) {
        // A string with no '/' comes back whole; a trailing '/' gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
