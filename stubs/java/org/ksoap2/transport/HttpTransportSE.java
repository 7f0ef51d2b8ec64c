// Stand-in for ksoap2's HttpTransportSE (no registry here serves ksoap2): a SOAP 1.1 client over
// HTTP with only the members this app calls, written from its callers.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * POSTs the request of the envelope and puts the response element of the answer in bodyIn.
     * A SOAP Fault or an HTTP error status ends in an IOException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(SoapEnvelope.ENV).append("\"><soap:Body><").append(request.getName())
                .append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            xml.append('<').append(name).append(envelope.dotNet ? "" : " xmlns=\"\"").append('>')
                    .append(escape(String.valueOf(request.getProperty(i)))).append("</").append(name).append('>');
        }
        xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            Object body = null;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                parser.nextTag();
                body = ((SoapObject) read(parser)).getProperty("Body");
            } catch (XmlPullParserException | RuntimeException e) {
                if (status == HttpURLConnection.HTTP_OK) {
                    throw e;
                }
            }
            Object response = body instanceof SoapObject && ((SoapObject) body).getPropertyCount() > 0
                    ? ((SoapObject) body).getProperty(0) : null;
            // On a fault this stub throws from call. ksoap2 itself keeps the parsed fault in
            // bodyIn as a SoapFault, an IOException that getResponse throws.
            if (response instanceof SoapObject && "Fault".equals(((SoapObject) response).getName())) {
                throw new IOException("SOAP Fault: " + ((SoapObject) response).getProperty("faultstring"));
            }
            if (status != HttpURLConnection.HTTP_OK || !(response instanceof SoapObject)) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }
            envelope.bodyIn = response;
        } finally {
            connection.disconnect();
        }
    }

    /** Reads the element the parser is on: its text when it has no child elements, else a SoapObject. */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                element.addProperty(name, read(parser));
            }
        }
        // A childless element becomes a plain String here, where ksoap2 gives a SoapPrimitive.
        // Attributes are dropped in this stub, while ksoap2 keeps them.
        return element.getPropertyCount() > 0 ? element : text.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
