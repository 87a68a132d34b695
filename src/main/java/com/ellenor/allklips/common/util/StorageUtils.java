/*
 * File and path helpers: turning file URIs into Files, resolving canonical paths, and finding an
 * app folder under the shared Pictures directory, created on demand. Failures are logged and come
 * back as null results.
 */
package com.ellenor.allklips.common.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public final class StorageUtils {

  /**
   * Resolved once, when the class loads.
   */
  private static final File picturesDirectory =
      Environment.getExternalStoragePublicDirectory(
          Environment.DIRECTORY_PICTURES);

  public static String toSafePath(File file) {
    String path = null;

    // A null file gives a null path.
    if (file != null) {
      path = file.getAbsolutePath();
      path = StringUtils.trimAtLast(path, '/');
      path = StringUtils.trimAtLast(path, '.');
    }

    return path;
  }

  public static File toFile(Uri fileUri) {
    File file = null;

    // Only file-scheme URIs are converted; any other scheme, or a null URI, gives null.
    String scheme = fileUri != null ? fileUri.getScheme() : null;
    if ("file".equals(scheme)) {
      try {
        file = new File(new URI(fileUri.toString()));
      } catch (URISyntaxException e) {
        Logger.trackException(e);
      }
    }

    return file;
  }

  public static String getCanonicalPathOrNull(File file) {
    String path = null;

    if (file != null) {
      try {
        path = file.getCanonicalPath();
      } catch (IOException e) {
        Logger.trackException(e);
      }
    }

    return path;
  }

  public static File getAppDirectory() {
    // Runs on every call, so the folders are made again if they were deleted since the last call.
    if (!picturesDirectory.exists()) picturesDirectory.mkdirs();

    final File allklipsDirectory = new File(picturesDirectory, "Allklips/");
    if (!allklipsDirectory.exists()) allklipsDirectory.mkdirs();

    return allklipsDirectory;
  }
}
