/*
 * Helpers for the shared external storage directories that Environment names by type.
 */
package com.ellenor.allklips.common.util;

import android.os.Environment;

import java.io.File;

public final class FileUtils {

  /**
   * The shared external directory for that type (such as Environment.DIRECTORY_DCIM), created
   * when it is absent.
   */
  public static File getPublicDirectory(String type) {
    File directory = Environment.getExternalStoragePublicDirectory(type);
    // mkdirs also creates any missing parent directories.
    if (!directory.exists()) directory.mkdirs();
    return directory;
  }
}
