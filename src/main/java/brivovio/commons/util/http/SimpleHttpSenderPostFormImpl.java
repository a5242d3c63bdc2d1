/*
 * Posts form fields as an application/x-www-form-urlencoded body. Callers add name-value pairs,
 * and buildBody joins them into key=value pairs separated by '&', storing the result for getBody
 * to return. The connection setup inherited from the POST sender measures getBody() for
 * Content-Length, so buildBody must run before a connection is built.
 */
package brivovio.commons.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP POST form specific implementation.
 *
 */
public class SimpleHttpSenderPostFormImpl extends SimpleHttpSenderPostImpl {

	/**
	 * A HashMap keeps no iteration order, so field order in the body can differ from the order
	 * fields were added; adding a name again replaces its earlier value.
	 */
	private Map values = new HashMap();
	private String body;

	public SimpleHttpSenderPostFormImpl() {
		super();
		setContentType("application/x-www-form-urlencoded");
	}

	public SimpleHttpSenderPostFormImpl( URL url ) {
		super();
		setContentType("application/x-www-form-urlencoded");
		setUrl( url );
	}

	protected void validate() {
        
		if ( getUrlEncoding() == null )
			throw new IllegalArgumentException("urlEncoding is null");

		if ( getContentType() == null )
			throw new IllegalArgumentException("contentType is null");

		if ( getUrl() == null )
			throw new IllegalArgumentException("url is null");

	}

	public void addAttribute( String name, String value ) {
		values.put( name, value );
	}

	/**
	 * Returns null until buildBody has run.
	 */
	public String getBody() {
		return body;
	}

	protected void buildBody() throws UnsupportedEncodingException {

		StringBuffer buf = new StringBuffer();

		boolean first = true;
		Iterator i = values.keySet().iterator();
		
		while ( i.hasNext() ) {

			// The first flag keeps a separator off the front, so fields a and b give a=…&b=…; with
			// no fields the body is an empty string.
			if ( ! first )
				buf.append( '&' );

			String key = ( String ) i.next();
			String val = ( String ) values.get( key );

			if (logger.isDebugEnabled()) logger.debug( "adding form field=" + key + " value=" + val );

			// Only the value is URL-encoded; the key is appended as given.
			buf.append( key + '=' +  urlEncode( val ) );
			first = false;
		}

		body = buf.toString();
	}

}
