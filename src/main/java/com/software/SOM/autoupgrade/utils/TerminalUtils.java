/*
 * Reads and repairs terminal.xml, whose FIG_TERMINAL root holds one child element per parameter.
 * Every read parses the whole file again through DOM, and every write rebuilds it as text while a
 * terminal.tmp copy exists. compruevaYrecreaArchivoTerminal ties these together: it reads
 * VERDESCBUT and regenerates the file when that element is missing. It then checks the parameter
 * again and appends it with value 0 if it is still not found. All methods log any exception and
 * rethrow it.
 */
package com.software.SOM.autoupgrade.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TerminalUtils {
  private Logger logger;

  public TerminalUtils() { logger = Logger.getInstance(); }

  /**
   * Returns the current VERDESCBUT text, or an empty string when the element was missing and the
   * file had to be regenerated with VERDESCBUT set to 0.
   */
  public String compruevaYrecreaArchivoTerminal() throws Exception {
    try {
      File fileXML = new File(PathsUtils.rutaArxiuTerminal());
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document doc = db.parse(fileXML);
      doc.getDocumentElement().normalize();
      // Only the first FIG_TERMINAL element is used; if there is none, element is null and the
      // next line throws, which the catch logs and rethrows.
      Element element = (Element)doc.getElementsByTagName("FIG_TERMINAL").item(0);

      Element node = (Element)element.getElementsByTagName("VERDESCBUT").item(0);

      String value;
      if (node == null) {
        createTerminal();
        value = "";
      }
      else {
        value = node.getChildNodes().item(0).getNodeValue();
      }

      // This check runs after a possible createTerminal and parses the file from disk again, so it
      // sees the regenerated content.
      if (!existParameter("VERDESCBUT")) {
        createTagAndParametre("VERDESCBUT", "0");
      }

      return  value;
    }
    catch(Exception ex) {
      logger.logError(ex);
      throw ex;
    }
  }

  /**
   * Parses terminal.xml again on every call and returns the text of the first element named nom
   * inside the first FIG_TERMINAL, or an empty string when no such element exists.
   */
  public String getParametre(String nom) throws Exception {
    try {
      File fileXML = new File(PathsUtils.rutaArxiuTerminal());
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document doc = db.parse(fileXML);
      doc.getDocumentElement().normalize();
      Element element=(Element)doc.getElementsByTagName("FIG_TERMINAL").item(0);
      Element node = (Element)element.getElementsByTagName(nom).item(0);
      if (node != null) {
        return node.getChildNodes().item(0).getNodeValue();
      }
      else {
        return "";
      }
    }
    catch(Exception ex) {
      logger.logError(ex);
      throw ex;
    }
  }

  /**
   * True when getParametre finds the element and its text is non-empty; a missing element gives
   * false.
   */
  public boolean  existParameter(String nombre) throws Exception {
    try {
      return getParametre(nombre).length() != 0;
    }
    catch (Exception ex) {
      logger.logError(ex);
      throw ex;
    }
  }

  /**
   * Regenerates terminal.xml with exactly six elements, reusing the five existing values and
   * resetting VERDESCBUT to 0. Any other elements in the old file are dropped.
   */
  public void createTerminal() throws Exception {
    try {
      // These reads must happen while the old file is still in place; a missing element is carried
      // over as an empty tag.
      String CODINSTIT = getParametre("CODINSTIT");
      String IDTERMINAL = getParametre("IDTERMINAL");
      String ANYBUT = getParametre("ANYBUT");
      String CNTBUT = getParametre("CNTBUT");
      String CNTBUTSAN = getParametre("CNTBUTSAN");

      File fxml = new File(PathsUtils.rutaArxiuTerminal());
      File f = new File(PathsUtils.rutaArxiuTerminalTmp());
      // The old file is renamed to terminal.tmp so that a copy survives while the new content is
      // written.
      if (fxml.exists()) {
        fxml.renameTo(f);
        fxml.delete();
      }

      // For example, a CODINSTIT value of 12 is written as <CODINSTIT>12</CODINSTIT>.
      String str = "<FIG_TERMINAL>";
      str += "<CODINSTIT>" + CODINSTIT + "</CODINSTIT>";
      str += "<IDTERMINAL>" + IDTERMINAL + "</IDTERMINAL>";
      str += "<ANYBUT>" + ANYBUT + "</ANYBUT>";
      str += "<CNTBUT>" + CNTBUT + "</CNTBUT>";
      str += "<CNTBUTSAN>" + CNTBUTSAN + "</CNTBUTSAN>";
      str += "<VERDESCBUT>0</VERDESCBUT>";
      str += "</FIG_TERMINAL>";

      FileOutputStream fostreamTerminal = new FileOutputStream(PathsUtils.rutaArxiuTerminal());
      OutputStreamWriter oswTerminal = new OutputStreamWriter(new BufferedOutputStream(fostreamTerminal));
      oswTerminal.write(str);
      oswTerminal.flush();
      oswTerminal.close();
      // The backup is removed only when it is non-empty; an empty or absent terminal.tmp is left
      // on disk.
      if (new File(PathsUtils.rutaArxiuTerminalTmp()).length() > 0) {
        f.delete();
      }
    }
    catch (Exception ex) {
      logger.logError(ex);
      throw ex;
    }
  }

  /**
   * Appends <Tag>Parametre</Tag> just before the closing </FIG_TERMINAL>, treating the file as
   * plain text after copying it to terminal.tmp. For example, Tag VERDESCBUT with Parametre 0
   * turns ...</CNTBUTSAN></FIG_TERMINAL> into
   * ...</CNTBUTSAN><VERDESCBUT>0</VERDESCBUT></FIG_TERMINAL>. Any text after the closing tag is
   * dropped. An existing element with the same name is not checked for, so two calls add two
   * elements.
   */
  public void createTagAndParametre(String Tag, String Parametre) throws Exception {
    try {
      File fxml = new File(PathsUtils.rutaArxiuTerminal());
      File f = new File(PathsUtils.rutaArxiuTerminalTmp());
      FileUtils.copiarFichero(fxml, f);
      String str = FileUtils.leerDeFichero(fxml);
      // If the file has no </FIG_TERMINAL>, indexOf returns -1 and substring throws, which is
      // logged and rethrown.
      String substring = str.substring(0, str.indexOf("</FIG_TERMINAL>"));
      str = substring + "<" + Tag + ">" + Parametre + "</" + Tag + "></FIG_TERMINAL>";
      FileUtils.escribirAFichero(str, fxml);
      if (getParametre(Tag) == null) {
        FileUtils.copiarFichero(f, fxml);
      }
      // The temporary copy is deleted only on success; when an exception is thrown it remains on
      // disk.
      f.delete();
    } catch (Exception ex) {
      logger.logError(ex);
      throw ex;
    }
  }
}
