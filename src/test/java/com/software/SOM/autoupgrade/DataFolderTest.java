/*
 * Checks three pieces that work on files under SOMINTEC. TerminalUtils must read the terminal
 * file's codes, Logger must append errors to its log, and FileUtils.extraerFichero must refuse a
 * zip entry that would land outside the zip's folder.
 */
package com.software.SOM.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.software.SOM.autoupgrade.utils.FileUtils;
import com.software.SOM.autoupgrade.utils.Logger;
import com.software.SOM.autoupgrade.utils.PathsUtils;
import com.software.SOM.autoupgrade.utils.TerminalUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The terminal file, the error log and the zips under SOMINTEC/Dades. */
@RunWith(RobolectricTestRunner.class)
public class DataFolderTest {
    private File dades;

    @Before
    public void storage() throws Exception {
        // Each test starts from an emptied /tmp/som-terminal with SOMINTEC/Dades already made, so
        // nothing written by an earlier test is read back.
        dades = new File(Phone.freshStorage(true), "SOMINTEC/Dades");
        dades.mkdirs();
    }

    @Test
    public void theTerminalFileGivesItsCodesAndGetsVerdescbutBack() throws Exception {
        FileUtils.sobreEscribeFichero(PathsUtils.rutaArxiuTerminal(),
                "<FIG_TERMINAL><CODINSTIT>0801</CODINSTIT><IDTERMINAL>7</IDTERMINAL><ANYBUT>26</ANYBUT></FIG_TERMINAL>");
        TerminalUtils terminal = new TerminalUtils();

        // The written file has no VERDESCBUT element, and the first check returns an empty string.
        // The second check returning 0 shows that the first one left that value in the file.
        assertEquals("", terminal.compruevaYrecreaArchivoTerminal());

        assertEquals("0801", terminal.getParametre("CODINSTIT"));
        assertEquals("7", terminal.getParametre("IDTERMINAL"));
        assertEquals("26", terminal.getParametre("ANYBUT"));
        assertEquals("0", terminal.compruevaYrecreaArchivoTerminal());
    }

    @Test
    public void errorsAreAppendedToTheLog() throws Exception {
        Logger.getInstance().logError(new IOException("primero"));
        Logger.getInstance().logError(new IllegalStateException("segundo"));

        String log = new String(Files.readAllBytes(new File(PathsUtils.rutaArxiuLogAutoupgrade()).toPath()));
        // (?s) lets .* cross line ends. The pattern wants both entries in call order, each as
        // ERROR ->, some text, MESSAGE -> and the exception's toString ending the line. It also
        // wants a later line naming this test class, as a stack frame would.
        assertTrue(log, log.matches("(?s)ERROR -> .* MESSAGE -> java.io.IOException: primero\n.*"
                + "ERROR -> .* MESSAGE -> java.lang.IllegalStateException: segundo\n.*DataFolderTest.*"));
    }

    @Test
    public void aZipEntryOutsideItsFolderIsRefused() throws Exception {
        File zip = new File(dades, "malo.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry climbs one level from Dades, so it would resolve to SOMINTEC/fuera.txt,
            // the file checked at the end.
            out.putNextEntry(new ZipEntry("../fuera.txt"));
            out.write(1);
        }

        IOException refused = assertThrows(IOException.class, () -> FileUtils.extraerFichero(zip.getPath()));

        assertTrue(refused.getMessage().endsWith("../fuera.txt"));
        assertFalse(new File(dades.getParentFile(), "fuera.txt").exists());
    }
}
