/*
 * Describes a file offered for update, parsed from XML, and orders such files. fromXml reads known
 * child elements with a pull parser and passes them to the private constructor, which turns
 * missing flags into false. compareTo puts names containing "autoup" first and names containing
 * "som_pda" last, and otherwise puts non-instalable files before instalable ones. The uninstall
 * fields are not set by fromXml and keep their defaults unless other code changes them.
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

public class FicheroUpdatear implements Comparable<FicheroUpdatear> {

    public String id;
    public String nombre;
    public String numeroVersion;
    public String rutaDescarga;
    public String rutaGuardado;
    public boolean instalable;
    public boolean extraible;
    public boolean permiteVersionesDistintas;
    /**
     * Never set by the parser: false and the empty package name stay until other code assigns
     * them.
     */
    public boolean desinstalar = false;
    public String packageDesinstalar = "";

    /**
     * rutaGuardado receives the text of the rutaInstalacion element.
     */
    private FicheroUpdatear(String id, String nombre, String numeroVersion, String rutaDescarga, String rutaGuardado, Boolean instalable, Boolean extraible, Boolean permiteVersionesDistintas) {
        this.id = id;
        this.nombre = nombre;
        this.numeroVersion = numeroVersion;
        this.rutaDescarga = rutaDescarga;
        this.rutaGuardado = rutaGuardado;
        this.instalable = instalable != null ? instalable : false;
        this.extraible = extraible != null ? extraible : false;
        this.permiteVersionesDistintas = permiteVersionesDistintas != null ? permiteVersionesDistintas : false;
    }

    public static FicheroUpdatear fromXml(String xml) throws XmlPullParserException, IOException {
        InputStream inputStream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_16));

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(inputStream, null);

        String id = null;
        String nombre = null;
        String numeroVersion = null;
        String rutaDescarga = null;
        String rutaInstalacion = null;
        Boolean instalable = null;
        Boolean extraible = null;
        // This starts at false rather than null, so the flag is false when the element is absent,
        // the same value the constructor's null check would give.
        Boolean permiteVersionesDistintas = false;

        // The loop ends at the first END_TAG from next(), so the helper calls must consume each
        // child's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "id":
                    id = XmlParser.readElement(parser, "id");
                    break;
                case "nombre":
                    nombre = XmlParser.readElement(parser, "nombre");
                    break;
                case "numeroVersion":
                    numeroVersion = XmlParser.readElement(parser, "numeroVersion");
                    break;
                case "rutaDescarga":
                    rutaDescarga = XmlParser.readElement(parser, "rutaDescarga");
                    break;
                case "rutaInstalacion":
                    rutaInstalacion = XmlParser.readElement(parser, "rutaInstalacion");
                    break;
                case "instalable":
                    instalable = Boolean.parseBoolean(XmlParser.readElement(parser, "instalable"));
                    break;
                case "extraible":
                    extraible = Boolean.parseBoolean(XmlParser.readElement(parser, "extraible"));
                    break;
                case "permiteVersionesDistintas":
                    permiteVersionesDistintas = Boolean.parseBoolean(XmlParser.readElement(parser, "permiteVersionesDistintas"));
                    break;
                // The wrapper element is entered so that its children are read; unknown elements
                // are skipped whole.
                case "FicheroUpdatear":
                    break;
                default:
                    XmlParser.skipElement(parser);
                    continue;
            }
        }

        return new FicheroUpdatear(id, nombre, numeroVersion, rutaDescarga, rutaInstalacion, instalable, extraible, permiteVersionesDistintas);
    }

    // compareTo: coloca primero los ficheros de autoupdate, al final los de som_pda,
    // y los instalables detrás de los no instalables
    @Override
    public int compareTo(FicheroUpdatear f) {
        // A name check wins over the instalable flag. nombre must not be null on either side, or
        // toLowerCase throws NullPointerException.
        // Two files under the same rule go on to the instalable flag.
        boolean thisAutoup = this.nombre.toLowerCase().contains("autoup"), fAutoup = f.nombre.toLowerCase().contains("autoup");
        // Names are lower-cased first, so "AUTOUPGRADE.apk" matches "autoup" and "SOM_PDA.apk"
        // matches "som_pda".
        boolean thisPda = this.nombre.toLowerCase().contains("som_pda"), fPda = f.nombre.toLowerCase().contains("som_pda");
        // For example, this named "autoupgrade.apk" and f named "som_pda.apk" give thisAutoup true
        // and fAutoup false, so the result is -1.
        if ((thisAutoup && !fAutoup) || (fPda && !thisPda)) {
            return -1;
        }else if ((fAutoup && !thisAutoup) || (thisPda && !fPda)) {
            return 1;
        }

        // Two non-instalables, like two instalables, are equal.
        if (this.instalable) {
            // An instalable file against a non-instalable one returns 1, which places it later in
            // ascending order.
            if (f.instalable) {
                return 0;
            }else {
                return 1;
            }
        }else {
            // A non-instalable this against an instalable f gives -1, so it sorts earlier.
            return f.instalable ? -1 : 0;
        }
    }
}
