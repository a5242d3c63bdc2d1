/*
 * Sends the body by POST, but first probes the destination with a HEAD request on a separate
 * connection to decide whether to compress. The server counts as accepting gzip when it answers
 * 200 and its Accept-Encoding header mentions gzip. In that case the POST carries a gzip body with
 * no Content-Length; otherwise it carries a plain body with an explicit Content-Length. This
 * class's own buildURLConnection applies only timeouts and request headers, so send sets
 * Content-Type itself in both branches before writing the body, logging headers and timing, and
 * returning the response as a string.
 */
package brivovio.commons.util.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.StringUtils;

/**
 * First checks if the destination machine supports GZIP. If it does, uses a GZIP encoded message body
 * otherwise just sends it as plain text.
 *
 */
public class SimpleHttpSenderGzipPostImpl extends SimpleHttpSenderPostImpl {

	public String send() throws IOException, UnsupportedEncodingException {
		
		validate();
		// Built before any connection is opened, so getBody() is ready for the Content-Length
		// count in the plain branch.
		buildBody();

		String response = null;

			try {

				// Timing starts before the probe, so the HEAD round trip is counted in the write
				// figure.
				long elapsedSend = System.currentTimeMillis();

				// The probe connection is used only for its HEAD response. A fresh connection
				// follows because an HttpURLConnection that has already received a response cannot
				// be switched to POST and written to.
				boolean gzip = isGZipAccepted( buildURLConnection() );

				// reopen URL,connection because we need tu use POST method
				URLConnection urlc = buildURLConnection();
				urlc.setDoOutput( true );
				urlc.setDoInput( true );

				HttpURLConnection conn = (HttpURLConnection) urlc;
				conn.setRequestMethod( "POST" );

				OutputStream out = null;

				if ( gzip ) {

					conn.setRequestProperty( "Content-Encoding", "gzip" );
					if (logger.isDebugEnabled())logger.debug( "set Content-Encoding=gzip" );

					conn.setRequestProperty( "Content-Type", contentType );
					if (logger.isDebugEnabled())logger.debug( "set Content-Type=" + contentType );

					// The compressed length is not known until the body is written, so this branch
					// sets no Content-Length.
					out = new GZIPOutputStream( urlc.getOutputStream() );
					if (logger.isDebugEnabled())logger.debug( "got GZIPOutputStream" );

				} else {

					urlc.setRequestProperty( "Content-Type", contentType );
					if (logger.isDebugEnabled()) logger.debug( "set Content-Type=" + contentType );

					// The length is counted in bytes of urlEncoding, not characters; for example,
					// a body of one "é" in UTF-8 gives 2.
					String contentLength = String.valueOf( getBody().getBytes( urlEncoding ).length );
					urlc.setRequestProperty( "Content-Length", contentLength );
					if (logger.isDebugEnabled())logger.debug( "set Content-Length=" + contentLength );

					out = urlc.getOutputStream();
					if (logger.isDebugEnabled())logger.debug( "got OutputStream" );

				}
				
				sendBody( out );

				elapsedSend = System.currentTimeMillis() - elapsedSend;
				long elapsedRead = System.currentTimeMillis();

				// Reading the header fields completes the exchange after the body is written, so
				// the headers logged here are the response's.
				logger.info( "HTTP Headers: " + urlc.getHeaderFields() );

				response = readStringFromStream( urlc.getInputStream() );
				
				elapsedRead = System.currentTimeMillis() - elapsedRead;
				// Example: write=120 and read=80 are logged as "Sent in 200 millis".
				logger.info( "Sent in " + ( elapsedRead + elapsedSend ) + " millis: write=" + elapsedSend + " read=" + elapsedRead );

				return response;

			} catch ( IOException e ) {

				// Logs the body's character count, or "null" when no content was set, then
				// rethrows the original exception unchanged.
				logger.warn( "HTTP POST error " + e.getClass().getName()
							+ " url=" + url
							+ " xml(" + ( (content == null) ? "null" : String.valueOf(content.length())) + ") : " + e.getMessage() );
				throw e;

			}

	}

	/**
	 * Unlike the parent's version, this sets no Content-Type, Content-Length or doOutput flag, so
	 * the same setup serves both the HEAD probe and the POST.
	 */
	protected URLConnection buildURLConnection() throws IOException {

    	if (logger.isDebugEnabled()) logger.debug("attempting to get URLConnection");
        URLConnection urlc = url.openConnection();
    	if (logger.isDebugEnabled()) logger.debug("got URLConnection");

        assignSocketTimeouts( urlc );

        setRequestHeaders( urlc );

        return urlc;
	}

	protected boolean isGZipAccepted( URLConnection connection ) throws IOException {

		// The cast throws ClassCastException for a URL whose connection is not HTTP.
		HttpURLConnection conn = ( HttpURLConnection ) connection;
		if (logger.isDebugEnabled())logger.debug( "connection open" );
        conn.setRequestMethod( "HEAD" );

        int code = conn.getResponseCode();
        if (logger.isDebugEnabled())logger.debug( "responseCode=" + code );

		String acceptEncoding = conn.getHeaderField( "Accept-Encoding" );
		if (logger.isDebugEnabled())logger.debug( "acceptEncoding=" + acceptEncoding );

		// containsIgnoreCase returns false for a null header, so a server that omits
		// Accept-Encoding, or answers with anything other than 200, gets an uncompressed body.
		boolean gZipAccepted = ( code == HttpURLConnection.HTTP_OK )
				&& StringUtils.containsIgnoreCase( acceptEncoding, "gzip" );

		logger.info( "gZipAccepted=" + gZipAccepted );

		return gZipAccepted;

	}

}
