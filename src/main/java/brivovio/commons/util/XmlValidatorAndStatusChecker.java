/*
 * Decides whether an XML response text counts as a success. It drops anything before the first
 * '<', parses the rest, runs a validity hook, picks the element to test, and compares that
 * element's name and one attribute with configured values. The setters hold the configuration, and
 * the protected steps are the points a subclass can override; here they accept every root and test
 * the root itself. Each failure is logged as a warning and answered with false, not an exception.
 */
package brivovio.commons.util;

import net.n3.nanoxml.IXMLElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

public class XmlValidatorAndStatusChecker
{
  /**
   * Per instance and named after the runtime class, so a subclass logs under its own name.
   */
  protected Log logger = LogFactory.getLog(this.getClass());

  /**
   * Success-check configuration: a blank elementName accepts any parsed root, and a blank
   * attributeName accepts any root with the configured name.
   */
  private String elementName;
  private String attributeName;
  private String attributeValue;

  public boolean isResponseValidAndStatusExpected(String response)
  {
    if (!StringUtils.hasText(response))
    {
      logger.warn("null or no text found; unable to parse XML response");
      return false;
    }

    response = trimLeadingChars(response);

    IXMLElement root = parseXml(response);

    if (root == null)
    {
      logger.warn("null root; unable to parse XML response");

      return false;
    }

    if (!isXmlValid(root))
    {
      logger.warn(new StringBuilder("invalid xml root element name=").append(root.getName()).toString());
      return false;
    }

    // With the default hook this is the root, so elementName must match the document's root
    // element.
    IXMLElement theOne = findElementToTestForSuccess(root);

    if (!isXmlElementAndAttributeASuccessfulValue(theOne))
    {
      logger.warn(new StringBuilder("failed response element=").append(this.getElementName())
          .append(getAttributeInfoForException(theOne))
          .append((theOne == null) ? "" : new StringBuilder("  message=").append(theOne.getContent()).toString())
          .toString());
      return false;
    }

    return true;
  }

  /**
   * Drops any text before the first '<', e.g. "OK <r/>" gives "<r/>"; input without '<' is
   * returned as is.
   */
  protected String trimLeadingChars(String response)
  {
    int idx = response.indexOf("<");
    if (idx >= 0)
    {
      response = response.substring(idx);
    }

    if (logger.isDebugEnabled()) logger.debug(new StringBuilder("response=").append(response != null ? response : "null").toString());
    return response;
  }

  protected IXMLElement parseXml(String response)
  {
    return XmlUtils.parseXML(response);
  }

  protected boolean isXmlValid(IXMLElement root)
  {
    return true;
  }

  protected IXMLElement findElementToTestForSuccess(IXMLElement root)
  {
    return root;
  }

  /**
   * Checks in order: element name ignoring case, then whether the attribute is present, then its
   * whitespace-trimmed value against attributeValue ignoring case. attributeValue must be set
   * whenever attributeName has text, since equalsIgnoreCase is called on it.
   */
  public boolean isXmlElementAndAttributeASuccessfulValue(IXMLElement root)
  {
    if (root == null)
    {
      logger.warn("null root; not a successful status");
      return false;
    }

    if (!StringUtils.hasText(this.getElementName()))
    {
      if (logger.isDebugEnabled()) logger.debug("no element name configured for success check, response IS considered a success status");
      return true;
    }

    if (!root.getName().equalsIgnoreCase(this.getElementName()))
    {
      logger.warn(new StringBuilder("found unexpected element name=").append(root.getName()).append(" instead of name=").append(this.getElementName()).toString());
      return false;
    }

    if (!StringUtils.hasText(this.getAttributeName()))
    {
      if (logger.isDebugEnabled()) logger.debug("no attribute name configured for success check, response IS considered a success status");
      return true;
    }

    // is the response code "success"?

    if (!root.hasAttribute(this.getAttributeName()))
    {
      logger.warn(new StringBuilder("attribute name=").append(this.getAttributeName()).append(" not found").toString());
      return false;
    }

    String status = root.getAttribute(this.getAttributeName(), "");

    if (!this.getAttributeValue().equalsIgnoreCase(StringUtils.trimWhitespace(status)))
    {
      logger.warn(new StringBuilder("failed response expected ").append(0).append(": found ").append(this.getAttributeName()).append("=").append(status).toString());
      return false;
    }

    return true;
  }

  /**
   * Builds the attribute part of the failure message; it is empty when there is no element or no
   * attribute name configured.
   */
  public String getAttributeInfoForException(IXMLElement root)
  {
    return (root == null || !StringUtils.hasText(this.getAttributeName())) ? "" : new StringBuilder(" attribute ").append(this.getAttributeName()).append("=").append(root.getAttribute(this.getAttributeName(), "")).toString();
  }

  /**
   * @param elementName the elementName to set
   */
  public void setElementName(String elementName)
  {
    this.elementName = elementName;
  }

  /**
   * @return the elementName
   */
  public String getElementName()
  {
    return elementName;
  }

  /**
   * @param attributeName the attributeName to set
   */
  public void setAttributeName(String attributeName)
  {
    this.attributeName = attributeName;
  }

  /**
   * @return the attributeName
   */
  public String getAttributeName()
  {
    return attributeName;
  }

  /**
   * @param attributeValue the attributeValue to set
   */
  public void setAttributeValue(String attributeValue)
  {
    this.attributeValue = attributeValue;
  }

  /**
   * @return the attributeValue
   */
  public String getAttributeValue()
  {
    return attributeValue;
  }
}
