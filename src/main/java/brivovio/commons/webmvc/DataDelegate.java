package brivovio.commons.webmvc;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementations may receive null data when the request carried no payload.
 */
public interface DataDelegate
{
  /**
   * This interface is what implementations will actually use to
   * perform processing of data from inbound http requests
   * @return response to be written to responseBody
   */
  String execute( String data, HttpServletRequest request ) throws Exception;
}
