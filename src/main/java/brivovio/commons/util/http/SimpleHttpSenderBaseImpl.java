/*
 * Sends a string body over HTTP and returns the response body, leaving only the creation of the
 * connection to subclasses. send first checks that encoding, content type, content and URL are set
 * and lets buildBody prepare the body. It then gets a connection from buildURLConnection, writes
 * getBody when non-empty, and reads the status, headers and response text while logging timings.
 * setRequestHeaders and assignSocketTimeouts apply the configured headers and timeouts to a
 * connection. Subclasses change what is sent by overriding buildBody and getBody.
 */
package brivovio.commons.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import brivovio.commons.util.NameValuePair;

public abstract class SimpleHttpSenderBaseImpl implements SimpleHttpSender {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * URL encoding used by this class. By default UTF-8.
	 */
	protected String urlEncoding = "UTF-8";

	/**
	 * XML content type by default.
	 */
	protected String contentType = "text/xml";

	protected String content;

	/**
	 * The <b>URL</b> to send to.
	 */
  protected URL url;

	protected List<NameValuePair<String, String>> headers;

	/**
	 * -1 means the connection's own timeout is left unchanged; assignSocketTimeouts applies only
	 * values other than -1.
	 */
	protected int connectTimeout = -1;

	protected int readTimeout = -1;


	/**
	 * Creates the default HTTP POST.
	 */
	public SimpleHttpSenderBaseImpl() {
		// Starts empty, so setRequestHeaders can loop over it when no headers were added.
		headers = new ArrayList<NameValuePair<String, String>>(0);
	}

	public SimpleHttpSenderBaseImpl(URL url, String content) {
		this.url = url;
		this.content = content;
		headers = new ArrayList<NameValuePair<String, String>>(0);
	}

	public SimpleHttpSenderBaseImpl(URL url, String content, List<NameValuePair<String, String>> headers) {
		this.url = url;
		this.content = content;
		// A null list is replaced by an empty one; a given list is kept as the same object, and
		// addHeader appends to it.
		this.headers = headers != null ?
				headers :
				new ArrayList<NameValuePair<String, String>>(0);
	}

	public String getHttpMethod() {
		// In this class the method name appears only in log messages.
		return "POST";
	}

	/**
	 * Throws IllegalArgumentException for the first unset field; content must be non-null even
	 * when getBody is overridden, though it may be empty.
	 */
	protected void validate() {
		if (urlEncoding == null) {
			throw new IllegalArgumentException("urlEncoding is null");
		}
		if (contentType == null) {
			throw new IllegalArgumentException("contentType is null");
		}
		if (content == null) {
			throw new IllegalArgumentException("content is null");
		}
		if (url == null) {
			throw new IllegalArgumentException("url is null");
		}
	}

	protected abstract URLConnection buildURLConnection() throws IOException;

	protected void setRequestHeaders(URLConnection urlc) {
		for (NameValuePair<String, String> header : headers) {
			// setRequestProperty replaces any earlier value for the same name, so when the list
			// holds a name twice the later entry wins.
			urlc.setRequestProperty(header.getName(), header.getValue());
			logger.info("set header="+header);
		}
	}

