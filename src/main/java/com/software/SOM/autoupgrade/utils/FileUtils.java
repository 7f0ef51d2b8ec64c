package com.software.SOM.autoupgrade.utils;

import android.app.Activity;
import android.net.Uri;

import com.software.SOM.autoupgrade.R;
import com.software.SOM.autoupgrade.domain.FicheroUpdatear;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Creates the folder tree in order, parent first, since crearDirectorio makes only one level
     * at a time. Any failure shows a blocking error dialog and returns false.
     */
    public static boolean crearDirectorios(Activity activity) {
        try {
            //Directori arrel
            compruevaYcreaDirectorio(PathsUtils.arrelApp());
            //Directori arrel contingut
            compruevaYcreaDirectorio(PathsUtils.arrelAppDades());
            //Directori transferències
            compruevaYcreaDirectorio(PathsUtils.arrelAppTransf());
            //Directori descarregats
            compruevaYcreaDirectorio(PathsUtils.arrelAppHistorial());
            //Directori temp
            compruevaYcreaDirectorio(PathsUtils.arrelAppTemp());
            //Directori procesos
            compruevaYcreaDirectorio(PathsUtils.arrelAppProces());
            //Directori dades
            compruevaYcreaDirectorio(PathsUtils.arrelAppDadesEdgeLPR());
            //Directori arrel SOM_OCR
            compruevaYcreaDirectorio(PathsUtils.arrelAppSomOcr());
            //Directori arrel matrícules SOM_OCR
            compruevaYcreaDirectorio(PathsUtils.arrelAppSomOcrMatriculas());
            return true;
        } catch (Exception e) {
            DialogUtils.killAppByErrorAlert(activity, activity.getString(R.string.error_creando_directorios));
            return false;
        }
    }

    public static boolean existeDirectorio(String ruta) {
        try {
            File directorio = new File(ruta);
            return directorio.exists();
        } catch (Exception e) {
            Logger.getInstance().logError(e);
            throw e;
        }
    }

    public static void crearDirectorio(String ruta) {
        try {
            //Creem el directori
            File directorio = new File(ruta);
            // A missing parent or a permission problem leaves no folder, and that is an error.
            if (!directorio.mkdir() && !directorio.isDirectory()) {
                throw new IllegalStateException("No s'ha pogut crear el directori " + ruta);
            }
        } catch (Exception e) {
            Logger.getInstance().logError(e);
            throw e;
        }
    }

    /**
     * @Description Metode que comprova si existeix un directori i sino el crea
     */
    public static void compruevaYcreaDirectorio(String ruta) {
        try {
            if (!existeDirectorio(ruta)) {
                crearDirectorio(ruta);
            }
        } catch (Exception e) {
            Logger.getInstance().logError(e);
            throw e;
        }
    }


    /**
     * @Description: Metode que sobreescriu informacio d'un fitxer
     */
    public static void sobreEscribeFichero(String rutaFichero, String textoAescribir) throws Exception {
        // Replaces the whole file contents using the platform's default charset.
        try (FileOutputStream salidaFichero = new FileOutputStream(rutaFichero);
             OutputStreamWriter out = new OutputStreamWriter(new BufferedOutputStream(salidaFichero))) {
            out.write(textoAescribir);
            out.flush();
        } catch (Exception e) {
            Logger.getInstance().logError(e);
            throw e;
        }
    }

    /**
     * @Description: Aquest metode escriu a un fitxer
     */
    public static void escribirAFichero(String escriuEnFichero, File fileStore) throws Exception {

        try (FileOutputStream fOut = new FileOutputStream(fileStore)) {
            // getBytes uses the default charset.
            fOut.write(escriuEnFichero.getBytes());
        } catch (IOException e) {
            Logger.getInstance().logError(e);
            throw e;
        }
    }


    /**
     * @Description: Metode que comprueva si existeix un fitxer
     */
    public static boolean existeFichero(String rutaFichero) {

        //Nom del fitxer
        File fichero = new File(rutaFichero);
        //Retorna true si el fitxer existeix o false en cas contrari
        return fichero.exists();
    }


    /**
     * @Description: Aquest metode obtè el contigut d'un fitxer
     */
    public static String leerDeFichero(File pFile) throws Exception {

        String ret = "";
        if (pFile != null) {
            try (InputStream inputStream = new FileInputStream(pFile)) {

                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    // readLine strips line breaks, so multi-line files come back joined with no
                    // separators.
                    while ((receiveString = bufferedReader.readLine()) != null) {

                        stringBuilder.append(receiveString);
                    }

                    ret = stringBuilder.toString();
                }
            } catch (Exception e) {
                Logger.getInstance().logError(e);
                throw e;
            }

        }

        // A null file gives an empty string, not an exception.
        return ret;
    }

    /**
     * @Description: Aquest metode copia el contingut d'un fitxer a un altre
     */
    public static void copiarFichero(File pFileSource, File pFileDestination) throws Exception {
        try (InputStream in = new FileInputStream(pFileSource);
             OutputStream out = new FileOutputStream(pFileDestination)) {

            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1; a 0 return from read would also end the
            // loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            Logger.getInstance().logError(e);
            throw e;
        }
    }

    /**
     * @param filePath: És el path cap al fitxer zip.
     * @Description: S'utilitza per extreure el fitxer
     */
    public static void extraerFichero(String filePath) throws Exception {

        try (FileInputStream in = new FileInputStream(filePath);
             ZipInputStream zipIn = new ZipInputStream(in)) {

            File carpetaZip = new File(filePath).getParentFile();
            // obtenim la entrada del zip
            ZipEntry entry = zipIn.getNextEntry();

            // iteram tots els ficheros del zip en la carpeta de destí
            while (entry != null) {
                // Directory entries are created under the zip's folder; file entries below rely on
                // their parent folder already existing.
                if (entry.isDirectory()) {
                    // si la entrada es un directori llavors el creem
                    File directorio = new File(carpetaZip, entry.getName());
                    compruebaDentroDeDirectorio(carpetaZip, directorio, entry.getName());
                    FileUtils.crearDirectorio(directorio.getPath());
                } else {
                    // si la entrada es un fitxer l'extraiem
                    File destino = new File(carpetaZip, entry.getName());
                    // Rejects entries like "../x" whose canonical path falls outside the zip's
                    // folder, before any bytes are written.
                    compruebaDentroDeDirectorio(carpetaZip, destino, entry.getName());
                    try (FileOutputStream fos = new FileOutputStream(destino)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        // s'escriu l'arxiu bit a bit
                        while ((count = zipIn.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    }
                    // tanquem la entrada i obtenim la seguent entrada del zip
                    zipIn.closeEntry();
                }
                entry = zipIn.getNextEntry();
            }

        } catch (Exception e) {
            Logger.getInstance().logError(e);
            throw e;
        }
    }

    /**
     * Appending the separator stops a sibling such as "/data2" from passing as a prefix match for
     * "/data".
     */
    private static void compruebaDentroDeDirectorio(File directorio, File destino, String nombreEntrada) throws IOException {
        String rutaDirectorio = directorio.getCanonicalPath();
        String rutaDestino = destino.getCanonicalPath();
        String prefijo = rutaDirectorio.endsWith(File.separator) ? rutaDirectorio : rutaDirectorio + File.separator;
        if (!rutaDestino.startsWith(prefijo)) {
            throw new IOException("Entrada de zip fora del directori de destí: " + nombreEntrada);
        }
    }

    /**
     * @Description: serveix per moure un fitxer d'un altre lloc
     */
    public static void moverFichero(String pathTransferencias, String pathDestination) {
        try {
            File file = new File(pathTransferencias);
            File file2 = new File(pathDestination);
            // When the rename fails the source stays, and that is an error.
            if (!file.renameTo(file2)) {
                throw new IllegalStateException("No s'ha pogut moure " + pathTransferencias + " a " + pathDestination);
            }
            file.delete();
        } catch (Exception e) {
            Logger.getInstance().logError(e);
            throw e;
        }
    }


    public static void eliminarFichero(String path) {
        File file = new File(path);

        // Folders and missing paths are left alone.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }


    public static String getFormattedFileName(FicheroUpdatear ficheroUpdatear) {

        String[] split = ficheroUpdatear.nombre.split("\\.");

        String onlyFilename = "";
        for (int i = 0; i < split.length - 1; i++) {
            onlyFilename = onlyFilename + split[i];
        }
        return onlyFilename + "_" + ficheroUpdatear.numeroVersion + "." + split[split.length - 1];

    }

    public static String getDestination(FicheroUpdatear ficheroUpdatear) {
        String formattedFileName = getFormattedFileName(ficheroUpdatear);
        if (ficheroUpdatear.instalable) {
            // Avoids a double slash when rutaGuardado already ends in "/"; an empty rutaGuardado
            // would throw on substring.
            if (!ficheroUpdatear.rutaGuardado.substring(ficheroUpdatear.rutaGuardado.length() - 1).equals("/")) {
                return ficheroUpdatear.rutaGuardado + "/" + formattedFileName;
            } else {
                return ficheroUpdatear.rutaGuardado + formattedFileName;
            }
        } else {
            // Non-installable files go to the history folder under their versioned name, the same
            // name compareNonInstalable looks for.
            return PathsUtils.arrelAppHistorial() + formattedFileName;
        }

    }

    /**
     * Only non-installable files are copied into their save folder under the plain name, and
     * extracted when marked extraible. Copy or extraction errors, which those methods log, are
     * thrown.
     */
    public static void moveFileIfRequired(FicheroUpdatear ficheroUpdatear, Uri data) throws Exception {
        if (!ficheroUpdatear.instalable) {
            String pathDestination = ficheroUpdatear.rutaGuardado + "/" + ficheroUpdatear.nombre;
            File destino = new File(pathDestination);
            FileUtils.copiarFichero(new File(data.getPath()), destino);
            if (ficheroUpdatear.extraible) {
                FileUtils.extraerFichero(destino.getPath());
            }
        }
    }

}
