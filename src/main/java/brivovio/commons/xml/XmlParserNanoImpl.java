package brivovio.commons.xml;

import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;

import org.apache.commons.lang.UnhandledException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import brivovio.commons.util.DataCapture;

/**
 * Parsing implemented using the NanoXML library.
 *
 */
public class XmlParserNanoImpl implements XmlParser 
{
	private Log logger = LogFactory.getLog( getClass() );
	private DataCapture capture;

	/**
	 * Visible for unit testing.
	 */
	public Class parsedObjectClass() {
		return XMLElement.class;
	}

	/**
	 * @param xml
	 * @return parsed XMLElement
	 */
	public Object parse( String xml )
	{
		if ( xml == null ) throw new IllegalArgumentException( "unable to parse null document" );
		try
		{
			// A new parser and reader are created for every call, so no parser state is shared
			// between calls.
			IXMLParser p = XMLParserFactory.createDefaultXMLParser();
			// TODO: consider implementing a finer threshold, and in essence telescoping the debug instructions?
			if ( logger.isDebugEnabled() ) logger.debug( "IXMLParser created" );
			
			IXMLReader r = StdXMLReader.stringReader(xml);
			if ( logger.isDebugEnabled() ) logger.debug( "IXMLReader created" );
			
			p.setReader( r );
			if ( logger.isDebugEnabled() ) logger.debug( "IXMLReader set" );
			
			// NanoXML's parse returns Object; the default parser yields an XMLElement.
			return (XMLElement) p.parse();
		}
		catch ( Exception e )
		{
			// Every parse failure is logged, captured, then rethrown unchecked. The log shows
			// whether a DataCapture is configured.
			logger.warn( "xml parsing error "+e.getClass().getName()+" "+e.getMessage() + " xml captured=" + (capture==null?"false":"true"));
			capture(xml);
			throw new UnhandledException(e);
		}

	}


    /**
     * Capture raw xml through the configured DataCapture, or log it at debug level if none is set.
     * @param xml raw xml to be captured
     */
    protected void capture(String xml) {
        // Without a DataCapture, the rejected xml appears only at debug level.
        if (capture == null) {
            if (logger.isDebugEnabled()) logger.debug("invalid xml=" + xml);
            return;
        }
        capture.save(xml);
    }

	public String getRootElementName( Object parsedXml )
	{
		// Any object not produced by parse fails here with a ClassCastException.
		return ((XMLElement)parsedXml).getName();
	}


    /**
     * @param capture The capture to set.
     */
    public void setCapture(DataCapture capture) {
        this.capture = capture;
    }


    /**
     * @return Returns the capture.
     */
    public DataCapture getCapture() {
        return capture;
    }
}
