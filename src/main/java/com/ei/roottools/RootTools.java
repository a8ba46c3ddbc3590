package com.ei.roottools;

import java.io.File;

public class RootTools {

    private static final String SU = "su";

    /**
     * @return true if a su binary is found in one of the PATH directories
     */
    public static boolean isRootAvailable() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String directory : path.split(":")) {
            if (new File(directory, SU).exists()) {
                return true;
            }
        }
        return false;
    }
}
