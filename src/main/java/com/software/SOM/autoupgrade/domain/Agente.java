/*
 * Builds an agent record from an XML string. fromXml pulls the text of known child elements into
 * locals with a pull parser and turns the three flag elements into booleans. It hands everything
 * to the private constructor, which replaces missing flags with false and a missing integration
 * reference with an empty string. Unknown elements are skipped, and the other string fields stay
 * null when absent.
 */
package com.software.SOM.autoupgrade.domain;

import android.util.Xml;

import com.software.SOM.autoupgrade.ws.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Agente {

    public String dboide;
    public String password;
    public String codigo;
    public String nombreCompuesto;
    public boolean esAgenteAzul;
    public boolean esAgenteGrua;
    public boolean esAgenteTicket;
    public String referenciaIntegracion;

    /**
     * Private, so instances come only from fromXml; the boxed Boolean parameters let an absent
     * element arrive as null and be defaulted here.
     */
    private Agente(String dboide,
                  String password,
                  String codigo,
                  String nombreCompuesto,
                  Boolean esAgenteAzul,
                  Boolean esAgenteGrua,
                  Boolean esAgenteTicket,
                  String referenciaIntegracion) {
        this.dboide = dboide;
        this.password = password;
        this.codigo = codigo;
        this.nombreCompuesto = nombreCompuesto;
        this.esAgenteAzul = (esAgenteAzul != null) ? esAgenteAzul : false;
        this.esAgenteGrua = (esAgenteGrua != null) ? esAgenteGrua : false;
        this.esAgenteTicket = (esAgenteTicket != null) ? esAgenteTicket : false;
        this.referenciaIntegracion = referenciaIntegracion == null ? "" : referenciaIntegracion;
    }

    public static Agente fromXml(String xml) throws XmlPullParserException, IOException {
        // Java's UTF-16 encoder writes a byte-order mark; passing a null encoding to setInput
        // leaves the parser to detect the encoding from the stream.
        InputStream inputStream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_16));

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);

        String dboide = null;
        String password = null;
        String codigo = null;
        String nombreCompuesto = null;
        Boolean esAgenteAzul = null;
        Boolean esAgenteGrua = null;
        Boolean esAgenteTicket = null;
        String referenciaIntegracion = null;

        // The loop stops at the first END_TAG that next() returns, so each readElement and
        // skipElement call must consume that child's own end tag, or the loop would end after the
        // first field.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "dboide":
                    dboide = XmlParser.readElement(parser, "dboide");
                    break;
                case "password":
                    password = XmlParser.readElement(parser, "password");
                    break;
                case "codigo":
                    codigo = XmlParser.readElement(parser, "codigo");
                    break;
                case "esAgenteAzul":
                    // parseBoolean gives true only for the text "true" in any letter case; any
                    // other text, such as "1", gives false.
                    esAgenteAzul = Boolean.parseBoolean(XmlParser.readElement(parser, "esAgenteAzul"));
                    break;
                case "nombreCompuesto":
                    nombreCompuesto = XmlParser.readElement(parser, "nombreCompuesto");
                    break;
                case "esAgenteGrua":
                    esAgenteGrua = Boolean.parseBoolean(XmlParser.readElement(parser, "esAgenteGrua"));
                    break;
                case "esAgenteTicket":
                    esAgenteTicket = Boolean.parseBoolean(XmlParser.readElement(parser, "esAgenteTicket"));
                    break;
                case "referenciaIntegracion":
                    referenciaIntegracion = XmlParser.readElement(parser, "referenciaIntegracion");
                    break;
                // The wrapper element is stepped into, not skipped, so its children are read on
                // the next iterations.
                case "AgenteUpdatear":
                    break;
                default:
                    // An unknown element is skipped with its content, while a repeated known
                    // element is read again and its last value wins.
                    XmlParser.skipElement(parser);
                    continue;
            }
        }

        return new Agente(dboide,
                password,
                codigo,
                nombreCompuesto,
                esAgenteAzul,
                esAgenteGrua,
                esAgenteTicket,
                referenciaIntegracion);
    }
}
