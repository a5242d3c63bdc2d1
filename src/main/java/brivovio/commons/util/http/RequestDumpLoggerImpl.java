/*
 * Makes dump write the request dump as one info log entry framed by dashed lines, and return the
 * fixed marker "logger" instead of the text.
 */
package brivovio.commons.util.http;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestDumpLoggerImpl extends BaseRequestDump {

	/**
	 * Hides the inherited logger; both are named after the runtime class, so they log to the same
	 * category.
	 */
	private Log logger = LogFactory.getLog(getClass());

	@Override
	protected void preDump(HttpServletRequest request, StringBuffer buf) {
		buf.append("---------------------------------------------------------------");
	}

	@Override
	protected String postDump(HttpServletRequest request, StringBuffer buf) {
		buf.append("---------------------------------------------------------------");
		// The whole dump goes out as a single multi-line log message.
		logger.info(buf);
		return "logger";
	}

}
