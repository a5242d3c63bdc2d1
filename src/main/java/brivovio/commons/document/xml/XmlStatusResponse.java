package brivovio.commons.document.xml;

import net.n3.nanoxml.IXMLElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import brivovio.commons.util.XmlUtils;

public class XmlStatusResponse extends XmlDocument
{

	/**
	 * Defaults to false and is set true only when the status attribute parses to 0.
	 */
	private boolean success;
	private String status;
	private String message;

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public boolean isSuccess()
	{
		return this.success;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}	

	private static Log slogger = LogFactory.getLog(XmlStatusResponse.class);

	/**
	 * construct from xml response containing mandatory "status" attribute and
	 * optional message content
	 * <p>
	 * strips leading non XML characters from response before parsing
	 * <p>
	 * logs <info> on attribute problems but still returns object for
	 * debugging
	 * 
	 * @param response
	 *            xml response
	 * @return XmlStatusResponse, or null when response is null or cannot be
	 *         parsed
	 */
	public static XmlStatusResponse buildXmlStatusResponse(String response)
	{
		if (slogger.isDebugEnabled())
			slogger.debug("buildXmlStatusResponse()");

		// initial ret value -- caller must handle null status
		XmlStatusResponse xmlStatus = null;

		if (response == null)
		{
			slogger.info("xml response=null");
			return xmlStatus;
		}

		// Keep the untouched text so the content still has any prefix cut off below.
		String originalResponse = response;

		// strip leading non xml content in preparation for xml parsing
		int idx = response.indexOf("<");
		// With no '<' at all the text is parsed as is, and a null root gives null.
		if (idx >= 0)
			response = response.substring(idx);

		if (slogger.isDebugEnabled())
			slogger.debug(response);

		IXMLElement root = XmlUtils.parseXML(response);

		if (root == null)
		{
			slogger.info("unable to parse xml response: null or missing root");
			return xmlStatus;
		}

		// the caller must interpret isSuccess()
		xmlStatus = new XmlStatusResponse();
		// Content is the original response, including anything before the first '<'.
		xmlStatus.setContent(originalResponse);
		xmlStatus.setMessage(root.getContent());
		xmlStatus.setStatus(root.getAttribute("status", null));

		// status is mandatory
		if (xmlStatus.getStatus() == null)
		{
			// log as "info" since it can be returned as xmlStatus object
			slogger.info("empty or missing \"status\" attribute: message=" + xmlStatus.getMessage());
			// A missing status still returns an object, with isSuccess() false.
			return xmlStatus;
		}

		// only status='0' is considered success
		// any non-zero value indicates a failure
		try
		{
			// Parsed as decimal, so "00" and "-0" both count as success, while " 0" with a space
			// throws and counts as failure.
			int status = Integer.valueOf(xmlStatus.getStatus());

			if (status == 0)
			{
				xmlStatus.setSuccess(true);
			}
			else
			{
				// log as "info" since it can be returned as xmlStatus object
				slogger.info("\"status\" attribute value is not zero: status=" + xmlStatus.getStatus()
						+ " message=" + xmlStatus.getMessage());
			}
		}
		catch (NumberFormatException nfe)
		{
			// log as "info" since it can be returned as xmlStatus object
			slogger.info("\"status\" attribute value is non numeric: status=" + xmlStatus.getStatus()
					+ " message=" + xmlStatus.getMessage());
		}

		return xmlStatus;
	}

	/**
	 * "valid" here means response xml parsed without error and response status
	 * is zero
	 * <p>
	 * @param o
	 * @return boolean to indicate response "valid"
	 */
	public static boolean isResponseValid(Object o)
	{
		if (o == null)
		{
			slogger.warn("unable to parse xml: null or missing root");
			return false;
		}

		// Whatever o.toString() yields is parsed, so any object that prints its XML works.
		XmlStatusResponse status = buildXmlStatusResponse(o.toString());

		if (status == null || !status.isSuccess())
			return false;

		return true;
	}

}// XmlStatusResponse
