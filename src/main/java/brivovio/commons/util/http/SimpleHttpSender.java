/*
 * Declares a configurable HTTP sender. Callers set the target URL, body content, extra headers and
 * optional connect and read timeouts, then call send to get the response body as a string.
 */
package brivovio.commons.util.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import brivovio.commons.util.NameValuePair;

public interface SimpleHttpSender {

  void setUrl(URL url);

	URL getUrl();

  void setContent(String content);

	String getContent();

  /**
   * Sends to the HTTP server.
   * @return the raw response from the HTTP server
   */
	String send() throws IOException, UnsupportedEncodingException;

	List<NameValuePair<String, String>> getHeaders();

	void setHeaders(List<NameValuePair<String, String>> headers);

	void addHeader(NameValuePair<String, String> header);

  String getHttpMethod();

  void setConnectTimeout(int connectTimeout);

	int getConnectTimeout();

  void setReadTimeout(int readTimeout);

	int getReadTimeout();

}
