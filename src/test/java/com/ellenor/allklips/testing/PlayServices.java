/*
 * Registers package entries for Google Play services and the Play Store in Robolectric's package
 * manager, so GoogleApiAvailability finds them usable. Each entry carries the version code the
 * library asks for and a signature made from a certificate read out of the library itself.
 * install() has to run before the code under test checks availability.
 */
package com.ellenor.allklips.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Puts Google Play services (and the Play Store, which the check looks at as well) on the test
 * device, so that GoogleApiAvailability finds them usable. The app itself is not touched: the check
 * runs as on a phone.
 */
public final class PlayServices {

    private PlayServices() {
    }

    public static void install() {
        // One signature, built once, is shared by both packages.
        Signature signature = new Signature(googleCertificate());
        for (String packageName : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            // Set to the library's own required version, so the version check always passes.
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.enabled = true;
            // Adds the package to the test device's package manager, which the check then queries.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * The first of the public certificates that play-services-basement 8.4.0 accepts as Google's
     * (it keeps them, under shortened names, in com.google.android.gms.common.zzd).
     */
    private static byte[] googleCertificate() {
        try {
            // Reflection on the library's internal classes; the names are used exactly as they
            // stand.
            Field certificates = Class.forName("com.google.android.gms.common.zzd$zzd")
                    .getDeclaredField("zzafK");
            // The field is not public, so access has to be opened before reading it.
            certificates.setAccessible(true);
            // get(null) reads a static field; the first element of its array is used.
            Object first = ((Object[]) certificates.get(null))[0];
            Method getBytes = Class.forName("com.google.android.gms.common.zzd$zza")
                    .getDeclaredMethod("getBytes");
            getBytes.setAccessible(true);
            // getBytes is invoked on that first element to get the certificate bytes for the
            // Signature.
            return (byte[]) getBytes.invoke(first);
        } catch (ReflectiveOperationException e) {
            // If those classes or members are missing, every test that installs Play services
            // fails here with a clear message.
            throw new AssertionError("play-services-basement 8.4.0 expected", e);
        }
    }
}
