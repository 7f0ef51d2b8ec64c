/*
 * Feeds small inline answers of the two web service calls to RespuestaInfoActualizar.fromXml and
 * RespuestaSetActualizacion.fromXml and checks the fields they fill, including how unknown, empty
 * and missing elements are read.
 */
package com.software.SOM.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.software.SOM.autoupgrade.domain.Agente;
import com.software.SOM.autoupgrade.domain.FicheroUpdatear;
import com.software.SOM.autoupgrade.ws.responses.RespuestaInfoActualizar;
import com.software.SOM.autoupgrade.ws.responses.RespuestaSetActualizacion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParsingTest {

    @Test
    public void theUpdateListSkipsUnknownElementsAndMissingFlagsAreFalse() throws Exception {
        // The unknown otro, extra and nuevo elements, nested or empty, sit among known ones and
        // must be passed over without disturbing the fields that follow them.
        RespuestaInfoActualizar info = RespuestaInfoActualizar.fromXml("<?xml version=\"1.0\"?>\n"
                + "<resultadoListaInformacionParaDispositivo>\n <otro><a>1</a></otro>\n"
                + " <agentes><AgenteUpdatear><dboide>1</dboide><extra><x>2</x></extra><codigo>101</codigo>"
                + "<esAgenteAzul>TRUE</esAgenteAzul></AgenteUpdatear></agentes>\n"
                + " <ficherosUpdatear><FicheroUpdatear><id>3</id><nuevo/><nombre>SOM_PDA.apk</nombre><numeroVersion>310</numeroVersion>"
                + "<rutaInstalacion>/tmp/a</rutaInstalacion><instalable>true</instalable></FicheroUpdatear></ficherosUpdatear>\n"
                + " <isError>false</isError>\n</resultadoListaInformacionParaDispositivo>");

        assertFalse(info.isError);
        assertEquals("", info.getErrorMessage());
        assertTrue(info.actualizacionesPendientes());
        Agente agent = info.agentes.get(0);
        // The expected string ends in a space, so referenciaIntegracion, absent from the XML,
        // reads as an empty string; a null would print as "null". esAgenteAzul written TRUE in
        // capitals reads true, while the absent flags read false.
        assertEquals("1 101 true false false ", agent.dboide + " " + agent.codigo + " " + agent.esAgenteAzul + " "
                + agent.esAgenteGrua + " " + agent.esAgenteTicket + " " + agent.referenciaIntegracion);
        FicheroUpdatear file = info.ficherosUpdatear.get(0);
        // rutaInstalacion lands in rutaGuardado, and the absent extraible and
        // permiteVersionesDistintas read false.
        assertEquals("3 SOM_PDA.apk 310 /tmp/a true false false", file.id + " " + file.nombre + " " + file.numeroVersion + " "
                + file.rutaGuardado + " " + file.instalable + " " + file.extraible + " " + file.permiteVersionesDistintas);
    }

    @Test
    public void errorAnswersAndReportAnswersAreRead() throws Exception {
        RespuestaInfoActualizar error = RespuestaInfoActualizar.fromXml("<resultadoListaInformacionParaDispositivo><agentes/>"
                + "<instruccionesPendientes><instruccion>x</instruccion></instruccionesPendientes><isError>true</isError><errorMessage>Sin permiso</errorMessage></resultadoListaInformacionParaDispositivo>");
        assertTrue(error.isError);
        assertEquals("Sin permiso", error.getErrorMessage());
        // With isError set and no files listed, no updates count as pending, even though an
        // instruction is present.
        assertFalse(error.actualizacionesPendientes());

        RespuestaSetActualizacion refused = RespuestaSetActualizacion.fromXml("<resultadoSetFicheroUpdateado><correct>false</correct>"
                + "<otro>x</otro><message>No existe</message></resultadoSetFicheroUpdateado>");
        assertFalse(refused.correct);
        assertEquals("No existe", refused.message);
        // Unlike the flags above, a missing correct element reads true here: an answer holding
        // only an empty message counts as accepted.
        assertTrue(RespuestaSetActualizacion.fromXml("<resultadoSetFicheroUpdateado><message/></resultadoSetFicheroUpdateado>").correct);
    }
}
