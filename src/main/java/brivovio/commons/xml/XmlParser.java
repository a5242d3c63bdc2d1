package brivovio.commons.xml;

/**
 * Pattern to decouple XML parsing mechanics (parsers typically emit some type of DOM object) from using
 * code. This separation lets us isolate different implementations and resolve/modify implementation choice
 * with configuration instead of code change. This also promotes readability of using code and supports
 * design consistency across projects.
 *
 */
public interface XmlParser
{
	/**
	 * Return parsed XML DOM object
	 * @param xml
	 * @return parsed object
	 */
	Object parse( String xml );

	/**
	 * Expects an object returned by parse of the same implementation; XmlParserNanoImpl casts it
	 * to XMLElement.
	 */
	String getRootElementName( Object parsedXml );
	
}
