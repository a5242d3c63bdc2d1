package brivovio.commons.webmvc;

/**
 * Used to build response values for non-OK responses.
 */
public interface XmlResponseBuilder {

  /**
   * @param objParam Object useful towards constructing descriptive or helpful error response values.
   * @return String representation of the error response
   */
  String buildXmlResponse( Object objParam );
  
}