	public String send() throws IOException, UnsupportedEncodingException {
		validate();

		// Runs before the connection is built, so a subclass can derive the body from content and
		// other fields first.
		buildBody();

		String response = null;

		try {
			long elapsedSend = System.currentTimeMillis();

			final URLConnection urlc = buildURLConnection();
			// A null or empty body skips the write, so no output stream is opened.
			if (isContentAvailableToSend()) {
				sendBody(urlc.getOutputStream());
			}

			// The write time covers building the connection and sending the body; the read time
			// covers the status, the headers and the body.
			elapsedSend = System.currentTimeMillis() - elapsedSend;
			long elapsedRead = System.currentTimeMillis();
			// buildURLConnection must return an HttpURLConnection, or this cast throws
			// ClassCastException.
			HttpURLConnection conn = HttpURLConnection.class.cast(urlc);
			// getResponseCode completes the exchange if the request has not been sent yet.
			logger.info("HTTP response code=" + conn.getResponseCode() + " message=" +
					conn.getResponseMessage());
			logger.info("Read HTTP Headers: " + urlc.getHeaderFields());
			// For error statuses HttpURLConnection.getInputStream throws an IOException, which is
			// logged below and rethrown, so callers get no body for a failed request.
			response = readStringFromStream(urlc.getInputStream());
			elapsedRead = System.currentTimeMillis() - elapsedRead;
			logger.info("Sent in " + (elapsedRead + elapsedSend) + " millis: write=" +
					elapsedSend + " read=" + elapsedRead);
		} catch (IOException e) {
			// The logged size is the length of content, which can differ from the body actually
			// sent.
			logger.warn("HTTP " + getHttpMethod() + " error "+e.getClass().getName()+" url=" +
					url + " data(" + (content == null ? "null" : String.valueOf(content.length())) +
					") : " + e.getMessage());
			throw e;
		}

		return response;
	}

	protected void buildBody() throws UnsupportedEncodingException {
	}

	protected void sendBody(OutputStream os) throws IOException {
		try {
			logger.info(getHttpMethod() + "-ing Data (" + getBody().length() + ") to " + url);
			// An encoding name the JVM does not know throws UnsupportedEncodingException here.
			os.write(getBody().getBytes(urlEncoding));
			if (logger.isDebugEnabled()) {
				logger.debug("post completed");
			}
		} finally {
			// The request stream is closed after writing, and also when the write fails.
			IOUtils.closeQuietly(os);
		}

	}

	public String getBody() {
		return getContent();
	}

	protected String readStringFromStream(InputStream is) throws IOException {
		String s = null;

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("about to read stream for response");
			}
			// IOUtils.toString(InputStream) decodes with the platform default charset, not with
			// urlEncoding.
			s = IOUtils.toString(is);
			if (logger.isDebugEnabled()) {
				logger.debug("got raw response=" + s);
			}
			logger.info("Completed reading response size=" + (s == null ? "null" : String.valueOf(s
					.length())));
		} finally {
			IOUtils.closeQuietly(is);
		}

		return s;
	}

	protected void assignSocketTimeouts(URLConnection urlc) {
		if (getConnectTimeout() != -1) {
			urlc.setConnectTimeout(getConnectTimeout());
			if (logger.isDebugEnabled()) {
				logger.debug("set socketConnectTimeout=" + getConnectTimeout());
			}
		}
		if (getReadTimeout() != -1) {
			urlc.setReadTimeout(getReadTimeout());
			if (logger.isDebugEnabled()) {
				logger.debug("set socketReadTimeout=" + getReadTimeout());
			}
		}
	}

	protected String urlEncode(String url) throws UnsupportedEncodingException {
		// Always uses UTF-8, whatever urlEncoding holds.
		return URLEncoder.encode(url, "UTF-8");
	}

	protected String urlDecode(String url) throws UnsupportedEncodingException {
		return URLDecoder.decode(url, "UTF-8");
	}

	public String getUrlEncoding() {
		return urlEncoding;
	}

	public void setUrlEncoding(String urlEncoding) {
		this.urlEncoding = urlEncoding;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isContentAvailableToSend() {
		// getBody is called twice here and again in sendBody, so an overriding getBody should
		// return the same value each time.
		if (getBody() != null && getBody().length() > 0) {
			return true;
		}
		return false;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public void setHeaders(List<NameValuePair<String, String>> headers) {
		this.headers = headers;
	}

	public List<NameValuePair<String, String>> getHeaders() {
		return headers;
	}

	public void addHeader(NameValuePair<String, String> header) {
		// Recreates the list when setHeaders(null) left it empty of any list.
		if (headers == null) {
			headers = new ArrayList<NameValuePair<String, String>>();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("addHeader() " + header);
		}
		headers.add(header);
	}

	public void addHeader(String name, String value) {
		addHeader(new NameValuePair<String, String>(name, value));
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}


}
