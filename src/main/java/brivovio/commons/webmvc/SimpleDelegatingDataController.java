/*
 * Spring multi-action endpoint that turns a request's payload into a response body through a
 * pluggable delegate. dataHandler answers HEAD with at most a gzip hint header. For other methods
 * it pulls text through the DataExtractorFromHttpRequest, may save it through DataCapture, hands
 * it to the DataDelegate, and writeResponse writes the resulting string. Exceptions become an
 * error body from the XmlResponseBuilder instead of propagating. The extractor, delegate and error
 * builder are dereferenced without null checks, so they must be set before requests arrive.
 */
package brivovio.commons.webmvc;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

import brivovio.commons.util.DataCapture;
import brivovio.commons.util.http.LogHttpServletRequestHelper;

/**
 * Simple Spring Controller providing an endpoint for processing passed data.
 */
public class SimpleDelegatingDataController extends MultiActionController implements InitializingBean
{
  public static final String DefaultExceptionDocumentReqAttribName = "document";

	private DataExtractorFromHttpRequest dataExtractor;
	private DataDelegate dataDelegate;

	private boolean acceptGzip = false;
	private String contentType;
	
	private boolean requestLoggingEnabled = false;
	
	private XmlResponseBuilder errorXmlResponseBuilder;
	private DataCapture dataCapture;
	private boolean dataCaptureEnabled = false;
	private boolean sendResponseOnEmptyOutput = true;

  private LogHttpServletRequestHelper requestLogger = new LogHttpServletRequestHelper();

	protected ModelAndView handleHead( HttpServletRequest req, HttpServletResponse response ) throws IOException
  {
	  if (logger.isDebugEnabled())
	    logger.debug("isAcceptGzip="+isAcceptGzip());
	  if (isAcceptGzip())
	  {
	    response.setHeader("Accept-Encoding","gzip");
	    if (logger.isDebugEnabled()) logger.debug("set Accept-Encoding=gzip");
	  }
		return null;
	}

	protected void doLogging( HttpServletRequest req )
	{
	  if (logger.isDebugEnabled()) logger.debug("HTTP method="+req.getMethod());
	  // The detailed request dump happens only when requestLoggingEnabled is set.
	  if (requestLoggingEnabled) requestLogger.logRequest(req);
	}

	/**
	 * Handle inbound POST (or HEAD) operation. visible for testing
	 */
	public ModelAndView dataHandler( HttpServletRequest req, HttpServletResponse response ) throws IOException
  {
		doLogging(req);
		// HEAD returns before extraction, so no body is read or written.
		if ("HEAD".equals(req.getMethod())) return handleHead(req,response);

		// extract data from inbound HTTP request
		String output = null;
		String document = null;
		try
		{
		  document = getDataExtractor().extractData( req );
		  if ( document == null )
		    logger.warn( "No data found in http request" );
		  else
		  {
		    // Capture needs both the flag and a DataCapture bean. A null document is never saved,
		    // but the delegate below still receives it.
		    if ( isDataCaptureEnabled() && this.dataCapture != null )
		    {
		      String id = dataCapture.save(document);
  	      logger.info("data captured in file="+id);
		    }
		  }

		  // (1) delegate handles processing the data and PROBABLY returns an xml str
		  output = getDataDelegate().execute( document, req );
		}
    catch ( Exception ie )
    {
      logger.warn("Problem processing request",ie);
      // On failure the hook runs first, then output is replaced by the error body. The return
      // inside the catch still runs the finally block, so that error body is what gets written.
      handleException(ie, req, document);
      output = buildErrorResponse( ie );
      return null;
    }
		finally
		{
		  // This runs on both the normal and the error path, after output has been assigned.
		  writeResponse( output, response );
		}
		// A null ModelAndView tells Spring MVC that the response was already written here, so no
		// view is rendered.
		return null;
	}
	
