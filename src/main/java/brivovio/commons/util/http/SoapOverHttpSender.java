package brivovio.commons.util.http;

import brivovio.commons.util.NameValuePair;

/**
 * HTTP SOAP specific sender; the destination service must accept SOAP requests.
 *
 */
public class SoapOverHttpSender extends XmlOverHttpSender {

    /**
     * Expects a SOAP/XML string.
     * 
     * @param xml
     *            XML string
     * @param url
     *            destination url
     * @param soapAction
     *            'SOAPAction' value
     * @throws Exception
     */
    public String buildAndSend( String xml, String url, String soapAction ) throws Exception {
        
        SoapRequest xmlRequest = new SoapRequest();
        xmlRequest.setUrl( url );
        xmlRequest.setXml( xml );
        xmlRequest.setSoapAction( soapAction );
        
        setXmlRequest( xmlRequest );
        return send();
    }

    /**
     * The base checks run first, so a null request fails there rather than on the cast. A request
     * that is not a SoapRequest throws ClassCastException.
     */
    protected void validate() {

        super.validate();

        if (logger.isDebugEnabled())logger.debug( "validate()" );

        if ( ( ( SoapRequest ) getXmlRequest() ).getSoapAction() == null )
            throw new IllegalArgumentException( "soapAction is null" );

        if (logger.isDebugEnabled())logger.debug( "soapRequest is valid" );
    }

    protected void preSend() {
        // Runs after the sender has been given the URL and content, just before it sends.
        getHttpSender().addHeader( buildSoapActionHeader() );
    }

    protected NameValuePair<String, String> buildSoapActionHeader() {

        String action = ( ( SoapRequest ) getXmlRequest() ).getSoapAction();
        // A null action becomes an empty header value. validate rejects null before send reaches
        // this point.
        return new NameValuePair<>( "SOAPAction", ( action != null ) ? action : "" );

    }

}
