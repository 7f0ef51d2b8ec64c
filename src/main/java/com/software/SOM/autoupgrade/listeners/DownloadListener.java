/*
 * Callbacks for a download: progress percentage, the finished file with its Uri, or the error.
 */
package com.software.SOM.autoupgrade.listeners;

import android.net.Uri;

import com.software.SOM.autoupgrade.domain.FicheroUpdatear;

public interface DownloadListener {
    void downloadStatusUpdate(int progressPercent);
    void downloadComplete(FicheroUpdatear ficheroUpdatear, Uri uri);
    void downloadCompleteWithError(Exception error);
}
