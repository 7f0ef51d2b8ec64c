package com.software.SOM.autoupgrade.ws;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
  private static final String ns = null;

  /**
   * Must be called on a START_TAG. It tracks nesting depth and returns positioned on that
   * element's matching END_TAG. For example, <a><b/></a> goes 1, 2, 1, 0.
   */
  public static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }
    int depth = 1;
    while (depth != 0) {
      switch (parser.next()) {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;
      }
    }
  }

  /**
   * The parser must be on the START_TAG of elementName, and on a simple element it ends on the
   * matching END_TAG.
   */
  public static String readElement(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, ns, elementName);
    String text = readText(parser);
    parser.require(XmlPullParser.END_TAG, ns, elementName);
    return text;
  }

  /**
   * Rebuilds the element's inner markup as a string, dropping attributes and escaping the text
   * again. Scanning stops at the first event named elementName, so a nested element with the same
   * name ends it early.
   */
  public static String readCompositeElement(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, ns, elementName);

    String value = "<" + elementName + ">";
    String name = "";
    int type = parser.next();

    // TEXT events have no name, so the name from the last tag event is kept.
    if(parser.getName() != null) {
      name = parser.getName();
    }

    while(!name.equals(elementName)) {
      if(type == XmlPullParser.TEXT) {
        value += parser.getText().replace("&", "&amp;").replace("<", "&lt;");
      }
      else if(type == XmlPullParser.START_TAG) {
        value += "<" + parser.getName() + ">";
      }
      else if(type == XmlPullParser.END_TAG) {
        value += "</" + parser.getName() + ">";
      }

      type = parser.next();
      if(parser.getName() != null) {
        name = parser.getName();
      }
    }

    value += "</" + elementName + ">";

    return value;
  }

  // Reads the text content of the current element, or an empty string if there is none.
  private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
    String result = "";
    // When there is no text, the parser stays on the event that follows the start tag.
    if (parser.next() == XmlPullParser.TEXT) {
      result = parser.getText();
      parser.nextTag();
    }
    return result;
  }
}
