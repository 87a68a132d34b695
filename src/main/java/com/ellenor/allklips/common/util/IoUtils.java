/*
 * Stream copying and close helpers that log IOExceptions through Logger instead of throwing them,
 * and report the outcome as a boolean where one is returned.
 */
package com.ellenor.allklips.common.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

  /**
   * Returns false for a null input or a failed copy; neither stream is closed here, so the caller
   * still owns both.
   */
  public static boolean copy(InputStream in, OutputStream out) {
    boolean success = false;
    try {
      if (in != null) {
        copyFully(in, out);
        success = true;

      }
    } catch (IOException e) {
      Logger.trackException(e);
    }
    return success;
  }

  public static void copyFully(InputStream in, OutputStream out) throws IOException {
    byte [] b = new byte[8192];
    int length;
    // The loop stops when read returns -1 at the end of the stream.
    while ((length = in.read(b)) > 0) {
      out.write(b, 0, length);
    }
  }

  public static boolean closeQuietly(Closeable closeable) {
    boolean success = true;
    try {
      if (closeable != null) closeable.close();
    } catch (IOException e) {
      Logger.trackException(e);
      success = false;
    }

    return success;
  }

  public static void closeCursor(Cursor cursor) {
    if (cursor != null) cursor.close();
  }
}
