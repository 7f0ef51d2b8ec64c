/*
 * Calls SomWebService against WebServiceStub serving the example folder on port 80. It checks the
 * update list the service parses and the effect of reporting a file as updated. Answer records
 * whatever either callback delivers, and await waits up to ten seconds for it and requires no
 * error. list, files and report wrap the two calls with terminal 7 and institution 0801.
 */
package com.software.SOM.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.software.SOM.autoupgrade.domain.Agente;
import com.software.SOM.autoupgrade.domain.FicheroUpdatear;
import com.software.SOM.autoupgrade.listeners.SomWebServiceEventListener;
import com.software.SOM.autoupgrade.ws.SomWebService;
import com.software.SOM.autoupgrade.ws.responses.RespuestaInfoActualizar;
import com.software.SOM.autoupgrade.ws.responses.RespuestaSetActualizacion;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SomWebServiceTest {
    private HttpServer server;

    /**
     * Either callback sets received, so each call gets its own Answer, and await only knows that
     * some answer came.
     */
    private static class Answer implements SomWebServiceEventListener {
        RespuestaInfoActualizar info;
        RespuestaSetActualizacion set;
        Exception error;
        boolean received;

        public void getInformacionAdescargarHasResponse(RespuestaInfoActualizar respuesta, Exception error) {
            this.info = respuesta;
            this.error = error;
            received = true;
        }

        public void setUpdateHasResponse(RespuestaSetActualizacion respuesta, Exception error) {
            this.set = respuesta;
            this.error = error;
            received = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        Phone.freshStorage(true);
        server = WebServiceStub.start(new File("stubs/example"), 80);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static Answer await(Answer answer) throws InterruptedException {
        assertTrue(Phone.until(() -> answer.received));
        assertNull(answer.error);
        return answer;
    }

    private static RespuestaInfoActualizar list(String device) throws InterruptedException {
        Answer answer = new Answer();
        // The device id is passed in so that tests can ask as different devices; terminal and
        // institution stay fixed.
        new SomWebService().getUpdateInfoForThisInstitution(device, "7", "0801", answer);
        return await(answer).info;
    }

    static List<String> files(String device) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (FicheroUpdatear file : list(device).ficherosUpdatear) {
            names.add(file.nombre);
        }
        return names;
    }

    private static RespuestaSetActualizacion report(String id, String version) throws Exception {
        Answer answer = new Answer();
        // The reported file carries only an id and a version. device-1 matches the id that
        // Phone.freshStorage sets.
        new SomWebService().setFileUpdated("device-1", "7", "0801",
                FicheroUpdatear.fromXml("<FicheroUpdatear><id>" + id + "</id><numeroVersion>" + version + "</numeroVersion></FicheroUpdatear>"), answer);
        return await(answer).set;
    }

    @Test
    public void theUpdateListBringsTheInstitutionsFilesAndAgents() throws Exception {
        RespuestaInfoActualizar info = list("device-1");

        assertFalse(info.isError);
        // The example catalogue gives institution 0801 three files and two agents. The first file
        // is a zip marked extractable and not installable, with its save folder and download URL
        // taken from the catalogue.
        assertEquals(3, info.ficherosUpdatear.size());
        FicheroUpdatear zip = info.ficherosUpdatear.get(0);
        assertEquals("butlleti.zip", zip.nombre);
        assertTrue(zip.extraible && !zip.instalable);
        assertEquals("/tmp/som-terminal/SOMINTEC/Dades", zip.rutaGuardado);
        assertEquals("http://webservice.example/files/butlleti.zip", zip.rutaDescarga);
        assertTrue(info.ficherosUpdatear.get(2).permiteVersionesDistintas);
        Agente agent = info.agentes.get(1);
        assertEquals(2, info.agentes.size());
        assertEquals("102", agent.codigo);
        assertEquals("Jordi Vidal Roca", agent.nombreCompuesto);
        assertTrue(agent.esAgenteGrua && !agent.esAgenteAzul);
    }

    @Test
    public void aReportedFileIsLeftOutForThatDeviceOnly() throws Exception {
        // Reporting file 1 at version 1 drops butlleti.zip from device-1's list, while device-2
        // still gets all three, so the report is kept per device.
        assertTrue(report("1", "1").correct);

        assertEquals(List.of("SOM_TRACKING.apk", "SOM_PDA.apk"), files("device-1"));
        assertEquals(3, files("device-2").size());
        // An id the catalogue does not have comes back as an incorrect answer with a message
        // naming it.
        RespuestaSetActualizacion unknown = report("99", "1");
        assertFalse(unknown.correct);
        assertEquals("Fichero desconocido: 99", unknown.message);
    }
}
