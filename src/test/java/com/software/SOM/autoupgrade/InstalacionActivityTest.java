/*
 * Drives InstalacionActivity, the launcher, through its start-up. This covers two storage
 * permission requests, preparing folders and unzipping data, the update-list call and its
 * failures, and launching the tracking and PDA apps under the saved PDA version rule. It also
 * covers storing agents and asking to update the updater itself. System answers come from
 * Phone.answer and the web service from WebServiceStub. Several tests call the activity's listener
 * methods directly with a prepared answer instead of waiting for the network.
 */
package com.software.SOM.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.software.SOM.autoupgrade.domain.FicheroUpdatear;
import com.software.SOM.autoupgrade.ui.InstalacionActivity;
import com.software.SOM.autoupgrade.utils.FileUtils;
import com.software.SOM.autoupgrade.utils.PathsUtils;
import com.software.SOM.autoupgrade.ws.responses.RespuestaInfoActualizar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.SocketTimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class InstalacionActivityTest {

    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The launcher activity past the permissions, with a terminal file when an institution is given. */
    private static InstalacionActivity started(boolean connected, String institution) throws Exception {
        // A null institution leaves no terminal file, so the activity starts without one.
        File dades = new File(Phone.freshStorage(connected), "SOMINTEC/Dades");
        if (institution != null) {
            dades.mkdirs();
            FileUtils.sobreEscribeFichero(PathsUtils.rutaArxiuTerminal(),
                    "<FIG_TERMINAL><CODINSTIT>" + institution + "</CODINSTIT><IDTERMINAL>7</IDTERMINAL><VERDESCBUT>0</VERDESCBUT></FIG_TERMINAL>");
        }
        InstalacionActivity activity = Robolectric.buildActivity(InstalacionActivity.class).setup().get();
        // Each answered permission request can make the activity start the next one, so the loop
        // keeps answering started intents until none is left.
        for (Intent request; (request = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Phone.answer(activity, request);
        }
        return activity;
    }

    @Test
    public void startUpAsksForWriteThenReadThenPreparesTheStorageAndWithoutNetworkGoesOnToLaunch() throws Exception {
        File storage = Phone.freshStorage(false);
        File dades = new File(storage, "SOMINTEC/Dades");
        dades.mkdirs();
        // A zip with a folder entry followed by a file in that folder, which start-up is expected
        // to unpack in place.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dades, "datos.zip")))) {
            zip.putNextEntry(new ZipEntry("carpeta/"));
            zip.putNextEntry(new ZipEntry("carpeta/datos.txt"));
            zip.write("datos".getBytes());
        }
        InstalacionActivity activity = Robolectric.buildActivity(InstalacionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Write access is expected to be asked first and read access only after it is granted,
        // with no dialog shown while either request is pending.
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            assertEquals(permission, shadow.getLastRequestedPermission().requestedPermissions[0]);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            Phone.answer(activity, shadow.getNextStartedActivity());
        }

        assertTrue(new File(storage, "SOMINTEC/Historial").isDirectory());
        assertTrue(new File(storage, "somOCR/FormatosMatriculas").isDirectory());
        assertTrue(new File(dades, "carpeta/datos.txt").exists());
        // Without network a dialog says so. Pressing its button goes on to the launch, which here,
        // with no app installed, ends in the start-up error.
        assertEquals(activity.getString(R.string.error_network_connexion_large), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(activity.getString(R.string.error_iniciando_som_pda), message());
    }

    @Test
    public void anErrorAnswerOrAFailedCallShowsItsMessage() throws Exception {
        // The stub rejects institution 9999 with an error answer, and the dialog shows that
        // answer's text.
        HttpServer server = WebServiceStub.start(new File("stubs/example"), 80);
        try {
            started(true, "9999");
            assertTrue(Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals("Institución desconocida: 9999", message());
        } finally {
            server.stop(0);
        }
        // Clears the recorded dialogs so that the wait below sees only the new one. With the stub
        // stopped, nothing listens on port 80 and the call fails with a refused connection.
        ShadowAlertDialog.reset();
        InstalacionActivity activity = started(true, "0801");
        assertTrue(Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertTrue(message(), message().contains("Connection refused"));
        // A timeout passed straight to the listener is shown as the network error, not as the
        // exception's text.
        activity.getInformacionAdescargarHasResponse(null, new SocketTimeoutException());
        assertEquals(activity.getString(R.string.error_network_connexion_large), message());
    }

    @Test
    public void launchStartsTrackingFromItsMinimumVersionThenPdaUnderTheSavedVersionRule() throws Exception {
        SharedPreferencesManager prefs = new SharedPreferencesManager(Robolectric.buildActivity(Activity.class).get());
        prefs.setPdaVersionRequired("310");
        // An answer with no files or agents, so the activity goes straight to launching.
        RespuestaInfoActualizar nothingPending = RespuestaInfoActualizar.fromXml("<resultadoListaInformacionParaDispositivo/>");
        // Tracking at 203 is not started, while 204 and 205 are. PDA at 310 starts with newer
        // versions refused, and at 320 it starts only when they are allowed. The last case ends in
        // the start-up error.
        String[][] cases = {
                // tracking, PDA, newer PDA allowed, what starts
                {"204", "310", "false", "somintec.som_tracking/.MainActivity", "com.android.SOM_PDA/.IniciBBDD"},
                {"203", "320", "true", "com.android.SOM_PDA/.IniciBBDD"},
                {"205", "320", "false", "somintec.som_tracking/.MainActivity", null},
        };
        for (String[] c : cases) {
            Phone.install("somintec.som_tracking", c[0]);
            Phone.install("com.android.SOM_PDA", c[1]);
            prefs.setAllowNewerVersions(Boolean.parseBoolean(c[2]));
            InstalacionActivity activity = started(false, null);

            activity.getInformacionAdescargarHasResponse(nothingPending, null);

            // Reads the started intents in order. When a second start is expected, the first is
            // answered with RESULT_OK so that the activity can go on to its next step.
            for (int i = 3; i < c.length; i++) {
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(c[i], started == null ? null : started.getComponent().flattenToShortString());
                if (started != null && i == 3 && c.length > 4) {
                    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
                }
            }
            if (c[c.length - 1] == null) {
                assertEquals(activity.getString(R.string.error_iniciando_som_pda), message());
            }
        }
    }

    @Test
    public void anUpdateListSavesThePdaVersionRuleAndTakesTheFilesInOrder() throws Exception {
        InstalacionActivity activity = started(false, null);

        // The zip is expected to be shown as the current file ahead of the apk, and the apk's
        // entry is expected to save version 310 with newer versions allowed.
        activity.getInformacionAdescargarHasResponse(RespuestaInfoActualizar.fromXml("<resultadoListaInformacionParaDispositivo><ficherosUpdatear>"
                + ApkUtilsTest.fichero("SOM_PDA.apk", "310", true, true) + ApkUtilsTest.fichero("butlleti.zip", "1", false, false)
                + "</ficherosUpdatear></resultadoListaInformacionParaDispositivo>"), null);

        SharedPreferencesManager prefs = new SharedPreferencesManager(activity);
        assertEquals("310", prefs.getPdaVersionRequired());
        assertTrue(prefs.getAllowNewerVersions());
        assertEquals(activity.getString(R.string.fichero_actual) + " butlleti.zip",
                ((TextView) activity.findViewById(R.id.tvCurrentFile)).getText().toString());
        // it has no address to download from
        assertTrue(Phone.until(() -> message().equals(activity.getString(R.string.error_descargando_ficheros))));
    }

    @Test
    public void agentsThatCantBeStoredEvenFromTheBackupZipShowAnError() throws Exception {
        InstalacionActivity activity = started(false, null);
        // Storage is fresh, so there is no database yet. The zip's butlleti.db is plain text, so
        // no AGENT table can be had from it either.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(PathsUtils.rutaArxiuButlletiZip()))) {
            zip.putNextEntry(new ZipEntry("butlleti.db"));
            zip.write("sin tablas".getBytes());
        }

        activity.getInformacionAdescargarHasResponse(RespuestaInfoActualizar.fromXml("<resultadoListaInformacionParaDispositivo><agentes>"
                + "<AgenteUpdatear><dboide>1</dboide></AgenteUpdatear></agentes></resultadoListaInformacionParaDispositivo>"), null);

        assertEquals(activity.getString(R.string.error_update_agentes), message());
    }

    @Test
    public void aNewUpdaterAsksToUpdateItself() throws Exception {
        InstalacionActivity activity = started(false, null);
        FicheroUpdatear updater = FicheroUpdatear.fromXml("<FicheroUpdatear><nombre>AutoUpgrade.apk</nombre><instalable>true</instalable></FicheroUpdatear>");

        // An installable AutoUpgrade.apk that finishes its download leads to a dialog asking to
        // update the updater.
        activity.downloadComplete(updater, Uri.parse("/tmp/som-terminal/SOMINTEC/Temp/AutoUpgrade_2.apk"));

        assertEquals(activity.getString(R.string.se_requiere_actualizar_autoupgrade), message());
    }
}
