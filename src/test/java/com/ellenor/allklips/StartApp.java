/*
 * Walks the app from a launcher start to its first resting screen. It builds StartActivity, then
 * keeps building whatever activity the current one asked to start, settling the main looper after
 * each step. Once no further start is pending, the last activity's decor view is searched for
 * shown, non-empty texts and then rendered to a bitmap. NATIVE graphics mode makes Canvas drawing
 * produce real pixels for the PNG. The output folder is read from Robolectric's test config rather
 * than fixed, so it follows the build layout.
 */
package com.ellenor.allklips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellenor.allklips.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Properties;

/**
 * The README's start command (not a test: surefire's default patterns skip it). Starts the
 * stand-in server in-process, launches StartActivity as the launcher does, follows the activities
 * the app starts, then prints the screen it reached with its visible texts and saves a PNG of it
 * in the build directory (target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();

        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        Activity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        settle();

        // Each screen may start the next one (StartActivity starts the one StartupRouter picks).
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // The class is loaded by name because buildActivity needs the concrete type;
            // asSubclass throws if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started: " + type.getName());
            // Each activity is built from the intent it was started with, so its extras reach it.
            activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
        }

        // The decor view is the root of the whole window, so the texts and the picture cover more
        // than the content view.
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(screen);
        System.out.println("picture: " + save(screen, new File(buildDirectory(), "start-screen.png")).getAbsolutePath());
    }

    /**
     * Lets the server's answers arrive and the screen take them in: three seconds of the main
     * looper, its clock moving with them.
     */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Sleeping between rounds gives work on other threads time to finish and post back
                // before the next idle.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and settling stops early; start then reports
                // whatever state the screen has reached.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * The build directory: the folder of the resource apk that Robolectric reads, as the filtered
     * test_config.properties names it.
     */
    private static File buildDirectory() throws Exception {
        Properties config = new Properties();
        // If the properties resource is absent, getResourceAsStream gives null and load throws,
        // which fails the run before anything is saved.
        try (InputStream in = StartApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return new File(config.getProperty("android_resource_apk")).getParentFile();
    }

    private static File save(View view, File file) throws Exception {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Measuring exactly to the display's pixel size and laying out at the origin fixes the
        // picture's size. A zero width or height would make createBitmap throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 makes no difference to the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