	protected ModelAndView writeResponse(String output, HttpServletResponse response)
	throws IOException
	{
	  // Null and empty output are treated the same. With sendResponseOnEmptyOutput off, nothing is
	  // written; otherwise an empty body with headers is sent.
	  if (! StringUtils.hasLength(output))
    {
	    logger.warn("returning null or empty string for data request");
	    if (! isSendResponseOnEmptyOutput()) {
	      return null;
	    }
	    // continue on with empty whitespace response
      output = "";
    }
	  
		response.setContentType( getContentType() );
    // Content-Length counts bytes in the response's encoding, not characters. For example, "é" is
    // 1 char but 2 bytes in UTF-8, so output.length() would undercount.
    int contentLength = output.getBytes( response.getCharacterEncoding() ).length;
    response.setContentLength( contentLength );
		logger.info( "returning contentType="+ getContentType() +" contentLength="+contentLength );
		// FileCopyUtils.copy writes the string and then closes the writer.
		FileCopyUtils.copy( output, response.getWriter() );
	  return null;  
	}
	
	/**
	 * Subclass hook to handle thrown but handled exception
	 */
	protected void handleException( Exception e, HttpServletRequest req, String data )
	{
	  // The default hook only logs, so the exception appears twice in the log. The data argument
	  // is null if extraction itself threw.
	  logger.warn("Problem processing request",e);
	}

  protected String buildErrorResponse( Exception e ) {
    // The exception is passed as the builder's object argument, and its String becomes the
    // response body.
    return getErrorXmlResponseBuilder().buildXmlResponse( e );
  }
  
	/**
	 * Whether HEAD requests are answered with an "Accept-Encoding=gzip" header. False is default.
	 * @param acceptGzip
	 */
	public void setAcceptGzip(boolean acceptGzip) {
		this.acceptGzip = acceptGzip;
	}
	public boolean isAcceptGzip() {
		return acceptGzip;
	}
	public void afterPropertiesSet() throws Exception
	{
	  // Only logs the gzip setting; no collaborator is checked at startup.
	  logger.info("isAcceptGzip="+isAcceptGzip());
	}
	
	public void setDataExtractor(DataExtractorFromHttpRequest extractor) {
		this.dataExtractor = extractor;
	}
	public DataExtractorFromHttpRequest getDataExtractor() {
		return dataExtractor;
	}
	
	public void setRequestLoggingEnabled(boolean enableLogging) {
		this.requestLoggingEnabled = enableLogging;
	}

	public boolean isRequestLoggingEnabled() {
		return requestLoggingEnabled;
	}

	public void setDataDelegate(DataDelegate dataDelegate) {
		this.dataDelegate = dataDelegate;
	}
	public DataDelegate getDataDelegate() {
		return dataDelegate;
	}


  public void setContentType(String contentType)
  {
    // i did not override this to check == String.empty since that might legitimately
    // happen and if handled not cause an issue
    this.contentType = contentType;
  }

  /**
   * @return Returns the contentType.
   */
  public String getContentType()
  {
    return contentType;
  }

  public void setErrorXmlResponseBuilder( XmlResponseBuilder errorXmlResponseBuilder ) {
    this.errorXmlResponseBuilder = errorXmlResponseBuilder;
  }

  public XmlResponseBuilder getErrorXmlResponseBuilder() {
    return this.errorXmlResponseBuilder;
  }

  public void setDataCapture(DataCapture dataCapture) {
      this.dataCapture = dataCapture;
  }

    public DataCapture getDataCapture() {
        return dataCapture;
    }

/**
 * @param dataCaptureEnabled The dataCaptureEnabled to set.
 */
  public void setDataCaptureEnabled(boolean dataCaptureEnabled) {
    this.dataCaptureEnabled = dataCaptureEnabled;
  }

/**
 * @return Returns the dataCaptureEnabled.
 */
  public boolean isDataCaptureEnabled() {
    return dataCaptureEnabled;
  }

  /**
   * @param sendResponseOnEmptyOutput sendResponseOnEmptyOutput to set
   */
  public void setSendResponseOnEmptyOutput(boolean sendResponseOnEmptyOutput) {
    this.sendResponseOnEmptyOutput = sendResponseOnEmptyOutput;
  }

  /**
   * @return the sendResponseOnEmptyOutput
   */
  public boolean isSendResponseOnEmptyOutput() {
    return sendResponseOnEmptyOutput;
  }
}
