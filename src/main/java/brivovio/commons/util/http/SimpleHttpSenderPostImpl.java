/*
 * Opens a POST connection with timeouts, a Content-Type, a Content-Length taken from the built
 * body, and any request headers. It enables both writing the body and reading the response.
 */
package brivovio.commons.util.http;

import java.io.IOException;
import java.net.URLConnection;

/**
 * HTTP POST implementation.
 *
 */
public class SimpleHttpSenderPostImpl extends SimpleHttpSenderBaseImpl {

	protected URLConnection buildURLConnection() throws IOException {

    	if (logger.isDebugEnabled()) logger.debug("attempting to build URLConnection");

        URLConnection urlc = url.openConnection();
        
    	if (logger.isDebugEnabled()) logger.debug("got URLConnection");

        assignSocketTimeouts( urlc );

        urlc.setRequestProperty( "Content-Type", contentType );
        if (logger.isDebugEnabled())logger.debug( "set Content-Type=" + contentType );

        // getBody() must already return the built body here. The header carries its byte length in
        // urlEncoding, which can exceed the character count for non-ASCII text.
        String contentLength = String.valueOf( getBody().getBytes( urlEncoding ).length );
        urlc.setRequestProperty( "Content-Length", contentLength );
        if (logger.isDebugEnabled())logger.debug( "set Content-Length=" + contentLength );

        setRequestHeaders(urlc);

        urlc.setDoOutput( true );
        urlc.setDoInput( true );

        return urlc;
	}

}
