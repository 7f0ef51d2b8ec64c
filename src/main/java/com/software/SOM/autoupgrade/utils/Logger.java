/*
 * Appends timestamped messages and filtered stack traces to a single log file, reached through a
 * lazily created shared instance. Both public methods format the current time as dd/MM/yyyy -
 * HH:mm:ss and hand the text to escribeEnFicheroLog, which opens the file in append mode for each
 * write.
 */
package com.software.SOM.autoupgrade.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: Classe que conté tota la lògica per a la l'escriptura
 * d'errors i registres a arxius de logs.
 */
public class Logger {

    private static Logger instance;

    private Logger() {

    }

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    /**
     * Any failure, including an unwritable log path, is swallowed. The entry has no trailing line
     * break, so consecutive calls run together on one line.
     */
    public void log(String msg, String classSimpleName) {
        try {

            Date ara = Calendar.getInstance().getTime();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
            String strDate = simpleDateFormat.format(ara);

            String elementos = strDate + " CLASS: " + classSimpleName + " MESSAGE: " + msg;

            escribeEnFicheroLog(PathsUtils.rutaArxiuLogAutoupgrade(), elementos);

        } catch (Exception ignore) {

        }

    }

    public void logError(Exception e) {

        try {

            Date ara = Calendar.getInstance().getTime();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
            String strDate = simpleDateFormat.format(ara);

            ArrayList<StackTraceElement> nivellErrorFiltrat = new ArrayList<>();
            for (StackTraceElement linea : e.getStackTrace()) {
                if (linea.toString().contains("SOM.autoupgrade")) {
                    nivellErrorFiltrat.add(linea);
                }
            }

            int i = 0;

            String elementos = "ERROR -> " + strDate + " MESSAGE -> " + e.toString() + "\n";

            for (StackTraceElement linea : nivellErrorFiltrat) {
                elementos += " LINE " + i++ + " -> " + linea.toString() + "\n";
            }

            escribeEnFicheroLog(PathsUtils.rutaArxiuLogAutoupgrade(), elementos);

        } catch (Exception error) {

            // If the file write fails, the exception text goes to logcat under an empty tag
            // instead.
            Log.e("", e.toString());

        }
    }

    private void escribeEnFicheroLog(String ruta, String contenido) throws IOException {

        try (FileWriter fichero = new FileWriter(ruta, true)) {
            fichero.write(contenido);
        }

    }

}
