/*
 * Checks that ApkUtils.comparaFicherosUpdatear keeps, from a web-service file list, only what the
 * phone still lacks. It judges this against packages installed through Phone.install and against
 * empty files placed in SOMINTEC/Dades and SOMINTEC/Historial. It also checks that sorting the
 * kept files gives a fixed order, and that isAppInstalled sees a package the test installed.
 * InstalacionActivityTest reuses the fichero helper to build its answers.
 */
package com.software.SOM.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.software.SOM.autoupgrade.domain.FicheroUpdatear;
import com.software.SOM.autoupgrade.utils.ApkUtils;
import com.software.SOM.autoupgrade.utils.FileUtils;
import com.software.SOM.autoupgrade.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilsTest {

    /** A FicheroUpdatear element as the web service sends it, to be saved in SOMINTEC/Dades. */
    static String fichero(String nombre, String version, boolean instalable, boolean permiteVersionesDistintas) {
        // The install path is fixed to the Dades folder under /tmp/som-terminal, the folder that
        // Phone.freshStorage empties and registers as external storage.
        return "<FicheroUpdatear><nombre>" + nombre + "</nombre><numeroVersion>" + version + "</numeroVersion><rutaInstalacion>"
                + "/tmp/som-terminal/SOMINTEC/Dades</rutaInstalacion><instalable>" + instalable + "</instalable>"
                + "<permiteVersionesDistintas>" + permiteVersionesDistintas + "</permiteVersionesDistintas></FicheroUpdatear>";
    }

    @Test
    public void filesAreQueuedAgainstTheInstalledPackagesAndFilesThenOrdered() throws Exception {
        File storage = Phone.freshStorage(true);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // createNewFile below throws an IOException when the parent folder is missing, so the
        // Dades and Historial folders must exist by now.
        FileUtils.crearDirectorios(activity);
        Phone.install("somintec.som_tracking", "2.04");
        Phone.install("somintec.som_alarm", "1.9");
        Phone.install("com.android.SOM_PDA", "3.0.0");
        for (String present : new String[]{"Dades/presente.zip", "Historial/presente_1.zip", "Dades/GRAVBUT.zip", "Dades/nuevo.zip", "Historial/nuevo_1.zip"}) {
            new File(storage, "SOMINTEC/" + present).createNewFile();
        }
        String[][] files = {
                // name, version, installable, newer versions allowed
                {"SOM_PDA.apk", "310", "true", "false"},
                {"SOM_TRACKING.apk", "204", "true", "false"},
                {"SOM_ALARM.apk", "110", "true", "false"},
                {"SOM_PDA.apk", "2", "true", "true"},
                {"otra.apk", "1", "true", "false"},
                {"SOM_OCR.apk", "1", "true", "false"},
                {"presente.zip", "1", "false", "false"},
                {"GRAVBUT.zip", "1", "false", "false"},
                {"nuevo.zip", "2", "false", "false"},
                {"AutoUpgrade.apk", "11", "true", "false"},
                {"datos.zip", "1", "false", "false"},
        };
        ArrayList<FicheroUpdatear> answer = new ArrayList<>();
        for (String[] file : files) {
            answer.add(FicheroUpdatear.fromXml(fichero(file[0], file[1], Boolean.parseBoolean(file[2]), Boolean.parseBoolean(file[3]))));
        }

        ArrayList<FicheroUpdatear> queued = ApkUtils.comparaFicherosUpdatear(answer, activity, Logger.getInstance());
        Collections.sort(queued);

        List<String> names = new ArrayList<>();
        for (FicheroUpdatear file : queued) {
            names.add(file.nombre + (file.desinstalar ? " uninstalling " : " ") + file.packageDesinstalar);
        }
        // The expected names show the outcomes. SOM_TRACKING at 204 against installed 2.04 is left
        // out, as are otra.apk, presente.zip and GRAVBUT.zip. SOM_ALARM at 110 against 1.9 keeps
        // its package. nuevo.zip at version 2 is kept although Historial holds nuevo_1.zip. Only
        // one of the two SOM_PDA.apk entries remains, marked to uninstall. The trailing space on
        // the zips and SOM_OCR means an empty package name rather than null.
        assertEquals(List.of("AutoUpgrade.apk com.software.SOM.autoupgrade", "nuevo.zip ", "datos.zip ",
                "SOM_ALARM.apk somintec.som_alarm", "SOM_OCR.apk ", "SOM_PDA.apk uninstalling com.android.SOM_PDA"), names);
        // answer.get(1) is SOM_TRACKING.apk, whose package somintec.som_tracking was installed
        // above.
        assertTrue(ApkUtils.isAppInstalled(answer.get(1), activity));
    }
}
