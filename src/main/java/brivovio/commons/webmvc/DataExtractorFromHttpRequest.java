/*
 * Pulls the text payload out of an inbound HTTP request, either from one named request parameter
 * or from the raw body. extractData picks the source from the method and the Content-Type header,
 * then logs the result in more or less detail depending on the log level. getDataFromStream undoes
 * gzip encoding when the header asks for it and recognition is enabled. The three settable fields
 * are read on every call, so changing them affects later requests.
 */
package brivovio.commons.webmvc;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.UnhandledException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

import brivovio.commons.util.StringUtility;

/**
 * Helper to pull String data from HTTP requests, most often to be subsequently parsed
 * as xml, json or other text.
 *
 */
public class DataExtractorFromHttpRequest
{
  public static final String Content_Type = "Content-Type";
  public static final String TextXml = "text/xml";
    
	private int snippetSize = StringUtility.DefaultSnippetLength;
	/**
	 * Defaults to "XML" and is only read on the parameter path of extractData.
	 */
	private String requestParamName = "XML";
	private boolean recognizeGzipEncoding = true;
	protected transient Log logger = LogFactory.getLog( getClass() );
	
	public String extractData( HttpServletRequest request )
  {
    if (logger.isDebugEnabled()) logger.debug("method="+request.getMethod());
    
    // first figure out if this request is invoked for POST or GET operation?
    String contentType = request.getHeader(Content_Type);
    String content = null;
    
    logger.info(Content_Type+"="+valueOrNullText(contentType));
    
    // GET and form posts carry the payload as a parameter rather than a body. The Content-Type
    // test is a whole-string, case-insensitive match, so "application/x-www-form-urlencoded;
    // charset=UTF-8" takes the stream branch.
    if ( "GET".equals( request.getMethod() ) ||
         "application/x-www-form-urlencoded".equalsIgnoreCase( contentType )
       )
      content = getDataFromParameter( request, getRequestParamName() );
    else
      content = getDataFromStream( request );
      
  	// At debug level the whole payload is logged. Otherwise only its length and a snippet sized by
  	// snippetSize are logged, which keeps large bodies out of info logs.
  	if ( content == null )
  	  logger.warn( "found null content/data" );
  	else if ( logger.isDebugEnabled() )
  	  logger.debug( "content=" + content );
 	  else
 	    logger.info( "content length=" + content.length() + " snippet=" + getSnippet( content ) );
 		return content;
	}

	protected String getDataFromStream(HttpServletRequest request)
	{
	  if ( logger.isDebugEnabled() ) logger.debug("reading string from input stream");
	  int contentLength = request.getContentLength();
	  logger.info("contentLength="+contentLength);
	  
	  InputStream is = null;
		try
		{
		  // examine HTTP Header information, especially looking to see if request is gzip encoded
		  String contentEncoding = request.getHeader("Content-Encoding");

      if ( logger.isDebugEnabled() ) logger.debug("Content-Encoding="+contentEncoding);
      
      is = request.getInputStream();
      // This is a substring match, so a value like "x-gzip" also triggers decompression. With
      // recognition turned off, the still-compressed bytes are read as text.
      if ( (contentEncoding != null) &&
           (contentEncoding.indexOf("gzip") != -1) )
      {
        if ( recognizeGzipEncoding ) {
          logger.debug( "found gzip Content-Encoding" );
          is = new GZIPInputStream(is);
          if ( logger.isDebugEnabled() ) logger.debug("got GZIPInputStream");
        }
        else
          logger.warn( "Possible configuration error: HTTP Request denotes gzip encoding but gzip explicitly disabled here" );
      }

	    // Reads the whole, possibly decompressed, body into a String using the platform default
	    // charset. Any IOException, including a bad gzip header raised while wrapping, is rethrown
	    // unchecked, and the finally block closes whichever stream is outermost.
	    return IOUtils.toString(is);
  	} catch ( IOException ioe ) {
  	  throw new UnhandledException( ioe );
  	} finally {
  	  IOUtils.closeQuietly(is);
  	}
    
	}

  protected String getDataFromParameter(HttpServletRequest request, String paramName) {
    String content;
    if(logger.isDebugEnabled())logger.debug("reading string from request parameterName="+paramName);
    content = request.getParameter(paramName);
    // A missing parameter and an empty one both come back as null, so callers see a single "no
    // data" value.
    if(! StringUtils.hasLength(content)) return null;
    if(logger.isDebugEnabled())logger.debug("string retrieved from (" + paramName + ") request parameter");
    return content;
  }

  protected String valueOrNullText(Object o)
  {
    return o == null? "null": o.toString();
  }

  public String getSnippet( String content )
  {
    return StringUtility.getSnippet( content, getSnippetSize() );
  }

  public void setSnippetSize(int snippetSize) {
    this.snippetSize = snippetSize;
  }

  /**
   * @return Returns the snippetSize.
   */
  public int getSnippetSize() {
    return snippetSize;
  }


  public void setRequestParamName(String requestParamName) {
    this.requestParamName = requestParamName;
  }

  /**
   * Return the parameter name on the inbound HTTP request which is
   * expected to contain the payload (if an XmlRequest is not an actual POST
   * body)
   * @return Returns the requestParamName.
   */
  public String getRequestParamName() {
    return requestParamName;
  }

  public void setRecognizeGzipEncoding(boolean recognizeGzipEncoding) {
    this.recognizeGzipEncoding = recognizeGzipEncoding;
  }

  public boolean isRecognizeGzipEncoding() {
    return recognizeGzipEncoding;
  }

}
