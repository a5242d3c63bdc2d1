package brivovio.commons.pesc;

import org.apache.commons.lang.StringEscapeUtils;

import brivovio.commons.webmvc.XmlResponseBuilder;

/**
 * With attribute name "status" and a non-zero value, XmlStatusResponse reads the output as a
 * failure.
 */
public class ErrorXmlResponseBuilder implements XmlResponseBuilder
{

	private String responseElementName;

	private String responseAttributeName;
	
	private String attributeValue;

	private String responseBegin;

	private String responseEnd;

	public String buildXmlResponse(Object o)
	{
		// o must be an Exception. Any other type throws ClassCastException, and null throws
		// NullPointerException on getMessage.
		Exception e = (Exception) o;

		// Only the message is escaped. Begin, end, names and value go in verbatim and must already
		// be valid XML, and unset ones print as "null". For example, element "response", attribute
		// "status", value "1" and message "a<b" give <response status="1">a&lt;b</response>.
		return new StringBuffer(1024)
				.append(getResponseBegin())
				.append("<")
				.append(getResponseElementName())
				.append(" ")
				.append(getResponseAttributeName())
				.append("=\"")
				.append(getAttributeValue())
				.append("\">")
				.append(StringEscapeUtils.escapeXml(e.getMessage()))
				.append("</")
				.append(getResponseElementName())
				.append(">")
				.append(getResponseEnd())
				.toString();
	}

	public void setResponseElementName(String responseElementName)
	{
		this.responseElementName = responseElementName;
	}

	/**
	 * name of element containing the attribute and the error message
	 * 
	 * @return
	 */
	public String getResponseElementName()
	{
		return responseElementName;
	}

	public void setResponseAttributeName(String responseAttributeName)
	{
		this.responseAttributeName = responseAttributeName;
	}

	/**
	 * name of attribute for responseElement
	 * 
	 * @return
	 */
	public String getResponseAttributeName()
	{
		return responseAttributeName;
	}

	public void setAttributeValue(String attributeValue)
	{
		this.attributeValue = attributeValue;
	}

	public String getAttributeValue()
	{
		return attributeValue;
	}

	public void setResponseBegin(String responseBegin)
	{
		this.responseBegin = responseBegin;
	}

	public String getResponseBegin()
	{
		return responseBegin;
	}

	public void setResponseEnd(String responseEnd)
	{
		this.responseEnd = responseEnd;
	}

	public String getResponseEnd()
	{
		return responseEnd;
	}

}
