/*
 * Maps APK file names from the update list to Android package names through the PackageKey enum,
 * and gives per-package minimum versions. getPackageNameFromValue turns a file name into a key and
 * then delegates to getPackageNameByKey.
 */
package com.software.SOM.autoupgrade.utils;

public class PackageUtils {

    /**
     * Static, and overwritten on each getPackageNameByKey call, which returns the value it has
     * just stored.
     */
    static String packagename;

    public enum PackageKey {
        QUICKSUPPORT,
        TEAMVIEWER,
        ES_FILEEXPLORER,
        AUTOUPGRADE,
        SOMPDA,
        SOMALARM,
        SOMTRACKING,
        SOMOCR;
    }

    /**
     * Matching is exact and case-sensitive, so "som_pda.apk" gets no key, and a null value throws
     * NullPointerException at the switch. ES_FILEEXPLORER has no file name here and is reachable
     * only by key.
     */
    public static String getPackageNameFromValue(String value) {
        PackageKey packageKey = null;
        switch (value) {
            case "quicksupport.apk":
                packageKey = PackageKey.QUICKSUPPORT;
                break;
            case "TeamViewerHost.apk":
                packageKey = PackageKey.TEAMVIEWER;
                break;
            case "AutoUpgrade.apk":
                packageKey = PackageKey.AUTOUPGRADE;
                break;
            case "SOM_PDA.apk":
                packageKey = PackageKey.SOMPDA;
                break;
            case "SOM_ALARM.apk":
                packageKey = PackageKey.SOMALARM;
                break;
            case "SOM_TRACKING.apk":
                packageKey = PackageKey.SOMTRACKING;
                break;
            case "SOM_OCR.apk":
                packageKey = PackageKey.SOMOCR;
                break;

        }

        // Fitxer desconegut: sense nom de paquet
        if (packageKey == null) {
            return "";
        }
        return getPackageNameByKey(packageKey);
    }

    public static String getPackageNameByKey(PackageKey value) {
        switch (value) {
            case QUICKSUPPORT:
                packagename = "com.teamviewer.quicksupport.market";
                break;
            case TEAMVIEWER:
                packagename = "com.teamviewer.host.market";
                break;
            case ES_FILEEXPLORER:
                packagename = "com.estrongs.android.pop";
                break;
            case AUTOUPGRADE:
                packagename = "com.software.SOM.autoupgrade";
                break;
            case SOMPDA:
                packagename = "com.android.SOM_PDA";
                break;
            case SOMALARM:
                packagename = "somintec.som_alarm";
                break;
            case SOMTRACKING:
                packagename = "somintec.som_tracking";
                break;
            case SOMOCR:
                packagename = "somintec.som_ocr";
                break;


            // Every constant now declared has its own case, so this branch serves only a constant
            // without one.
            default:
                packagename = "";
                break;
        }

        return packagename;
    }

    /**
     * Only SOMTRACKING has a minimum, "2.04" in dotted form; every other key returns null.
     */
    public static String minVersion(PackageKey packageKey) {
        String version = null;
        switch (packageKey) {
            case SOMTRACKING:
                version = "2.04";
                break;
        }
        return version;
    }
}
