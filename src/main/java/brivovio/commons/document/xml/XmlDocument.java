/*
 * Every instance starts with content type text/xml, set in its constructor.
 */
package brivovio.commons.document.xml;

import brivovio.commons.document.DocumentImpl;

public class XmlDocument extends DocumentImpl
{

	public XmlDocument()
	{
		setContentType("text/xml");
	}

}
