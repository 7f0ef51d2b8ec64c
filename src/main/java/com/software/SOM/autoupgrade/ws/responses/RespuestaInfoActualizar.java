/*
 * Turns an XML reply listing agents and files to update into a RespuestaInfoActualizar, whose
 * public lists and error flag callers read after parsing. fromXml runs one pull parser over the
 * document and hands it to readAgentes or readFicherosUpdatear when their container tag starts.
 * Each reads up to its container's end tag and returns, so the outer loop carries on at the next
 * sibling. actualizacionesPendientes and getErrorMessage then answer questions about the parsed
 * result.
 */
package com.software.SOM.autoupgrade.ws.responses;

import android.util.Xml;

import com.software.SOM.autoupgrade.domain.Agente;
import com.software.SOM.autoupgrade.domain.FicheroUpdatear;
import com.software.SOM.autoupgrade.ws.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RespuestaInfoActualizar {

    public ArrayList<Agente> agentes;
    public ArrayList<FicheroUpdatear> ficherosUpdatear;
    /**
     * fromXml always sets this to a new empty list.
     */
    private List<String> instruccionesPendientes;
    public boolean isError;
    /**
     * The constructor overwrites this initializer, so the field can hold null; getErrorMessage
     * turns null into an empty string.
     */
    private String errorMessage = "";

    private RespuestaInfoActualizar(ArrayList<Agente> agentes, ArrayList<FicheroUpdatear> ficherosUpdatear,
                                    ArrayList<String> instruccionesPendientes, Boolean isError, String errorMessage) {
        this.agentes = agentes;
        this.ficherosUpdatear = ficherosUpdatear;
        this.instruccionesPendientes = instruccionesPendientes;
        // A null Boolean counts as no error.
        this.isError = isError == null ? false : isError;
        this.errorMessage = errorMessage;
    }

    public static RespuestaInfoActualizar fromXml(String data) throws IOException, XmlPullParserException {
        // Encoding with UTF_16 puts a byte-order mark in front, and the null encoding passed to
        // setInput leaves the parser to work the encoding out from the bytes.
        InputStream in = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_16));
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);

        ArrayList<Agente> agentes = new ArrayList<>();
        ArrayList<FicheroUpdatear> ficherosUpdatear = new ArrayList<>();
        // Stays null when the reply has no errorMessage element.
        String errorMessage= null;
        boolean isErrorXML = false;

        // stop at the first end tag reached at this level
        while (parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            switch (parser.getName()) {
                // The root is entered rather than skipped, so this same loop reads its children
                // and its closing tag ends the loop.
                case "resultadoListaInformacionParaDispositivo":
                    break;
                case "agentes":
                    // Replaces the empty default list, and is called while the parser sits on the
                    // agentes start tag.
                    agentes = readAgentes(parser);
                    break;
                case "ficherosUpdatear":
                    ficherosUpdatear = readFicherosUpdatear(parser);
                    break;
                // Both this tag and isError write the same flag, so the later one wins:
                // downloadStatusUpdateWithError "true" followed by isError "false" gives false.
                // parseBoolean gives true only for "true", ignoring case.
                case "downloadStatusUpdateWithError":
                    isErrorXML = Boolean.parseBoolean(XmlParser.readElement(parser, "downloadStatusUpdateWithError"));
                    break;
                case "errorMessage":
                    errorMessage = XmlParser.readElement(parser, "errorMessage");
                    break;
                case "isError":
                    isErrorXML = Boolean.parseBoolean(XmlParser.readElement(parser, "isError"));
                    break;
                default:
                    // Unknown elements are skipped whole so that their children never reach this
                    // switch.
                    XmlParser.skipElement(parser);
                    break;
            }
        }

        return new RespuestaInfoActualizar(agentes, ficherosUpdatear, new ArrayList<String>(), isErrorXML
                ,errorMessage);
    }

    /**
     * Reads the children of an agentes element and returns at the first end tag it meets, which is
     * agentes' own end tag once each child has been consumed. An empty agentes element gives an
     * empty list, because its end tag comes straight away. Only AgenteUpdatear children are added,
     * each built by Agente.fromXml.
     */
    private static ArrayList<Agente> readAgentes(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        ArrayList<Agente> agentes = new ArrayList<>();

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            switch (tag) {
                case "AgenteUpdatear":
                    agentes.add(Agente.fromXml(
                            XmlParser.readCompositeElement(parser, "AgenteUpdatear")));

                    break;
            }
        }

        return agentes;
    }

    /**
     * Works like readAgentes for a ficherosUpdatear container: each FicheroUpdatear child becomes
     * an entry, and an empty container gives an empty list.
     */
    private static ArrayList<FicheroUpdatear> readFicherosUpdatear(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        ArrayList<FicheroUpdatear> ficherosUpdatear = new ArrayList<>();

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            switch (tag) {
                case "FicheroUpdatear":
                    ficherosUpdatear.add(FicheroUpdatear.fromXml(
                            XmlParser.readCompositeElement(parser, "FicheroUpdatear")));
                    break;
            }
        }

        return ficherosUpdatear;
    }

    /**
     * True when either list has an entry; for example, 0 agents and 2 files gives true. A null
     * list counts as empty.
     */
    public boolean actualizacionesPendientes() {
        return (ficherosUpdatear != null && ficherosUpdatear.size() > 0) ||
                (agentes != null && agentes.size() > 0);
    }

    public String getErrorMessage() {
        return this.errorMessage == null ? "" : this.errorMessage;
    }


}
