package brivovio.commons.jaxb;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Unmarshall xml into jaxb objects.
 * <p>
 * Marshall jaxb objects into xml.
 * <p>
 * Cache JAXBContext per package for multiple uses.
 */
public class JaxbFacade
{
	protected Log logger = LogFactory.getLog(getClass());

	private boolean preferEmptyString = true;

	private boolean preferXmlDeclaration = false;

	private String encoding = "UTF-8";

	/**
	 * Overrides for marshaling. Marshalling is highly configurable. When this
	 * property is null or empty method
	 * {@link #configureDefaultMarshallerProperties(Marshaller)} is called.
	 */
	private Properties marshallProps;

	/**
	 * One context per package name, shared by all threads. Marshallers and unmarshallers are
	 * created fresh for each call.
	 */
	private ConcurrentMap<String, JAXBContext> contexts = new ConcurrentHashMap<String, JAXBContext>();

	/**
	 * Return the cached <code>JAXBContext</code> for a package, creating it on
	 * first use since creating a JAXBContext is expensive.
	 * 
	 * @param pkgName
	 * @return JAXBContext
	 * @throws JAXBException
	 */
	protected JAXBContext buildJAXBContext(String pkgName) throws JAXBException
	{
		JAXBContext ctx = contexts.get(pkgName);
		
		if (ctx != null)
		{
			if (logger.isDebugEnabled())
				logger.debug("returning cached JAXBContext for pkg=" + pkgName);
			return ctx;
		}

		if (logger.isDebugEnabled())
			logger.debug("JAXBContext not cached for pkg=" + pkgName);

		// Two threads that both miss the cache may each build a context. putIfAbsent keeps the
		// first, and the get below returns that one to both.
		contexts.putIfAbsent(pkgName, JAXBContext.newInstance(pkgName));

		if (logger.isDebugEnabled())
			logger.debug("JAXBContext now cached for pkg=" + pkgName);

		return contexts.get(pkgName);
	}

	/**
	 * <code>Marshaller</code> is configured via this builder method.
	 * <p>
	 * If {@link #getMarshallProps()} is non empty, {@link #getMarshallProps()}
	 * is passed to
	 * {@link #configureOverrideMarshallerProperties(javax.xml.bind.Marshaller)}.
	 * <p>
	 * Otherwise, properties are passed to
	 * {@link #configureDefaultMarshallerProperties(javax.xml.bind.Marshaller)}.
	 * <p>
	 * To set a preference for encoding with the default configuration use
	 * {@link #setEncoding(String)}.
	 * <p>
	 * @param pkgName
	 * @return
	 * @throws JAXBException
	 */
	protected Marshaller getMarshaller(String pkgName) throws JAXBException
	{
		// Marshaller is not thread safe, so only the JAXBContext is cached.
		JAXBContext ctx = buildJAXBContext(pkgName);
		Marshaller m = ctx.createMarshaller();

		if (logger.isDebugEnabled())
			logger.debug("got Marshaller");

		// Any non-empty override set replaces all defaults. Formatted output, fragment mode and
		// encoding then apply only if the overrides set them.
		if (getMarshallProps() != null && getMarshallProps().size() > 0)
		{
			configureOverrideMarshallerProperties(m);
		}
		else
		{
			configureDefaultMarshallerProperties(m);
		}

		return m;
	}

	/*
	 * Configure marshaller with default properties: formatted output, fragment
	 * and the configured encoding.
	 * 
	 * @param m @throws PropertyException
	 */
	protected void configureDefaultMarshallerProperties(Marshaller m) throws PropertyException
	{
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// Fragment mode keeps the marshaller from writing an XML declaration.
		m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		m.setProperty(Marshaller.JAXB_ENCODING, getEncoding());
	}

	/**
	 * Add marshaller property override from configuration. Assume full
	 * responsibility for marshaller configuration.
	 * 
	 * @param m
	 * @throws PropertyException
	 */
	protected void configureOverrideMarshallerProperties(Marshaller m) throws PropertyException
	{

		for (String key : marshallProps.stringPropertyNames()) {

			// Values are passed on as stored, and setProperty may throw PropertyException for a
			// name or value type the marshaller rejects.
			m.setProperty(key, marshallProps.get(key));

			if (logger.isDebugEnabled())
				logger.debug("config marshaller: " + key + "=" + marshallProps.get(key));
		}
	}

