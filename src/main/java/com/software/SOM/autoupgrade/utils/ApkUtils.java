/*
 * Decides which files from an update list must be fetched or reinstalled, and whether companion
 * apps may be launched. comparaFicherosUpdatear sends each entry down one of two paths.
 * Non-installable files are checked against their save folder and a versioned copy in the history
 * folder. Installable APKs are mapped to a package name and compared with the version the
 * PackageManager reports. Versions are compared as digit strings with their dots removed, which
 * compareVersions pads with leading zeros; the two launch checks reuse it.
 */
package com.software.SOM.autoupgrade.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.software.SOM.autoupgrade.domain.FicheroUpdatear;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ApkUtils {

    private static final String TAG = "ApkUtils";

    /**
     * Returns a new list with only the entries that need work, in input order; they are the same
     * objects as in the input, possibly with desinstalar and packageDesinstalar now set. The
     * installed-app map is built once per call and shared by every installable entry. Any
     * exception is logged and rethrown, so one failing entry aborts the whole comparison.
     */
    public static ArrayList<FicheroUpdatear> comparaFicherosUpdatear(ArrayList<FicheroUpdatear> arrayFicherosUpdatear, Context context, Logger logger) throws Exception {
        try {
            ArrayList<FicheroUpdatear> apksUpdatear = new ArrayList<>();

            PackageManager manager = context.getPackageManager();

            HashMap<String, ApplicationInfo> mapInstalledApks = getApksInstalledAtDevice(manager);

            for (FicheroUpdatear ficheroUpdatear : arrayFicherosUpdatear) {
                // Si no es instalable
                if (!ficheroUpdatear.instalable) {
                    compareNonInstalable(apksUpdatear, ficheroUpdatear);
                    // Si es instalable
                } else {
                    compareInstalable(manager, mapInstalledApks, apksUpdatear, ficheroUpdatear);
                }
            }
            return apksUpdatear;
        } catch (Exception e) {
            logger.logError(e);
            throw e;
        }
    }

    /**
     * A name that is not one of the known APK file names gets an empty package name, and the entry
     * is left out without notice. A known package missing from the map is queued as a fresh
     * install. For an installed package, the dots are stripped from its versionName, so "2.04"
     * becomes "204".
     */
    private static void compareInstalable(PackageManager manager, HashMap<String, ApplicationInfo> mapInstalledApks, ArrayList<FicheroUpdatear> apksUpdatear, FicheroUpdatear ficheroUpdatear) throws PackageManager.NameNotFoundException {
        String packageName = PackageUtils.getPackageNameFromValue(ficheroUpdatear.nombre);

        if (!TextUtils.isEmpty(packageName)) {
            ApplicationInfo applicationInfo = mapInstalledApks.get(packageName);

            if (applicationInfo != null) {
                //Dades OK que comproba si está instalat. Cal consultar versió instal·lada.
                PackageInfo packageInfo = manager.getPackageInfo(applicationInfo.packageName, 0);
                String installedPackageName = packageInfo.packageName.toLowerCase();
                //Dades OK. Versió instal·lada.
                String versionNumber = packageInfo.versionName.replace(".", "");

                // Packages whose lowercased name contains "pda" have their own rule. Unless
                // permiteVersionesDistintas is set, any mismatch in the version string, older or
                // newer, queues the entry and sets desinstalar.
                if (installedPackageName.contains("pda")) {

                    if (ficheroUpdatear.permiteVersionesDistintas) {
                        int comparacio = compareVersions(versionNumber, ficheroUpdatear.numeroVersion);
                        if (comparacio > 0) {
                            ficheroUpdatear.packageDesinstalar = applicationInfo.packageName;
                            apksUpdatear.add(ficheroUpdatear);
                        }
                    } else {
                        if (!versionNumber.equals(ficheroUpdatear.numeroVersion)) {
                            ficheroUpdatear.desinstalar = true;
                            ficheroUpdatear.packageDesinstalar = applicationInfo.packageName;
                            apksUpdatear.add(ficheroUpdatear);
                        }
                    }
                } else {
                    // Other packages are queued only when the listed version is ahead of the
                    // installed one, and desinstalar is not set on this path.
                    int comparacio = compareVersions(versionNumber, ficheroUpdatear.numeroVersion);
                    if (comparacio > 0) {
                        //Dades OK (canvi nom (versió))
                        ficheroUpdatear.packageDesinstalar = applicationInfo.packageName;
                        apksUpdatear.add(ficheroUpdatear);
                    }
                }
            } else {
                //No instal·lat
                apksUpdatear.add(ficheroUpdatear);
            }
        }
    }


    /**
     * Returns 1 when the target version is ahead of the installed one, -1 when behind, 0 when
     * equal. The shorter version gets leading zeros, then digits are compared one position at a
     * time, so "110" (1.10) ranks above "19" (1.9).
     */
    private static int compareVersions(String versionApkInstalled, String ficheroUpdatearVersion) {
        //Valors inicials
        //0 -> Són iguals
        //-1 -> Es inferior
        //1 -> Es superior
        int retVal = 0;
        try {
            // Padding gives both strings the same length, so position i holds digits of equal
            // weight. With installed "204" and target "21", the target becomes "021"; index 0
            // gives 2 > 0, so the result is -1. The first unequal position decides the result.
            while (versionApkInstalled.length() < ficheroUpdatearVersion.length()) {
                versionApkInstalled = "0" + versionApkInstalled;
            }
            while (ficheroUpdatearVersion.length() < versionApkInstalled.length()) {
                ficheroUpdatearVersion = "0" + ficheroUpdatearVersion;
            }
            for (int i = 0; i < ficheroUpdatearVersion.length(); i++) {
                int vc1 = Character.getNumericValue(ficheroUpdatearVersion.charAt(i));
                int vc2 = Character.getNumericValue(versionApkInstalled.charAt(i));
                if (vc2 < vc1) {
                    retVal = 1;
                    break;
                } else if (vc2 > vc1) {
                    retVal = -1;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "compareVersions: " + e.getLocalizedMessage());
            // Any failure while comparing, such as a null argument, counts as the target being
            // newer.
            return 1;
        }
        return retVal;
    }

    /**
     * The entry is queued when its file is missing from rutaGuardado. If the file exists, it is
     * queued only when the history folder lacks the versioned name, and never on that ground when
     * its name contains GRAVBUT in any case.
     */
    private static void compareNonInstalable(ArrayList<FicheroUpdatear> apksUpdatear, FicheroUpdatear ficheroUpdatear) {

        // For nombre "datos.zip" and numeroVersion "3" this gives "datos_3.zip", so a new version
        // number fails the history check and queues the file.
        String formattedFileName = getFormattedFileName(ficheroUpdatear);
        if (!FileUtils.existeFichero(ficheroUpdatear.rutaGuardado + "/" + ficheroUpdatear.nombre)) {
            apksUpdatear.add(ficheroUpdatear);
        } else {
            if (!FileUtils.existeFichero(PathsUtils.arrelAppHistorial() + formattedFileName)) {
                if (!ficheroUpdatear.nombre.toUpperCase().contains("GRAVBUT")) {
                    apksUpdatear.add(ficheroUpdatear);
                }
            }
        }
    }

    private void removeGravbutFromListIfExists(ArrayList<FicheroUpdatear> apksUpdatear) {

        ArrayList<FicheroUpdatear> updatearsWithoutGravBut = new ArrayList<>();

        for (FicheroUpdatear updatear : apksUpdatear) {
            if (updatear.nombre.toUpperCase().contains("GRAVBUT") && existsGravButOnDevice(updatear)) {
                continue;
            }
            updatearsWithoutGravBut.add(updatear);
        }
    }

    private boolean existsGravButOnDevice(FicheroUpdatear updatear) {
        return new File(updatear.rutaGuardado).exists();
    }

    private static HashMap<String, ApplicationInfo> getApksInstalledAtDevice(PackageManager manager) {
        HashMap<String, ApplicationInfo> mapInstalledApks = new HashMap<>();

        @SuppressLint("WrongConstant") ArrayList<ApplicationInfo> packs = (ArrayList<ApplicationInfo>) manager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packs) {
            mapInstalledApks.put(applicationInfo.packageName, applicationInfo);
        }
        return mapInstalledApks;
    }

    /**
     * Non-installable entries report false without querying the device.
     */
    public static boolean isAppInstalled(FicheroUpdatear ficheroUpdatear, Context context) {
        boolean instalable = ficheroUpdatear.instalable;
        ApplicationInfo applicationInfo = null;
        if (instalable) {
            //Cal comprovar si l'aplicació realment està instal·lada
            applicationInfo = getAppInfo(ficheroUpdatear, context);
        }
        return instalable && applicationInfo != null;
    }

    /**
     * Rebuilds the full installed-app map on every call.
     */
    private static ApplicationInfo getAppInfo(FicheroUpdatear ficheroUpdatear, Context context) {
        PackageManager manager = context.getPackageManager();
        HashMap<String, ApplicationInfo> mapInstalledApks = getApksInstalledAtDevice(manager);
        return mapInstalledApks.get(PackageUtils.getPackageNameFromValue(ficheroUpdatear.nombre));
    }

    /**
     * Every dot-separated part except the last is joined without its dots, so "a.b.zip" with
     * version "3" gives "ab_3.zip". A name without a dot, such as "datos", gives "_3.datos".
     */
    private static String getFormattedFileName(FicheroUpdatear ficheroUpdatear) {
        String[] split = ficheroUpdatear.nombre.split("\\.");

        String onlyFilename = "";
        for (int i = 0; i < split.length - 1; i++) {
            onlyFilename = onlyFilename + split[i];
        }
        return onlyFilename + "_" + ficheroUpdatear.numeroVersion + "." + split[split.length - 1];
    }

    /**
     * Each entry of the data folder whose name contains ".zip" anywhere is extracted next to
     * itself. A missing folder, or a path that is not a directory, does nothing. Errors go to the
     * log file and to logcat and are rethrown, which stops at the first zip that fails.
     */
    public static void descomprimeZipsDatos(Logger logger) throws Exception {
        try {
            File file = new File(PathsUtils.arrelAppDades());
            if (file.exists()) {
                if (file.isDirectory()) {
                    //Llistat contigut
                    File[] files = file.listFiles();
                    // Cas que existeixi el fitxer i sigui una carpeta
                    for (File fitxer : files) {
                        if (fitxer.getName().contains(".zip")) {
                            // Descompresem el fitxer
                            FileUtils.extraerFichero(fitxer.getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.logError(e);
            Log.e("ApkUtils", "descomprimeZipsDatos: " + e.getLocalizedMessage());
            throw e;
        }
    }


    /**
     * Any failure, including a package that is not installed, yields false. The installed
     * versionName is lowercased before its dots are dropped.
     */
    public static boolean puedeIniciarApk(PackageUtils.PackageKey packageKey, Context context, String targetApkVersion) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(PackageUtils.getPackageNameByKey(packageKey), 0);
            String versioIniciada = packageInfo.versionName.toLowerCase().replace(".", "");

            // Also true when the installed version is newer (-1), so only an outdated install
            // blocks launch. Both sides are compared without their dots.
            return compareVersions(versioIniciada, targetApkVersion.replace(".", "")) != 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike puedeIniciarApk, targetApkVersion is passed as given, without stripping its dots. An
     * equal version allows launch. With permiteSubVersion set, an installed version newer than the
     * target also allows it, and an older one never does.
     */
    public static boolean puedeIniciarApkPDA(PackageUtils.PackageKey packageKey, Context context, String targetApkVersion, boolean permiteSubVersion) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(PackageUtils.getPackageNameByKey(packageKey), 0);
            String versioIniciada = packageInfo.versionName.toLowerCase().replace(".", "");

            if (compareVersions(versioIniciada, targetApkVersion) == 0) {
                return true;
            } else {
                if (permiteSubVersion) {
                    return compareVersions(versioIniciada, targetApkVersion) == -1;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

}
