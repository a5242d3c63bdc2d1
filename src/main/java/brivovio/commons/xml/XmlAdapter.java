package brivovio.commons.xml;

/**
 * Methodology to support marshalling of Java POJOs into XML documents, and back out
 * of such documents into a Java API. Mapping between the two (Java Objects and an XML document)
 * will generally be explicitly stated in an implementing class.
 */
public interface XmlAdapter
{
	/**
	 * XStreamXmlAdapter rejects null input with an IllegalArgumentException.
	 */
	String toXml( Object artifact );
	Object toObject( String xmlDocument );
}
