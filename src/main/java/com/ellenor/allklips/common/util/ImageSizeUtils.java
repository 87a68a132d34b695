/*
 * Measures an image without loading its pixels: measure starts a MeasureTask, whose background
 * step opens the picture either from its file or through the content resolver and decodes only the
 * bounds, and whose main-thread step hands the result to the receiver.
 */
package com.ellenor.allklips.common.util;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.data.ImageData;
import com.ellenor.allklips.common.data.ImageSize;
import com.ellenor.allklips.common.data.Receiver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageSizeUtils {

  /**
   * Reads the picture's size and MIME type in the background and hands them to the receiver on the
   * main thread; an image that cannot be read gives null.
   */
  public static void measure(ImageData image, Receiver<ImageSize> receiver) {
    new MeasureTask(receiver).execute(image);
  }

  private static ImageSize readSize(ImageData image) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the header is decoded, so no pixels are allocated.
    options.inJustDecodeBounds = true;
    InputStream input = null;
    try {
      // A local file takes precedence; only without one is the content URI opened.
      input = image.hasFile()
          ? new FileInputStream(image.file)
          : AllKlipsApp.getInstance().getContentResolver().openInputStream(image.uri);
      BitmapFactory.decodeStream(input, null, options);
    } catch (IOException e) {
      // Read errors are logged and end in the same null result as an undecodable stream.
      Logger.trackException(e);
    } finally {
      IoUtils.closeQuietly(input);
    }
    // BitmapFactory leaves width and height at -1 when it cannot decode, so a text file, for
    // example, gives null.
    return options.outWidth > 0 && options.outHeight > 0
        ? new ImageSize(options.outWidth, options.outHeight, options.outMimeType)
        : null;
  }

  private static final class MeasureTask extends AsyncTask<ImageData, Void, ImageSize> {

    private final Receiver<ImageSize> receiver;

    MeasureTask(Receiver<ImageSize> receiver) {
      this.receiver = receiver;
    }

    @Override
    protected ImageSize doInBackground(ImageData... images) {
      return readSize(images[0]);
    }

    @Override
    protected void onPostExecute(ImageSize size) {
      receiver.onSuccess(size);
    }
  }
}
