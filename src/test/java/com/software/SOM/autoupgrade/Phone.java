package com.software.SOM.autoupgrade;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.software.SOM.autoupgrade.utils.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The phone's and the system's part under Robolectric, for the tests and TerminalLauncher. */
public class Phone {

    /** External storage in that folder, the device's id, and Wi-Fi and mobile data on or off. */
    public static void setUp(File storage, String deviceId, boolean connected) {
        Application application = RuntimeEnvironment.getApplication();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        String[] names = {"WIFI", "MOBILE"};
        for (int i = 0; i < types.length; i++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    types[i], 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", names[i]);
            shadowOf(connectivity).setNetworkInfo(types[i], info);
        }
    }

    /** For the tests: an empty storage folder where the example catalogue's paths lie. */
    public static File freshStorage(boolean connected) throws IOException {
        File storage = new File("/tmp/som-terminal");
        if (storage.exists()) {
            try (Stream<Path> paths = Files.walk(storage.toPath())) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        setUp(storage, "device-1", connected);
        return storage;
    }

    /** Idles until the condition holds, for ten seconds at most; tells whether it holds. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
        }
        return condition.getAsBoolean();
    }

    /** Lets the main looper run 100 ms of its time, and the background threads a little. */
    public static void idle() throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    /** A package in the package manager, as the installer leaves it. */
    public static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Does the system's part for a permission request, an install or an uninstall that the
     * activity started, and hands the answer back.
     */
    public static void answer(Activity activity, Intent intent) {
        String action = String.valueOf(intent.getAction());
        if (action.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
            String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            // the system's answer ends the request, so that the next one can be made
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                    permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            return;
        }
        if (action.equals(Intent.ACTION_VIEW)) {
            // SOM_PDA_310.apk: the package of SOM_PDA.apk at version 310
            Matcher file = Pattern.compile("(.*)_([^_]*)(\\.apk)").matcher(intent.getData().getLastPathSegment());
            if (file.matches()) {
                install(PackageUtils.getPackageNameFromValue(file.group(1) + file.group(3)), file.group(2));
            }
        } else if (action.equals(Intent.ACTION_UNINSTALL_PACKAGE)) {
            shadowOf(activity.getPackageManager()).removePackage(intent.getData().getSchemeSpecificPart());
        }
        if (!activity.isFinishing()) {
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        }
    }
}
