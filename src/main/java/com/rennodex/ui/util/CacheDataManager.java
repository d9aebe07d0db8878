/*
 * Measures and empties directory trees on disk through static helpers. getFolderSizeMb checks the
 * path, sums bytes recursively through getFolderSize and converts the total to whole megabytes,
 * while clearDirectory walks the same kind of tree deleting entries.
 */
package com.rennodex.ui.util;

import java.io.File;

public class CacheDataManager {


    /**
     * Deletes only regular files, recursing into subdirectories; the directories themselves,
     * including the one at path, are left in place, and a path that is not a directory does
     * nothing.
     */
    public static void clearDirectory(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null)
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    } else if (f.isDirectory()) {
                        clearDirectory(f.getAbsolutePath());
                    }
                }
        }
    }


    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // If listFiles returns null, reading its length throws inside the try, which is
            // caught, so whatever size had been summed so far is returned.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);

                } else {
                    size = size + fileList[i].length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }


    public static int getFolderSizeMb(String path) throws Exception {
        int result = 0;
        File f = new File(path);
        if (f.exists() && f.isDirectory()) {
            long s = getFolderSize(f);
            // Integer division truncates: 5,242,880 bytes gives 5, and anything under 1,048,576
            // bytes gives 0.
            result = (int) (s / (1024 * 1024));
        }
        return result;
    }
}
