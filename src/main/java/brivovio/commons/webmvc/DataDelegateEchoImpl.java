package brivovio.commons.webmvc;

import javax.servlet.http.HttpServletRequest;

/**
 * DataDelegate implementation which simply returns the data passed to it
 * (from the inbound http request)
 */
public class DataDelegateEchoImpl implements DataDelegate
{
	public String execute( String data, HttpServletRequest servletRequest )
	{
		// Returns the input unchanged, including null when nothing was extracted.
		return data;
	}

}
