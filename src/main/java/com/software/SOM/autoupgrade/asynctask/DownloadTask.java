/*
 * Downloads one file over HTTP on a background thread and writes it to the destination FileUtils
 * derives from the FicheroUpdatear, extracting it when required. On the UI thread it then moves
 * the file if needed and reports to the listener. onPreExecute takes a partial wake lock and
 * onPostExecute releases it, so the CPU stays up for the whole download. Errors travel as strings:
 * doInBackground returns null on success or a message, and onPostExecute turns a message into an
 * Exception for the listener. The varargs URL argument is not read; the address comes from the
 * FicheroUpdatear.
 */
package com.software.SOM.autoupgrade.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.software.SOM.autoupgrade.domain.FicheroUpdatear;
import com.software.SOM.autoupgrade.listeners.DownloadListener;
import com.software.SOM.autoupgrade.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    private FicheroUpdatear ficheroUpdatear;
    private WeakReference<Context> weakContext;
    private DownloadListener downloadListener;
    private PowerManager.WakeLock mWakeLock;
    
    public DownloadTask(Context context, FicheroUpdatear _ficheroUpdatear, DownloadListener _downloadListener) {
        this.weakContext = new WeakReference<>(context);
        this.ficheroUpdatear = _ficheroUpdatear;
        this.downloadListener =_downloadListener;
    }
    
    
    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        File f = null;
        try {
            URL url = new URL(ficheroUpdatear.rutaDescarga);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                + " " + connection.getResponseMessage();
            }
            
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            
            // download the file
            input = connection.getInputStream();
    
            // Any older file at the destination is deleted first, so the new stream starts from an
            // empty file.
            f = new File(FileUtils.getDestination(ficheroUpdatear));
            if (f.exists()) {
                f.delete();
            }
            output = new FileOutputStream(f);
            
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                    // The percent comes from the bytes read so far: 2048 of 8192 bytes gives
                    // 2048*100/8192 = 25. The long multiplication avoids int overflow for large
                    // files.
                    publishProgress((int) (total * 100 / fileLength));
                }
            }
        } catch (Exception e) {
            // a partial file is neither extracted nor copied
            f = null;
            return e.toString();
        } finally {
            // A return inside finally replaces any value the try or catch returned, so a close or
            // extraction failure overrides both a success and an earlier error message.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                return e.toString();
            }
            
            if (connection != null) {
                connection.disconnect();
            }
            try {
                // f is still null when the response was not 200, because that return happens
                // before f is set, or when the catch cleared it, so only a fully written file
                // reaches extraction.
                if (f != null) {
                    if (ficheroUpdatear.extraible) {
                        FileUtils.extraerFichero(f.getPath());
                    }
                }
            } catch (Exception e) {
                Log.e("Downloader",e.toString());
                return e.toString();
            }
        }
        return null;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user presses the power button during download
        PowerManager pm = (PowerManager) weakContext.get().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  getClass().getName());
        mWakeLock.acquire();
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (downloadListener !=null) {
            downloadListener.downloadStatusUpdate(progress[0]);
        }
    }
    
    
    @Override
    protected void onPostExecute(String result) {
        // Released first, so the lock is dropped before the move or the listener call can fail.
        mWakeLock.release();
        
        Uri outPutPath = Uri.parse(FileUtils.getDestination(ficheroUpdatear));
        
        //Renombramos el fichero si es necesario
        if (result == null) {
            // The move runs only on success; its failure becomes an error result, so the listener
            // hears about it through the same path.
            try {
                FileUtils.moveFileIfRequired(ficheroUpdatear, outPutPath);
            } catch (Exception e) {
                result = e.toString();
            }
        }
        
        if (result != null) {
            Log.e("FileDownloader","error: "+result);
            downloadListener.downloadCompleteWithError(new Exception(result));
        } else {
            downloadListener.downloadComplete(ficheroUpdatear,outPutPath);
        }
    }
}
