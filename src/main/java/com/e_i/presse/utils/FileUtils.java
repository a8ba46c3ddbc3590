package com.e_i.presse.utils;

public class FileUtils {

    /**
     * Deletes the file or the directory (with its content) at the given path.
     *
     * @param path path of the file
     * @return true if nothing is left at the path
     */
    public static boolean deleteFile(String path) {
        return com.e_i.presse.core.utils.FileUtils.deleteFile(path);
    }
}
