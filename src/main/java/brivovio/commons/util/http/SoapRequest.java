/*
 * Adds one mutable SOAP action string to the XML, url and id held by the XmlRequest base class.
 */
package brivovio.commons.util.http;

/**
 * XmlRequest carrying the 'SOAPAction' header value.
 */
public class SoapRequest extends XmlRequest {

	private String soapAction;

	public String getSoapAction() {
		return soapAction;
	}

	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

}
