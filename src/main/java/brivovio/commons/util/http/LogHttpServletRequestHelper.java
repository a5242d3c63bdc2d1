/*
 * Writes the fields of an HttpServletRequest to the debug log, one log call per field, between two
 * separator lines, in a fixed order with labels right-aligned to the same width. Unlike the
 * request dumps, it neither masks nor truncates anything: headers, parameters, query string and
 * session id are logged as received. Cookies are included only when logCookies is true.
 */
package brivovio.commons.util.http;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogHttpServletRequestHelper {

	/**
	 * Marked transient, so the logger is left out of any serialized form of the helper.
	 */
	protected transient Log logger = LogFactory.getLog(getClass());

	/**
	 * Controls cookie output; false by default.
	 */
	private boolean logCookies;

	/**
	 * Logs incoming request data.
	 * @param request
	 */
	public void logRequest(HttpServletRequest request){

		logger.debug("---------------------------------------------------------------");

		logger.debug("REQUEST URI       =" + request.getRequestURI());
		logger.debug("          authType=" + request.getAuthType());
		logger.debug(" characterEncoding=" + request.getCharacterEncoding());
		logger.debug("     contentLength=" + request.getContentLength());
		logger.debug("       contentType=" + request.getContentType());
		logger.debug("       contextPath=" + request.getContextPath());

		if (logCookies) {
			Cookie[] cookies = request.getCookies();

			// getCookies returns null when the request carries no cookies.
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					logger.debug("            cookie=" + cookies[i].getName() + "=" + cookies[i].getValue());
				}
			}
		}
		// The enumerations are raw types, so each element is cast to String.
		Enumeration hnames = request.getHeaderNames();
		while (hnames.hasMoreElements()) {
			String hname = (String) hnames.nextElement();
			Enumeration hvalues = request.getHeaders(hname);
			while (hvalues.hasMoreElements()) {
				String hvalue = (String) hvalues.nextElement();
				logger.debug("            header=" + hname + "=" + hvalue);
			}
		}
		logger.debug("            method=" + request.getMethod());
		logger.debug("            locale=" + request.getLocale());

		// request parameters
		Enumeration pnames = request.getParameterNames();
		String[] pvalues = null;
		// Each parameter becomes one line with its values joined by ", ", e.g. color=[red,blue]
		// logs "parameter=color=red, blue".
		while (pnames.hasMoreElements()) {
			String pname = (String) pnames.nextElement();
			pvalues = request.getParameterValues(pname);
			StringBuffer result = new StringBuffer(pname);
			result.append('=');

			// For multiple values, the characters like comma among the values can potentially make a deserializable value
			// as un-deserializable, so for now we just put in a comma-space combination.
			//
			for (int i = 0; i < pvalues.length; i++) {
				if (i > 0) {
					result.append(", ");
				}
				result.append(pvalues[i]);
			}

			logger.debug("         parameter=" + result.toString());
		}

		logger.debug("          pathInfo=" + request.getPathInfo());
		logger.debug("          protocol=" + request.getProtocol());
		logger.debug("       queryString=" + request.getQueryString());
		logger.debug("        remoteAddr=" + request.getRemoteAddr());
		logger.debug("        remoteHost=" + request.getRemoteHost());
		logger.debug("        remoteUser=" + request.getRemoteUser());
		logger.debug("requestedSessionId=" + request.getRequestedSessionId());
		logger.debug("            scheme=" + request.getScheme());
		logger.debug("        serverName=" + request.getServerName());
		logger.debug("        serverPort=" + request.getServerPort());
		logger.debug("       servletPath=" + request.getServletPath());
		logger.debug("          isSecure=" + request.isSecure());

		logger.debug("---------------------------------------------------------------");
	}
}
