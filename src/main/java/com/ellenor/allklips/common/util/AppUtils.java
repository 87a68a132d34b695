package com.ellenor.allklips.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.MainActivity;

import java.io.File;
import java.util.List;

public final class AppUtils {

  public static SharedPreferences getSharedPreferences(String name) {
    return AllKlipsApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * Returns app info metadata.
   *
   * @return app info metadata
   */
  public static Bundle getMetaData() {
    Context context = AllKlipsApp.getInstance();
    try {
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
        context.getPackageName(), PackageManager.GET_META_DATA);
      if (applicationInfo.metaData == null)
        throw new AssertionError("Could not fetch metadata!");
      return applicationInfo.metaData;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logError("Package name not found?!");
      throw new AssertionError(e);
    }
  }

  public static String getWebUrl() {
    Bundle metaData = getMetaData();
    // The manifest must declare a "webUrl" meta-data entry, or this throws AssertionError.
    String webUrl = metaData.getString("webUrl");
    if (webUrl == null)
      throw new AssertionError("Could not find required metadata!");
    return webUrl;
  }

  /**
   * Retrieve the root directory where the application could place
   * its persistent files.
   *
   * @return A path to parent directory
   */
  public static File getExternalDir(String dir) {
    Context context = AllKlipsApp.getInstance();

    // fall back to internal storage when external storage is unavailable
    File externalPath = context.getExternalFilesDir(dir);
    if (externalPath == null) {
      externalPath = new File(context.getFilesDir(), dir);
    }
    // The mkdirs() result is ignored, so the path is returned even if the directory could not be
    // created.
    externalPath.mkdirs();

    return externalPath;
  }

  public static boolean isMainActivityOnTop(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Only the most recent task is fetched, and its top activity is compared by class name. The
    // list is empty when the app has no task left.
    List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
    ActivityManager.RunningTaskInfo taskInfo = task.isEmpty() ? null : task.get(0);
    return taskInfo != null
        && taskInfo.topActivity != null
        && taskInfo.topActivity.getClassName().equals(MainActivity.class.getName());
  }
}
