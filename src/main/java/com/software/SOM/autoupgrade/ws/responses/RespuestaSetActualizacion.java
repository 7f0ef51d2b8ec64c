/*
 * Parses the XML reply to a file-update report into a success flag and a message. fromXml walks
 * the document with one pull parser, entering the root resultadoSetFicheroUpdateado element,
 * reading correct and message through XmlParser and skipping any other element, then builds the
 * result from the values it found.
 */
package com.software.SOM.autoupgrade.ws.responses;

import android.util.Xml;

import com.software.SOM.autoupgrade.ws.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RespuestaSetActualizacion {
    public boolean correct;
    public String message;

    public RespuestaSetActualizacion(boolean correct, String message) {
        this.correct = correct;
        this.message = message;
    }

    public static RespuestaSetActualizacion fromXml(String data) throws IOException, XmlPullParserException {
        // The UTF_16 bytes carry a byte-order mark, and the null encoding lets the parser detect
        // it.
        InputStream in = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_16));
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser .setInput(in, null);

        // A reply with no correct element counts as success, and message stays null if it is
        // absent.
        boolean correct = true;
        String message = null;

        // Ends at the first end tag that next() returns, which is the root's closing tag when
        // every child has been consumed.
        while (parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            switch (tag) {
                case "resultadoSetFicheroUpdateado":
                    break;
                case "correct":
                    // Only "true", ignoring case, gives true; "yes" or empty text gives false.
                    correct = Boolean.parseBoolean(XmlParser.readElement(parser, "correct"));
                    break;
                case "message":
                    message = XmlParser.readElement(parser, "message");
                    break;
                default:
                    XmlParser.skipElement(parser);
                    break;
            }
        }

        return new RespuestaSetActualizacion(correct, message);
    }
}
