/*
 * Runs the whole app once and checks what it leaves behind. Phone.freshStorage gives the storage
 * folder, the web service replacement serves stubs/example on local port 80, and
 * com.android.SOM_PDA is registered at version 300. TerminalLauncher.run then plays the user from
 * four scripted lines. Afterwards the test asserts on the printed log, the SOM_PDA intent, the
 * installed version, the storage files and the downloaded database.
 */
package com.software.SOM.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.software.SOM.autoupgrade.utils.PathsUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStub;

/** The README's start: the whole app against the web service replacement with the example data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HttpServer server;

    /**
     * Stops the server after each test so port 80 is free again; a delay of 0 does not wait for
     * exchanges still open.
     */
    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void readiesTheTerminalAndLaunchesTheApps() throws Exception {
        File storage = Phone.freshStorage(true);
        server = WebServiceStub.start(new File("stubs/example"), 80);
        Phone.install("com.android.SOM_PDA", "300");
        ByteArrayOutputStream screen = new ByteArrayOutputStream();

        // Each line answers one text dialog in turn: 1234 is refused as the password, 9999 is then
        // taken, 0801 answers the institution and 7 the PDA number. This is the order the pattern
        // below expects.
        Intent pda = TerminalLauncher.run(new BufferedReader(new StringReader("1234\n9999\n0801\n7\n")), new PrintStream(screen, true));

        String shown = screen.toString();
        assertEquals("com.android.SOM_PDA/.IniciBBDD", pda.getComponent().flattenToShortString());
        assertTrue(shown, shown.matches("(?s).*contraseña: .*La contraseña no es correcta.*contraseña: .*institución: .*PDA: "
                + ".*butlleti.zip \\| 100%.*SOM_TRACKING.apk \\| 100%.*UNINSTALL_PACKAGE package:com.android.SOM_PDA"
                + ".*VIEW content://com.software.SOM.autoupgrade.provider/.*SOM_PDA_310.apk.*\\[toast\\] Aplicaciones instaladas correctamente"
                + ".*\\[start\\] somintec.som_tracking/.MainActivity.*"));
        assertTrue(new File(PathsUtils.rutaArxiuTerminal()).exists());
        // each file was reported under the device's id
        assertEquals(List.of(), SomWebServiceTest.files("device-1"));
        assertEquals("310", RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.android.SOM_PDA", 0).versionName);
        // The downloaded SOM_PDA 310 package must be gone from the Temp folder once the update is
        // in place.
        assertFalse(new File(storage, "SOMINTEC/Temp/SOM_PDA_310.apk").exists());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(PathsUtils.rutaArxiuButlleti(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor agents = db.rawQuery("select AGENOMCOM from AGENT order by AGEDBOIDE", null)) {
            assertEquals(2, agents.getCount());
            agents.moveToFirst();
            assertEquals("Anna Puig Soler", agents.getString(0));
        }
    }
}
