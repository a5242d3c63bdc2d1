package brivovio.commons.xml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import brivovio.commons.util.security.Base64;

/**
 * Gzip compresses and Base64 encodes xml when conversing between two processes. This utility is built
 * around the use of an Xml Adapter to manage marshaling of the base xml.
 */
public class XmlGzipUtil 
{
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Must be set before encode or decode is called.
	 */
	protected XmlAdapter xmlAdapter;
	
	/**
	 * Utility method to get Object/Bean/Artifact and produce an obfuscated string from xml serialization
	 * of that java artifact.
	 * @param o
	 * @return gzipped, Base64 encoded xml
	 */
	public String encode( Object o )
	{
		String xml = getXmlAdapter().toXml( o ); 
		if (logger.isDebugEnabled() ) logger.debug( "xml="+xml );
		logger.info( "unencoded length="+(xml!=null?xml.length():"null") );
		
		// zip up the Xml and return a string version of the compressed bytes/data
		String encodedXml = Base64.encodeBytes( xml.getBytes(), Base64.GZIP );
		if (logger.isDebugEnabled() ) logger.debug( "gzipped xml="+encodedXml );
		logger.info( "encoded length="+(encodedXml!=null?encodedXml.length():"null") );
		
		return encodedXml;
	}
	
	public Object decode( String gzipXml )
	{
		// step #1: inflate the text
		logger.info( "encoded length="+(gzipXml!=null? gzipXml.length():"null") );
		if (logger.isDebugEnabled() ) logger.debug( "gzipped xml="+gzipXml );
		byte[] bytes = Base64.decode( gzipXml );
		logger.info( "unencoded length="+(bytes!=null? bytes.length:"null") );
		// Uses the platform default charset to match getBytes in encode.
		String xml = new String( bytes );
		if (logger.isDebugEnabled() ) logger.debug( "xml="+xml );
		
		// step #2: unmarshal the xml
		return getXmlAdapter().toObject( xml );
	}


	public void setXmlAdapter(XmlAdapter xmlAdapter) {
		this.xmlAdapter = xmlAdapter;
	}


	public XmlAdapter getXmlAdapter() {
		return xmlAdapter;
	}
	
}
