/*
 * Produces and reads XML text with NanoXML: escaping or CDATA-wrapping values, substituting map
 * values into a template, parsing strings or files into element trees, writing trees back to text,
 * and finding elements by dotted path or by name. Parse and write failures are logged and turned
 * into a null result or partial text rather than thrown. Path lookups split the path with
 * CsvHelper on "." and descend through the first child with each name, and reading element text
 * unwraps a leading CDATA section.
 */
package brivovio.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import brivovio.commons.util.helper.CsvHelper;

public class XmlUtils
{
  private static Log logger = LogFactory.getLog(XmlUtils.class);

  /**
   * Null gives ""; anything else is converted with String.valueOf before the checks.
   */
  public static String buildContentWrapInCdataIfNeeded(Object o)
  {
    if (o == null)
    {
      return "";
    }

    String content = String.valueOf(o);

    // Markup characters and quotes force a CDATA wrapper. A bare ampersand does too, but only when
    // the text holds no "&amp;", so text already escaped that way is returned as is.
    if (StringUtils.contains(content, ">") 
        || StringUtils.contains(content, "<")
        || StringUtils.contains(content, "'")
        || StringUtils.contains(content, "\""))
    {
      // an end marker in the content is split over two sections
      return new StringBuilder("<![CDATA[").append(content.replace("]]>", "]]]]><![CDATA[>")).append("]]>").toString();
    }
    else if (!StringUtils.contains(content, "&amp;") && StringUtils.contains(content, "&"))
    {
      // The text holds no '>' in this branch, so no end marker can occur and no splitting is
      // needed.
      return new StringBuilder("<![CDATA[").append(content).append("]]>").toString();
    }
    else
    {
      return content;
    }
  }

  public static String xmlEncode(String str)
  {
    if (str == null)
    {
      return "";
    }

    StringBuffer rval = new StringBuffer(str.length());

    for (int i=0; i<str.length(); i++)
    {
      int c = str.codePointAt(i);
      // a character outside the Basic Multilingual Plane takes two chars and one reference
      i += Character.charCount(c) - 1;

      switch (c)
      {
      case '&':
        rval.append("&amp;");
        break;
      case '"':
        rval.append("&quot;");
        break;
      case '\'':
        rval.append("&apos;");
        break;
      case '>':
        rval.append("&gt;");
        break;
      case '<':
        rval.append("&lt;");
        break;
      // Newline is the only control character kept literally; a carriage return, for example,
      // becomes "&#xd;" through the default branch.
      case '\n':
        rval.append((char) c);
        break;
      default:
        // Control characters other than newline, and everything above ASCII, become hex
        // references, e.g. a tab gives "&#x9;" and 'é' gives "&#xe9;".
        if (c < 32 || c > 126)
        {
          // encode in hex
          rval.append("&#x");
          rval.append(Integer.toString(c, 16));
          rval.append(';');
        } 
        else
        {
          rval.append((char) c);
        }
      }
    }

    return rval.toString();
  }

  /**
   * Works key by key in the map's iteration order; keys are matched literally, not encoded, and
   * each value must be non-null because toString is called on it.
   */
  public static String overlayMapOnTemplate(String xmlTemplate, Map subst)
  {
    StringBuffer xml = new StringBuffer(xmlTemplate);

    for (Iterator i = subst.keySet().iterator(); i.hasNext();)
    {
      Object key = i.next();
      String value = subst.get(key).toString();

      // Only elements whose whole text is exactly the key match; every occurrence is replaced,
      // with the value XML-encoded. Example: {NAME=x&y} turns "<a>NAME</a>" into "<a>x&amp;y</a>".
      String _key = new StringBuilder(">").append(key.toString()).append("<").toString();
      String _value = new StringBuilder(">").append(xmlEncode(value)).append("<").toString();

      // the search goes on after each replacement, so a value equal to its key is not found again
      int idx = 0;
      while ((idx = xml.indexOf(_key, idx)) >= 0)
      {
        xml.replace(idx, idx + _key.length(), _value);
        idx += _value.length();
      }
    }

    return xml.toString();
  }

  /**
   * Returns null if parsing fails.
   */
  public static IXMLElement parseXML(Object xmlDoc)
  {
    // A null argument is parsed as the text "null".
    return parseXML(String.valueOf(xmlDoc));
  }

  /**
   * Returns null if parsing fails.
   */
  public static IXMLElement parseXML(String xmlDoc)
  {
    IXMLElement root = null;

    try 
    {
      IXMLParser p = XMLParserFactory.createDefaultXMLParser();
      IXMLReader r = StdXMLReader.stringReader(xmlDoc);
      p.setReader(r);
      root = (IXMLElement)p.parse();
    } 
    catch (Exception e)
    {
      // Any exception, malformed input included, is logged as a warning and leaves root null.
      logger.warn("Parsing string encountered: ", e);
    }

    return root;
  }

