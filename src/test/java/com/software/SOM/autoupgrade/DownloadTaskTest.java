/*
 * Runs DownloadTask against WebServiceStub, which serves a folder over HTTP on port 80, and
 * records what the DownloadListener hears: every progress percentage, the saved file's Uri, or the
 * error. The tests cover three cases: a zip that downloads, is copied to its install folder and is
 * unzipped; a file the server lacks; and a truncated zip that fails to unzip.
 */
package com.software.SOM.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.software.SOM.autoupgrade.asynctask.DownloadTask;
import com.software.SOM.autoupgrade.domain.FicheroUpdatear;
import com.software.SOM.autoupgrade.listeners.DownloadListener;
import com.software.SOM.autoupgrade.utils.FileUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private HttpServer server;
    private File storage;
    private final List<Integer> progress = new ArrayList<>();
    private Uri downloaded;
    private Exception error;

    /**
     * The three callbacks only store what they get; download() waits until downloaded or error is
     * set.
     */
    private final DownloadListener listener = new DownloadListener() {
        public void downloadStatusUpdate(int progressPercent) {
            progress.add(progressPercent);
        }

        public void downloadComplete(FicheroUpdatear ficheroUpdatear, Uri uri) {
            downloaded = uri;
        }

        public void downloadCompleteWithError(Exception e) {
            error = e;
        }
    };

    @Before
    public void startServer() throws Exception {
        storage = Phone.freshStorage(true);
        server = WebServiceStub.start(new File("stubs/example"), 80);
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees port 80 for the stub of the next test.
        server.stop(0);
    }

    private void download(String name) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        FileUtils.crearDirectorios(activity);
        // The file is extractable and not installable, with a download URL under the stub's files
        // path and SOMINTEC/Dades in the fresh storage as its install folder.
        FicheroUpdatear file = FicheroUpdatear.fromXml("<FicheroUpdatear><nombre>" + name + "</nombre><numeroVersion>1</numeroVersion>"
                + "<rutaDescarga>http://webservice.example/files/" + name + "</rutaDescarga><rutaInstalacion>" + storage
                + "/SOMINTEC/Dades</rutaInstalacion><instalable>false</instalable><extraible>true</extraible></FicheroUpdatear>");
        new DownloadTask(activity, file, listener).execute();
        // Waits up to ten seconds, through Phone.until, for either outcome callback.
        assertTrue(Phone.until(() -> downloaded != null || error != null));
    }

    @Test
    public void aDataZipIsDownloadedWithItsProgressCopiedToItsFolderAndUnzipped() throws Exception {
        download("butlleti.zip");

        assertNull(error);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // The Uri points at the downloaded copy in Historial, whose name carries the version 1
        // given in download(). Dades gets the plain name and its unzipped database.
        assertEquals(storage + "/SOMINTEC/Historial/butlleti_1.zip", downloaded.getPath());
        assertTrue(new File(storage, "SOMINTEC/Dades/butlleti.zip").exists());
        assertTrue(new File(storage, "SOMINTEC/Dades/butlleti.db").exists());
    }

    @Test
    public void aMissingFileEndsInAnError() throws Exception {
        download("missing.zip");

        assertNull(downloaded);
        assertEquals("Server returned HTTP 404 Not Found", error.getMessage());
    }

    @Test
    public void aZipThatCantBeUnzippedEndsInAnErrorAndIsNotCopied() throws Exception {
        // The example stub is replaced by one on a temporary folder that holds the example
        // catalogue and a zip cut to half its bytes, for instance 500 of 1,000. The download
        // therefore succeeds but unzipping runs out of input.
        server.stop(0);
        File data = Files.createTempDirectory("datos").toFile();
        Files.copy(new File("stubs/example/catalogo.xml").toPath(), new File(data, "catalogo.xml").toPath());
        byte[] zip = Files.readAllBytes(new File("stubs/example/butlleti.zip").toPath());
        Files.write(new File(data, "cortado.zip").toPath(), Arrays.copyOf(zip, zip.length / 2));
        server = WebServiceStub.start(data, 80);

        download("cortado.zip");

        assertNull(downloaded);
        assertEquals("java.io.EOFException: Unexpected end of ZLIB input stream", error.getMessage());
        // A zip that failed to unzip is not left in Dades.
        assertFalse(new File(storage, "SOMINTEC/Dades/cortado.zip").exists());
    }
}
