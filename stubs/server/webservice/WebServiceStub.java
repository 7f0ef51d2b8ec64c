// Stand-in for the SOM web service (DataEntryServices.asmx), which can't be had here: a small
// working replacement on the JDK alone. It serves the two SOAP 1.1 operations the app calls and the
// files themselves, from the catalogue catalogo.xml in the data folder named on the command line:
//   java stubs/server/webservice/WebServiceStub.java stubs/example [port, 80 by default]
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebServiceStub {
    private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    private final File dataFolder;
    private final Element catalogue;
    /** For each device, the files it has reported as "id@version". */
    private final Map<String, Set<String>> reports = new ConcurrentHashMap<>();

    private WebServiceStub(File dataFolder) throws Exception {
        this.dataFolder = dataFolder;
        this.catalogue = parse(Files.readAllBytes(new File(dataFolder, "catalogo.xml").toPath())).getDocumentElement();
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("SOM web service replacement serving " + args[0]);
    }

    public static HttpServer start(File dataFolder, int port) throws Exception {
        WebServiceStub service = new WebServiceStub(dataFolder);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/WS/DataEntryServices.asmx", service::soap);
        server.createContext("/files/", service::file);
        server.start();
        return server;
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(dataFolder, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void soap(HttpExchange exchange) throws IOException {
        try {
            Element operation = firstChild((Element) parse(exchange.getRequestBody().readAllBytes())
                    .getElementsByTagNameNS(ENVELOPE, "Body").item(0));
            Map<String, String> parameters = new HashMap<>();
            for (Node node = operation.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    parameters.put(node.getLocalName(), node.getTextContent());
                }
            }
            String name = operation.getLocalName();
            System.out.println(name + " " + parameters);
            String result;
            if (name.equals("GetListaFicherosAutoUpgrade")) {
                result = listaFicheros(parameters, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/");
            } else if (name.equals("SetFicheroUpdateado")) {
                result = setFicheroUpdateado(parameters);
            } else {
                throw new IllegalArgumentException("Unknown operation " + name);
            }
            send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                    + ENVELOPE + "\"><soap:Body><" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
                    + escape(result) + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                    + ENVELOPE + "\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The institution's agents and the files this device has not reported at their version. */
    private String listaFicheros(Map<String, String> parameters, String downloadRoot) {
        Element institucion = institucion(parameters.get("CodigoInstitucion"));
        if (institucion == null) {
            return "<resultadoListaInformacionParaDispositivo><agentes/><ficherosUpdatear/><isError>true</isError><errorMessage>"
                    + escape("Institución desconocida: " + parameters.get("CodigoInstitucion")) + "</errorMessage></resultadoListaInformacionParaDispositivo>";
        }
        Set<String> reported = reports.getOrDefault(parameters.get("DispositivoId"), Set.of());
        StringBuilder agentes = new StringBuilder();
        StringBuilder ficheros = new StringBuilder();
        for (Node node = institucion.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            if (element.getTagName().equals("agente")) {
                agentes.append("<AgenteUpdatear>").append(children(element)).append("</AgenteUpdatear>");
            } else if (!reported.contains(element.getAttribute("id") + "@" + element.getAttribute("numeroVersion"))) {
                ficheros.append("<FicheroUpdatear>").append(children(element)).append("<rutaDescarga>")
                        .append(escape(downloadRoot + element.getAttribute("nombre"))).append("</rutaDescarga></FicheroUpdatear>");
            }
        }
        return "<resultadoListaInformacionParaDispositivo><agentes>" + agentes + "</agentes><ficherosUpdatear>" + ficheros
                + "</ficherosUpdatear><isError>false</isError><errorMessage></errorMessage></resultadoListaInformacionParaDispositivo>";
    }

    private String setFicheroUpdateado(Map<String, String> parameters) {
        Element institucion = institucion(parameters.get("CodigoInstitucion"));
        NodeList ficheros = institucion == null ? null : institucion.getElementsByTagName("fichero");
        for (int i = 0; ficheros != null && i < ficheros.getLength(); i++) {
            if (((Element) ficheros.item(i)).getAttribute("id").equals(parameters.get("IdFichero"))) {
                reports.computeIfAbsent(parameters.get("DispositivoId"), device -> ConcurrentHashMap.newKeySet())
                        .add(parameters.get("IdFichero") + "@" + parameters.get("VersionFichero"));
                return "<resultadoSetFicheroUpdateado><correct>true</correct><message></message></resultadoSetFicheroUpdateado>";
            }
        }
        return "<resultadoSetFicheroUpdateado><correct>false</correct><message>"
                + escape("Fichero desconocido: " + parameters.get("IdFichero")) + "</message></resultadoSetFicheroUpdateado>";
    }

    private Element institucion(String codigo) {
        NodeList instituciones = catalogue.getElementsByTagName("institucion");
        for (int i = 0; i < instituciones.getLength(); i++) {
            if (((Element) instituciones.item(i)).getAttribute("codigo").equals(codigo)) {
                return (Element) instituciones.item(i);
            }
        }
        return null;
    }

    /** Each attribute of the catalogue element as a child element of the answer. */
    private static String children(Element element) {
        StringBuilder xml = new StringBuilder();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            xml.append('<').append(attribute.getNodeName()).append('>').append(escape(attribute.getNodeValue()))
                    .append("</").append(attribute.getNodeName()).append('>');
        }
        return xml.toString();
    }

    private static Element firstChild(Element element) {
        Node node = element.getFirstChild();
        while (!(node instanceof Element)) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static org.w3c.dom.Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