	/**
	 * <code>Unmarshaller</code> is configured via this builder method.
	 * 
	 * @param pkgName
	 * @return
	 * @throws JAXBException
	 */
	protected Unmarshaller getUnmarshaller(String pkgName) throws JAXBException
	{
		// No caching
		JAXBContext ctx = buildJAXBContext(pkgName);
		Unmarshaller u = ctx.createUnmarshaller();

		if (logger.isDebugEnabled())
			logger.debug("got Unmarshaller");

		return u;
	}

	/**
	 * initialSize only presizes the buffer. A negative size makes StringWriter throw
	 * IllegalArgumentException.
	 */
	public String marshall(Object o, int initialSize) throws Exception
	{
		// w/ capacity
		return marshall(o, new StringWriter(initialSize));
	}

	/**
	 * return jaxb document xml.
	 * <p>
	 * remove xml declaration when present unless a declaration is preferred.
	 * <p>
	 * @param o
	 * @return String
	 * @throws Exception
	 */
	public String marshall(Object o) throws Exception
	{
		return marshall(o, new StringWriter());
	}

	/**
	 * Output is appended to sw, so any text already in it comes back in front of the marshalled
	 * XML.
	 */
	public String marshall(Object o, StringWriter sw) throws Exception
	{
		if (o == null)
		{
			logger.info("unable to marshall null Object");
			// A null object never throws: it returns "" by default, or null when preferEmptyString
			// is false.
			if (isPreferEmptyString())
				return "";
			return null;
		}

		if (logger.isDebugEnabled())
			logger.debug("before marshal");

		// JAXBContext.newInstance needs this package to hold an ObjectFactory or a jaxb.index
		// listing its classes.
		String pkgName = o.getClass().getPackage().getName();
		logger.info(pkgName);
		getMarshaller(pkgName).marshal(o, sw);

		if (logger.isDebugEnabled())
			logger.debug("after marshal");

		sw.flush();

		if (logger.isDebugEnabled())
			logger.debug("after flush");

		if (logger.isDebugEnabled())
			logger.debug(sw.toString());

		String xml = sw.toString();

		if (!isPreferXmlDeclaration())

		{
			// Cuts everything up to and including the first "?>". For example, "<?xml
			// version=\"1.0\"?>\n<a/>" becomes "\n<a/>".
			int i = StringUtils.indexOf(xml, "<?xml ");
			if (i != -1)
			{
				i = StringUtils.indexOf(xml, "?>");
				if (i != -1)
				{
					xml = xml.substring(i + 2);
				}
			}
		}

		return xml;
	}

	public Object unmarshal(String s, String pkgName) throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug("before unmarshal");

		// parse without resolving external entities
		XMLInputFactory xif = XMLInputFactory.newInstance();
		// With external entities off, a DOCTYPE pointing at outside resources is not read. A new
		// factory is made on each call.
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		Object o = getUnmarshaller(pkgName).unmarshal(xif.createXMLStreamReader(new StringReader(s)));

		if (logger.isDebugEnabled())
			logger.debug("after unmarshal");

		return o;
	}


	/**
	 * set true to indicate users prefer an empty String ("") to null when
	 * marshalling a null Object
	 * 
	 * @param preferEmptyString
	 */
	public void setPreferEmptyString(boolean preferEmptyString)
	{
		this.preferEmptyString = preferEmptyString;
	}

	/**
	 * returns true when users prefer an empty String ("") to null as a return
	 * value, false otherwise
	 * 
	 * @return boolean
	 */
	public boolean isPreferEmptyString()
	{
		return preferEmptyString;
	}

	/**
	 * set true to indicate we should return marshalled xml with declaration
	 * intact.
	 * <p>
	 * 
	 * @param preferXmlDeclaration
	 */
	public void setPreferXmlDeclaration(boolean preferXmlDeclaration)
	{
		this.preferXmlDeclaration = preferXmlDeclaration;
	}

	/**
	 * returns true when users prefer the xml declaration kept, false otherwise
	 * <p>
	 * 
	 * @return boolean
	 */
	public boolean isPreferXmlDeclaration()
	{
		return preferXmlDeclaration;
	}

	/**
	 * Configure encoding for <code>Marshaller</code>.
	 * 
	 * @param encoding
	 *            "UTF-8" etc.
	 */
	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * 
	 * @return String marshalling encoding
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * marshall properties to override configureDefaultProperties
	 * 
	 * @param marshallProps
	 */
	public void setMarshallProps(Properties marshallProps)
	{
		this.marshallProps = marshallProps;
	}

	/**
	 * 
	 * @return Collection set-able properties for <code>Marshaller</code>
	 */
	public Properties getMarshallProps()
	{
		return marshallProps;
	}

}