  /**
   * Returns null if parsing fails.
   */
  public static IXMLElement parseXML(File f)
  {
    // f must be non-null: getPath runs before the try block, so a null file throws instead of
    // returning null.
    String fname = f.getPath();
    IXMLElement root = null;

    try 
    {
      IXMLParser p = XMLParserFactory.createDefaultXMLParser();
      IXMLReader r = StdXMLReader.fileReader(fname);
      p.setReader(r);
      root = (IXMLElement)p.parse();
    } 
    catch (Exception e)
    {
      logger.warn("Parsing file encountered: ", e);
    }

    return root;
  }

  public static String toStringAsXml(IXMLElement root)
  {
    StringWriter s = new StringWriter();
    XMLWriter w = new XMLWriter(s);
    try
    {
      // After an IOException the text written up to that point is still returned.
      w.write(root);
    }
    catch (IOException ioe)
    {
      logger.warn("Parsing IXMLElement to String encountered: ", ioe);
    }
    return s.toString();
  }

  /**
   * Strips a leading CDATA wrapper, e.g. "<![CDATA[a<b]]>" gives "a<b". Text after the first end
   * marker is dropped, and text with the prefix but no end marker is returned unchanged.
   */
  public static String getElementContent(IXMLElement elem)
  {
    if (elem == null)
    {
      return null;
    }

    String content = elem.getContent();
    if (logger.isDebugEnabled()) logger.debug(new StringBuilder("content=").append(content).toString());
    String prefix = "<![CDATA[";
    if(content != null && content.startsWith(prefix))
    {
      if (logger.isDebugEnabled()) logger.debug("CDATA found");
      int n = content.indexOf("]]>");
      if (logger.isDebugEnabled()) logger.debug(new StringBuilder("n=").append(n).toString());
      if(n > 0)
      {
        logger.info("unwrapping cdata");
        content = content.substring(prefix.length(), n);
      }
    }

    return content;
  }

  public static String subElementContent(IXMLElement root, String elementName)
  {
    IXMLElement elem = subElement(root, elementName);
    return getElementContent(elem);
  }

  /**
   * Follows a dotted path such as "a.b" from root, taking the first child with each name. A
   * missing step yields a new element named after that step and not attached to the tree, so for a
   * non-null root the result is never null.
   */
  public static IXMLElement subElement(IXMLElement root, String elementName)
  {
    String sep = ".";
    int cnt = CsvHelper.CSVCount(elementName, sep);
    for (int i=0; i<cnt; i++)
    {
      String el = CsvHelper.CSVItem(elementName, i, sep);
      root = root.getFirstChildNamed(el);
      if (root == null)
      {
        return new XMLElement(el);
      }
    }

    return root;
  }

  /**
   * Same walk as subElement, but a missing step gives false; content that is null or only
   * whitespace also counts as none.
   */
  public static boolean elementHasContent(IXMLElement root, String elementName)
  {
    String sep = ".";
    int cnt = CsvHelper.CSVCount(elementName, sep);
    for (int i=0; i<cnt; i++)
    {
      String el = CsvHelper.CSVItem(elementName, i, sep);
      root = root.getFirstChildNamed(el);
      if (root == null)
      {
        return false;
      }
    }

    if (root.getContent() == null || "".equals(root.getContent().trim()))
    {
      return false;
    }
    return true;
  }

  /**
   * True only when each step of the dotted path is found under root.
   */
  public static boolean elementExists(IXMLElement root, String elementName)
  {
    String sep = ".";
    int cnt = CsvHelper.CSVCount(elementName, sep);
    for (int i=0; i<cnt; i++)
    {
      String el = CsvHelper.CSVItem(elementName, i, sep);
      root = root.getFirstChildNamed(el);
      if (root == null)
      {
        return false;
      }
    }

    return true;
  }

  public static IXMLElement findFirstChildElementWithName(IXMLElement e, String name)
  {
    if (logger.isDebugEnabled()) logger.debug(new StringBuilder("called with name=").append(name).toString());
    return _findFirstChildElementWithName(e, name);
  }

  /**
   * Names are matched ignoring case, in this order: e itself, then each direct child, then each
   * child's subtree in turn, depth-first. So at every level a direct child wins over a deeper
   * match in an earlier sibling's subtree; null means nothing matched.
   */
  private static IXMLElement _findFirstChildElementWithName(IXMLElement e, String name)
  {
    if (e == null)
    {
      throw new IllegalArgumentException("Received null IXMLElement argument");
    }

    if (name == null)
    {
      throw new IllegalArgumentException("Received null String argument");
    }

    if (name.equalsIgnoreCase(e.getName()))
    {
      return e;
    }

    for (int i=0; i<e.getChildrenCount(); i++)
    {
      IXMLElement child = e.getChildAtIndex(i);
      if (name.equalsIgnoreCase(child.getName()))
      {
        return child;
      }
    }

    if (logger.isDebugEnabled()) logger.debug(new StringBuilder(String.valueOf(e.getName())).append(" has ").append(e.getChildrenCount()).append(" children to recurse").toString());

    for (int i=0; i<e.getChildrenCount(); i++)
    {
      IXMLElement child = e.getChildAtIndex(i);
      IXMLElement grandChild = _findFirstChildElementWithName(child, name);
      if (grandChild != null && name.equalsIgnoreCase(grandChild.getName()))
      {
        return grandChild;
      }
    }

    return null;
  }
}
