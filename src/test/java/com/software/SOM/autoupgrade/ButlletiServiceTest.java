/*
 * Checks that ButlletiService.updateAgentes replaces the rows of the AGENT table in butlleti.db
 * with the agents of a web-service answer, and that it fails once the database file is gone. The
 * database is unpacked from the example zip first. rows() reads the table back, ordered by
 * AGEDBOIDE, for comparison.
 */
package com.software.SOM.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.software.SOM.autoupgrade.db.ButlletiService;
import com.software.SOM.autoupgrade.domain.Agente;
import com.software.SOM.autoupgrade.utils.FileUtils;
import com.software.SOM.autoupgrade.utils.PathsUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButlletiServiceTest {

    /**
     * Each row becomes its columns joined by '|' with a trailing bar. A SQL NULL comes back from
     * getString as null and is appended as the text null.
     */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(PathsUtils.rutaArxiuButlleti(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select AGEDBOIDE, AGECODPAS, CODIAGENT, AGEAZUL, AGENOMCOM, AGEGRUA, AGETICKET, "
                     + "ReferenciaIntegracion from AGENT order by AGEDBOIDE", null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(cursor.getString(i)).append('|');
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void theAnswersAgentsReplaceTableAgent() throws Exception {
        File dades = new File(Phone.freshStorage(true), "SOMINTEC/Dades");
        dades.mkdirs();
        Files.copy(new File("stubs/example/butlleti.zip").toPath(), new File(dades, "butlleti.zip").toPath());
        // Unpacking creates the database file that rutaArxiuButlleti names, which the next step
        // opens read-write without asking to create it.
        FileUtils.extraerFichero(PathsUtils.rutaArxiuButlletiZip());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(PathsUtils.rutaArxiuButlleti(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Agent 9 is not in the answer, so its absence from the expected rows shows that the
            // old contents are removed.
            db.execSQL("insert into AGENT (AGEDBOIDE, CODIAGENT) values (?, ?)", new Object[]{"9", "old"});
        }
        ArrayList<Agente> agentes = new ArrayList<>();
        agentes.add(Agente.fromXml("<AgenteUpdatear><dboide>1</dboide><password>1111</password><codigo>101</codigo>"
                + "<nombreCompuesto>Anna Puig</nombreCompuesto><esAgenteAzul>true</esAgenteAzul><esAgenteTicket>true</esAgenteTicket>"
                + "<referenciaIntegracion>INT-101</referenciaIntegracion></AgenteUpdatear>"));
        agentes.add(Agente.fromXml("<AgenteUpdatear><dboide>2</dboide><codigo>102</codigo><esAgenteGrua>true</esAgenteGrua></AgenteUpdatear>"));

        ButlletiService.getInstance().updateAgentes(agentes);

        // The second agent sets only dboide, codigo and esAgenteGrua. Its password and name stay
        // NULL, the flags read 0 except AGEGRUA at 1, and ReferenciaIntegracion is an empty string
        // rather than NULL.
        assertEquals(List.of("1|1111|101|1|Anna Puig|0|1|INT-101|", "2|null|102|0|null|1|0||"), rows());
        new File(PathsUtils.rutaArxiuButlleti()).delete();
        assertThrows(SQLiteException.class, () -> ButlletiService.getInstance().updateAgentes(agentes));
    }
}
