/*
 * Runs in the background to produce an upright, size-limited image from a file or content URI. It
 * first reads only the bounds. It then finds the rotation from EXIF for files, or from the media
 * store for URIs, with a temp copy's EXIF as the fallback. An unrotated image within the width
 * limit is returned unchanged. Any other image is subsampled while decoding, rotated and scaled by
 * one matrix, and written as a JPEG to the external pictures directory. A decode or write failure
 * yields null.
 */
package com.ellenor.allklips.klip;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.data.ImageData;
import com.ellenor.allklips.common.data.ImageSize;
import com.ellenor.allklips.common.data.MutableImageData;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.CallbackAsyncTask;
import com.ellenor.allklips.common.util.IoUtils;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.StringUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class ImageResizeTask extends CallbackAsyncTask<ImageData, Void, ImageData> {
  @Override
  protected final ImageData doInBackground(ImageData... inputs) {
    ImageData output = resizeImage(inputs);
    // A null result is reported to the callback as a failure.
    if (output == null) {
      error = new IOException("Failed to resize the image");
    }
    return output;
  }

  @SuppressWarnings("SuspiciousNameCombination")
  private static ImageData resizeImage(ImageData... images) {
    // Only the first input is used. An empty array or a null first element gives null.
    ImageData input = ArrayUtils.firstOrNull(images);
    if (input == null) {
      return null;
    }

    // A bounds-only decode returns no bitmap but fills outWidth, outHeight and outMimeType without
    // loading pixels.
    BitmapFactory.Options optimalSizeOptions = new BitmapFactory.Options();
    optimalSizeOptions.inJustDecodeBounds = true;
    decodeImage(input, optimalSizeOptions);
    int srcWidth = optimalSizeOptions.outWidth;
    int srcHeight = optimalSizeOptions.outHeight;
    String mimeType = optimalSizeOptions.outMimeType;

    ImageSize srcSize = new ImageSize(srcWidth, srcHeight, mimeType);
    // A zero width or height stops here with null, before any full decode.
    if (srcSize.width == 0 || srcSize.height == 0) {
      return null;
    }

    int targetWidth = srcSize.width;
    int targetHeight = srcSize.height;

    int rotation = input.hasFile()
      ? readExifRotation(input.file)
      : queryRotation(input.uri);
    // 90 gives 1, so the image is rotated. 180 gives 2, not rotated. 270 gives 3, rotated.
    // Swapping makes the target values the upright width and height.
    boolean rotated = (rotation / 90) % 2 != 0;
    if (rotated) {
      int tmp = targetWidth;
      targetWidth = targetHeight;
      targetHeight = tmp;
    }

    Logger.logVerbose("source image: size=" + srcSize.width + "x" + srcSize.height
      + ", rotation=" + rotation);

    // portrait images are limited to 1080, landscape ones to 1920
    int maxSize = targetWidth < targetHeight
      ? 1080
      : 1920;
    // The check uses the stored, unrotated width. An unrotated 1000x800 image (limit 1920) is
    // returned as is, while any rotated image is always re-encoded.
    if (rotation != 0 || srcSize.width > maxSize) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The sample size is a coarse first cut from the upright width. Width 4000 with limit 1920
      // gives 2. Width 1000 gives 0, which the decoder treats as 1. Other values are rounded down
      // to a power of two.
      options.inSampleSize = (int) Math.floor((float) targetWidth / maxSize);
      // Dithering is turned on only when pixels are actually being subsampled.
      options.inDither = options.inSampleSize > 1;
      Logger.logVerbose("decoding: sampleSize=" + options.inSampleSize);

      Bitmap bitmap = decodeImage(input, options);
      if (bitmap == null) {
        return null;
      }

      // Upright width of the decoded bitmap. For example, 4000x3000 with rotation 90 has a target
      // of 3000x4000 and limit 1080. That gives sample 2 and a 2000x1500 decode. actualSize is
      // 1500, scale is 0.72, and the result is 1080x1440.
      int actualSize = rotated ? options.outHeight : options.outWidth;
      Matrix matrix = null;
      if (rotation != 0) {
        matrix = new Matrix();
        matrix.postRotate(rotation);
      }
      if (maxSize < actualSize) {
        float scale = (float) maxSize / actualSize;
        if (matrix == null) {
          matrix = new Matrix();
        }
        matrix.postScale(scale, scale);
      }

      // Rotation and scaling are applied in one pass over the whole decoded bitmap. Filtering
      // smooths the downscale.
      Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth,
        options.outHeight, matrix, true);
      if (scaled != null) {
        File externalDir = AppUtils.getExternalDir(Environment.DIRECTORY_PICTURES);
        FileOutputStream stream = null;
        try {
          String fileName;
          if (input.hasFile()) {
            fileName = input.file.getName();
          } else {
            Uri uri = input.uri;
            // Example: scheme content with path /external/images/media/42 becomes
            // content__external_images_media_42. The result is one flat file name inside the
            // pictures directory.
            fileName = uri.getScheme() + '_'
              + uri.getPath().replaceAll("[/\\\\:;\"'=><?*|]", "_");
          }
          // The same source always maps to the same name, so a later resize truncates and replaces
          // the earlier file.
          File file = new File(externalDir, fileName);

          stream = new FileOutputStream(file);
          // Quality 80. If compress returns false, the code falls through to the null return
          // below.
          boolean saved = scaled.compress(Bitmap.CompressFormat.JPEG, 80, stream);
          if (saved) {
            MutableImageData output = new MutableImageData();
            output.setFile(file);
            return output;
          }
        } catch (IOException e) {
          Logger.trackException(e);
        } finally {
          // This finally also runs after the return above, so the stream is always closed and the
          // scaled bitmap recycled.
          IoUtils.closeQuietly(stream);
          scaled.recycle();
        }
      }
      bitmap.recycle();
      return null;
    }
    return input;
  }

  /**
   * Opens the image either as a file or through the content resolver. An IOException, including a
   * missing file, is tracked and gives a null bitmap. The stream is closed in every case.
   */
  private static Bitmap decodeImage(ImageData image, BitmapFactory.Options options) {
    InputStream inputStream = null;
    Bitmap bitmap = null;
    try {
      if (image.hasFile()) {
        inputStream = new FileInputStream(image.file);
      } else {
        inputStream = AllKlipsApp.getInstance().getContentResolver().openInputStream(image.uri);
      }
      bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream, null, options);
    } catch (IOException e) {
      Logger.trackException(e);
    } finally {
      IoUtils.closeQuietly(inputStream);
    }
    return bitmap;
  }

  /**
   * Converts the EXIF orientation tag to degrees: 0, 90, 180 or 270.
   */
  private static int readExifRotation(File file) {
    // 1 is the EXIF value for normal orientation and is used when the tag is absent. An unreadable
    // file counts as no rotation.
    int rotation = 1;
    try {
      ExifInterface exif = new ExifInterface(file.getPath());
      rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, rotation);
    } catch (IOException e) {
      Logger.trackException(e);
      return 0;
    }

    switch (rotation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        rotation = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        rotation = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        rotation = 270;
        break;
      default:
        rotation = 0; // there is no image rotation or unknown/unsupported type
    }
    return rotation;
  }

  /**
   * A media store ORIENTATION value is already in degrees and is returned unchanged. The MIME type
   * is kept only when that column is absent or null, so that the temp copy below gets a matching
   * extension.
   */
  private static int queryRotation(Uri uri) {
    Context context = AllKlipsApp.getInstance();
    ContentResolver resolver = context.getContentResolver();

    String mimeType = null;
    Cursor cursor = null;

    try {
      String[] images = {MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.MIME_TYPE};
      cursor = MediaStore.Images.Media.query(resolver, uri, images);

      if (cursor != null && cursor.moveToFirst()) {
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        if (columnIndex >= 0 && !cursor.isNull(columnIndex)) {
          return cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        if (columnIndex >= 0) {
          mimeType = cursor.getString(columnIndex);
        }
      }
    } catch (IllegalArgumentException | SQLException e) {
      Logger.trackException(e);
    } finally {
      IoUtils.closeQuietly(cursor);
    }
    // no orientation column: copy the content to a temp file and read its EXIF data
    return copyToTempRotation(context, resolver, uri, mimeType);
  }

  /**
   * Copies the content into a temp file in the cache directory so that ExifInterface can read it
   * by path. If the MIME type from the cursor is empty, the resolver's type for the URI is used
   * instead.
   */
  private static int copyToTempRotation(Context context, ContentResolver resolver,
                                        Uri uri, String mimeType) {
    if (StringUtils.isEmpty(mimeType)) {
      mimeType = resolver.getType(uri);
    }
    String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

    InputStream stream = null;
    FileOutputStream fileStream = null;
    File temp = null;
    try {
      stream = resolver.openInputStream(uri);
      temp = File.createTempFile("tmp-", '.' + ext, context.getCacheDir());
      fileStream = new FileOutputStream(temp);
      IoUtils.copyFully(stream, fileStream);
      // The rotation is computed before the finally block deletes the temp file.
      return readExifRotation(temp);
    } catch (IOException e) {
      Logger.trackException(e);
    } finally {
      IoUtils.closeQuietly(stream);
      IoUtils.closeQuietly(fileStream);
      // If the file cannot be deleted now, it is scheduled for deletion when the process exits.
      if (temp != null && !temp.delete()) {
        temp.deleteOnExit();
      }
    }
    // Reached only after an IOException, which counts as no rotation.
    return 0;
  }
}
