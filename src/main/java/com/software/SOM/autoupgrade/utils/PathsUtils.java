/*
 * Builds absolute path strings for the app's folders and files on external storage by
 * concatenating onto arrelStorage(). Nothing is cached, so each call reads the external storage
 * directory again. Most folder helpers end in a slash so that a file name can be appended
 * directly.
 */
package com.software.SOM.autoupgrade.utils;

import android.os.Environment;

import java.io.File;

public class PathsUtils {
    /**
     * Temporary copy of terminal.xml, kept in the same Dades/ folder, that TerminalUtils writes
     * while it rewrites the real file.
     */
    public static String rutaArxiuTerminalTmp() { return arrelAppDades() + "terminal.tmp"; }

    /**
     * File.separator is appended so that subfolder names can be concatenated; for a root of
     * /sdcard this gives /sdcard/, and arrelAppDades() then yields /sdcard/SOMINTEC/Dades/.
     */
    public static String arrelStorage() { return Environment.getExternalStorageDirectory().getPath() + File.separator; }
    public static String arrelApp() { return arrelStorage() + "SOMINTEC/"; }
    public static String arrelAppTransf() { return arrelApp() + "Transf/"; }
    public static String arrelAppTemp() { return arrelApp() + "Temp/"; }
    public static String arrelAppProces() { return arrelApp() + "Proces/"; }
    public static String arrelAppDades() { return arrelApp() + "Dades/"; }
    public static String arrelAppHistorial() { return arrelApp() + "Historial/"; }
    /**
     * Unlike the other folder helpers, this one and rutaArxiuXLT() have no trailing slash, so a
     * caller appending a file name must add the separator itself.
     */
    public static String arrelAppDadesEdgeLPR() { return arrelAppDades() + "EdgeLPR"; }
    /**
     * The somOCR paths sit directly under the storage root, not under SOMINTEC/.
     */
    public static String arrelAppSomOcrMatriculas() { return arrelStorage() + "somOCR/FormatosMatriculas/"; }
    public static String arrelAppSomOcr() { return arrelStorage() + "somOCR/"; }
    public static String rutaArxiuTerminal() { return arrelAppDades() + "terminal.xml"; }
    public static String rutaArxiuButlleti() { return arrelAppDades() + "butlleti.db"; }
    public static String rutaArxiuButlletibackup() { return arrelAppDades() + "butlleti.bkp"; }
    public static String rutaArxiuButlletiZip() { return arrelAppDades() + "butlleti.zip"; }
    public static String rutaArxiuXLT() { return  arrelAppDades() + "XLT"; }
    public static String rutaArxiuTxtDen() { return arrelAppDades() + "txtDen.png"; }
    public static String rutaArxiuLogo() { return arrelAppDades() + "logo.png"; }
    public static String rutaArxiuLog() { return arrelAppDades() + "Log.txt"; }
    public static String rutaArxiuLogAutoupgrade() { return arrelAppDades() + "LogAutoupgrade.txt"; }
    public static String rutaArxiuVersioButlleti() { return arrelAppDades() + "versioButlletiDB.txt"; }
}
