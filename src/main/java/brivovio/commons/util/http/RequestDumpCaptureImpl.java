/*
 * Makes dump return the id under which DataCapture stored the dump text.
 */
package brivovio.commons.util.http;

import javax.servlet.http.HttpServletRequest;

public class RequestDumpCaptureImpl extends BaseRequestDump {

	/**
	 * Saves the dump using the {@link brivovio.commons.util.DataCapture}
	 * and returns the id it gives back.
	 *
	 * @param buf
	 * @param request
	 */
	@Override
	protected String postDump(HttpServletRequest request, StringBuffer buf) {
		// dataCapture must be set before dump is called, or this throws NullPointerException.
		return dataCapture.save(buf.toString());
	}

}
