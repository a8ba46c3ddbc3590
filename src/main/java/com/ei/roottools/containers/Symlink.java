/*
 * Pairs a file with a symlink path; both are final, set in the constructor and only read
 * afterwards.
 */
package com.ei.roottools.containers;

import java.io.File;

public class Symlink {

  protected final File file;
  protected final File symlinkPath;

  public Symlink(File file, File symlinkPath) {
    this.file = file;
    this.symlinkPath = symlinkPath;
  }

  public File getFile() {
    return file;
  }

  public File getSymlinkPath() {
    return symlinkPath;
  }

}
