/*
 * Builds the GET form of the base sender. It checks that the encoding, content type and URL are
 * set, then opens a connection with timeouts and request headers applied, ready to read a response
 * without writing a body.
 */
package brivovio.commons.util.http;

import java.io.IOException;
import java.net.URLConnection;

/**
 * HTTP GET implementation.
 *
 */
public class SimpleHttpSenderGetImpl extends SimpleHttpSenderBaseImpl {

	public String getHttpMethod() {
        return "GET";
	}

	protected void validate() {
        if ( urlEncoding == null )
            throw new IllegalArgumentException("urlEncoding is null");
        
        if ( contentType == null )
            throw new IllegalArgumentException("contentType is null");

        if ( url == null )
            throw new IllegalArgumentException("url is null");
	}

	protected URLConnection buildURLConnection() throws IOException {

    	if (logger.isDebugEnabled()) logger.debug("attempting to build URLConnection");

        URLConnection urlc = url.openConnection();
        
    	if (logger.isDebugEnabled()) logger.debug("got URLConnection");

        assignSocketTimeouts( urlc );

        setRequestHeaders(urlc);

        // GET sends no request body, so output is turned off; input stays on so the response can
        // be read.
        urlc.setDoOutput( false );
        urlc.setDoInput( true );

        return urlc;
	}

}
