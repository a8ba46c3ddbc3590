package com.e_i.presse.core.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file or the directory (with its content) at the given path.
     *
     * @param path path of the file
     * @return true if nothing is left at the path
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
