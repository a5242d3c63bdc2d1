/*
 * Sends an XML request over HTTP through a pluggable SimpleHttpSender and returns the raw
 * response. send validates the request, turns its URL string into the url field and saves the XML
 * through the optional capture. Then _send hands the URL and XML to the sender, running the
 * preSend and postSend hooks around the call. When no sender is configured, a POST sender is
 * created on first use and kept for later sends; when a validator is configured, a response it
 * rejects raises ExternalServiceException. Subclasses such as the SOAP sender extend validate and
 * use preSend to add headers.
 */
package brivovio.commons.util.http;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import brivovio.commons.util.DataCapture;
import brivovio.commons.util.StringUtility;
import brivovio.commons.util.XmlValidatorAndStatusChecker;

/**
 * Sends XML over HTTP.
 * 
 */
public class XmlOverHttpSender {

    /**
     * Built from the runtime class, so subclasses log under their own names.
     */
    protected Log logger = LogFactory.getLog( getClass() );

    private XmlRequest xmlRequest;
    private SimpleHttpSender httpSender;
    private DataCapture capture;
    private XmlValidatorAndStatusChecker validatorAndStatusChecker;
    /**
     * Set by send before _send reads it through getUrl; it holds the URL of the latest send.
     */
    protected URL url;

    /**
     * Expects an XmlRequest object.
     */
    public String send() throws Exception {

        // Validation comes first, so buildUrl never receives a null URL string; a malformed one
        // makes new URL throw MalformedURLException.
        validate();
        url = buildUrl();

        // Capture happens before sending, so the XML is saved even if the HTTP call fails.
        capture();

        if (logger.isDebugEnabled())logger.debug( "xml=" + getXmlRequest().getXml() );

        return _send();
    }

    /**
     * Makes an XmlRequest object from given parameters then calls send().
     * 
     * @param xml
     *            XML string
     * @param url
     *            destination url
     * @return The raw HTTP response from the service, converted to String.
     * @throws Exception
     */
    public String buildAndSend( String xml, String url )
            throws Exception {

        XmlRequest xmlRequest = new XmlRequest();
        xmlRequest.setUrl( url );
        xmlRequest.setXml( xml );

        // The new request replaces any earlier request held by this instance.
        setXmlRequest( xmlRequest );
        return send();
    }

    /**
     * If this send has a capture mechanism configured, saves the XML sent.
     */
    protected void capture() {

        // Without a configured capture nothing is saved; otherwise the request id and XML are
        // passed as they are.
        if ( getCapture() != null )
            getCapture().save( getXmlRequest().getId(), getXmlRequest().getXml() );

    }

    protected void validate() {

        if (logger.isDebugEnabled())logger.debug( "validate()" );

        if ( getXmlRequest() == null ) {

            throw new IllegalArgumentException( "xmlRequest is null" );

        }

        if ( getXmlRequest().getXml() == null ) {

            throw new IllegalArgumentException( "xml is null" );

        }

        if ( getXmlRequest().getUrl() == null ) {

            throw new IllegalArgumentException( "url is null" );

        }

        if (logger.isDebugEnabled())logger.debug( "xmlRequest is valid" );
    }

    protected URL getUrl() {
        return url;
    }

    protected URL buildUrl() throws Exception {

        URL url = new URL( getXmlRequest().getUrl() );
        if (logger.isDebugEnabled())logger.debug( "destination url created" );

        return url;
    }

    protected String _send() throws Exception {

        logger.info( "sending to: " + url );

        // The default sender is stored in the field, so later sends reuse it instead of building
        // another.
        if ( getHttpSender() == null ) {

            setHttpSender( buildSimpleHttpSender() );

        }

        getHttpSender().setUrl( getUrl() );
        getHttpSender().setContent( getXmlRequest().getXml() );

        // Runs after the URL and content are set and before sending, so a hook can still change
        // the sender; the SOAP sender adds its SOAPAction header here.
        preSend();
        String response = getHttpSender().send();

        logger.info( "xml posted, raw response " + StringUtility.getSnippet(response) );

        // postSend runs before validation, so it also sees responses that may be rejected next.
        postSend();

        // With no validator configured, any response, including null or empty, is returned
        // unchecked.
        if ( getValidatorAndStatusChecker() != null ) {

            boolean valid = getValidatorAndStatusChecker().isResponseValidAndStatusExpected( response );

            if ( !valid ) {

                throw new ExternalServiceException( "Invalid, null or empty response; please check the log for details" );

            }

        }

        return response;
    }

    // Gives subclasses a chance to add custom code. This may be suitable when
    // you want a custom SimpleHttpSender. Subclasses can implement this method
    // which will inject the dynamic content to the sender.
    protected void preSend() {
    }

    protected void postSend() {
    }

    /**
     * Falls back to a plain POST sender and logs a warning.
     */
    protected SimpleHttpSender buildSimpleHttpSender() {

        SimpleHttpSender httpSender = new SimpleHttpSenderPostImpl();

        logger.warn( "SimpleHttpSender NOT configured, using hard coded default implemntation: "
                     + (httpSender.getClass().getName()) );

        return httpSender;
    }

    public void setXmlRequest( XmlRequest xmlRequest ) {
        this.xmlRequest = xmlRequest;
    }

    public XmlRequest getXmlRequest() {
        return xmlRequest;
    }

    public void setHttpSender( SimpleHttpSender httpSender ) {
        this.httpSender = httpSender;
    }

    public SimpleHttpSender getHttpSender() {
        return httpSender;
    }

    public void setCapture( DataCapture capture ) {
        this.capture = capture;
    }

    public DataCapture getCapture() {
        return capture;
    }

    public void setValidatorAndStatusChecker(
            XmlValidatorAndStatusChecker validatorAndStatusChecker ) {
        this.validatorAndStatusChecker = validatorAndStatusChecker;
    }

    public XmlValidatorAndStatusChecker getValidatorAndStatusChecker() {
        return validatorAndStatusChecker;
    }

}
