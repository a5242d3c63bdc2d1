package brivovio.commons.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.CollectionUtils;

import brivovio.commons.util.NameValuePair;
import brivovio.commons.util.helper.ClassLoaderResourceStreamHelper;

/**
 * (Disclaimer: I've read XStream JavaDocs and assume I understand XStream constructs here. While this
 * implementation is successful as-is, minor tweaks or optional settings may be possible here.)
 * Basic implementation of the XmlAdapter interface used to marshall a given XML Document
 * into a Java Object (or visa versa). This implementation is built on the XStream library and is intended
 * primarily as a legacy solution, where new exchange protocols are being throw into an eisting
 * mix without formal xml based schema, dtds, etc. Due to this lack of constraints, one should take
 * care to wire in FULL object models of the source xml sent to the server and tweak bean notions
 *
 */
public class XStreamXmlAdapter implements InitializingBean, XmlAdapter {

  private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * When false, one XStream instance is shared by all calls once afterPropertiesSet has run.
	 */
	private boolean prototype = false;
	/**
	 * Defaults to false, which is strict mapping with a plain XStream instance.
	 */
	private boolean optional;
	private List<XStreamAlias> aliasList;
	private XStream xstream;
	
	
//--------------------------------------------- Actual API
	public Object toObject( String xml ) 
	{
  	if ( logger.isDebugEnabled() ) logger.debug("toObject()");
		// Null is rejected before any XStream instance is obtained.
		if ( xml == null ) throw new IllegalArgumentException("xml to deserialize is null");
  	if ( logger.isDebugEnabled() ) logger.debug("xml.length="+xml.length());
  	// In prototype mode this builds and configures a fresh XStream on every call.
  	Object o = getXStreamInstance().fromXML( xml );
  	if ( logger.isDebugEnabled() ) logger.debug("deserialized object.class="+ o.getClass().getName());
  	if ( logger.isDebugEnabled() ) logger.debug("deserialized object="+xml);
  	return o;
	}


	public String toXml( Object o ) 
	{
  	if ( logger.isDebugEnabled() ) logger.debug("toXml()");
	  
		if ( o == null ) throw new IllegalArgumentException("Object to serialize is null");
  	if ( logger.isDebugEnabled() ) logger.debug("object to serialize class="+ o.getClass().getName() );
		  	
  	if ( logger.isDebugEnabled() ) logger.debug("got XStream facade");
  	  	
  	String xml = getXStreamInstance().toXML( o );
  	if ( logger.isDebugEnabled() ) logger.debug("serialized xml.length="+xml.length());
  	if ( logger.isDebugEnabled() ) logger.debug("serialized xml="+xml);
  	
  	return xml;
	}
	
//--------------------------------------------- Helper Methods Here

	public void afterPropertiesSet() throws Exception
	{
  	if ( logger.isDebugEnabled() ) logger.debug("begin initialization");
  	
  	InputStream is = null;
  	try
  	{
  		is = ClassLoaderResourceStreamHelper.getResourceAsStream( XStream.class, "/META-INF/maven/com.thoughtworks.xstream/xstream/pom.properties" );
  		if ( logger.isDebugEnabled() ) logger.debug("opened stream");
  		Properties p = new Properties();
  		p.load( is );
  		logger.info( "loaded "+p );
  	} catch ( Exception e ) {
  		logger.warn( "unable to retrieve XStream version information");
  	} finally {
  		IOUtils.closeQuietly(is);
  	}
  	
  	
  	logger.info("prototype="+isPrototype());
  	logger.info("optional="+optional);

  	// a shared instance is only built when not in prototype mode
  	if (! isPrototype())
  	  xstream = buildXStreamInstance();
  	
  	if ( logger.isDebugEnabled() ) logger.debug("end initialization");
	}

	/**
	 * Template Method, visible for subclassing/decoration purposes
	 * @return XStream instance configured specific for usage of this class
	 */
	protected XStream buildXStreamInstance()
	{
  	logger.info("optional="+optional);

		XStream xStream = null;
  	if ( ! optional )
  	{
  		xStream = new XStream();
  	}
  	else
  	{
  		// This subclass puts XStreamOptionalFieldMapper in front of the default mapper chain, so
  		// every member lookup passes through it.
  		xStream = new XStream(){
        protected MapperWrapper wrapMapper(MapperWrapper next) {
        	return new XStreamOptionalFieldMapper( next );
        }
    	};
  	}
  	
  	// Aliases and type permissions apply to this new instance only.
  	processAliasList( xStream );
  	configureTypePermissions( xStream );
		return xStream;
	}

	/**
	 * Restricts the types XStream may instantiate to its defaults plus the aliased classes
	 * (and the packages they live in).
	 */
	private void configureTypePermissions( XStream xs )
	{
		// Default security comes first, then each aliased class is allowed along with its package
		// and subpackages. For example, a.b.Foo adds type a.b.Foo and pattern "a.b.**". With no
		// aliases, only the defaults apply.
		XStream.setupDefaultSecurity( xs );
		if ( CollectionUtils.isEmpty( getAliasList() ) )
			return;
		List<Class> types = new ArrayList<Class>();
		List<String> packages = new ArrayList<String>();
		for ( XStreamAlias alias : getAliasList() )
		{
			Class clazz = alias.getClazz();
			types.add( clazz );
			int idx = clazz.getName().lastIndexOf( '.' );
			// A class in the default package has no '.', so only that exact type is allowed.
			if ( idx > 0 )
				packages.add( clazz.getName().substring( 0, idx ) + ".**" );
		}
		xs.allowTypes( types.toArray( new Class[types.size()] ) );
		if ( ! packages.isEmpty() )
			xs.allowTypesByWildcard( packages.toArray( new String[packages.size()] ) );
	}
	
	
	/**
	 * Helper to abstract whether to get the shared or a freshly built instance of XStream.
	 * @return XStream instance to use
	 */
	protected XStream getXStreamInstance()
	{
  	// Returns the instance built in afterPropertiesSet, which is null until that method has run.
  	if (! isPrototype())
  		return xstream;
  	else
  		return  buildXStreamInstance();
	}
	
	/**
	 * Template Method, visible for subclassing/decoration purposes
	 * @return XStream instance configured specific for usage of this class
	 */
	protected XStream processAliasList( XStream xs )
	{
		if ( CollectionUtils.isEmpty( getAliasList() ) )
			return xs;
		
		for ( XStreamAlias alias : getAliasList() )
		{
  		// Each alias needs a class and a non-null field list. XStreamAlias.afterPropertiesSet
  		// supplies an empty list when none was set.
  		logger.info( "found alias "+alias.getAlias()+"="+alias.getClazz().getName() );
      xs.alias( alias.getAlias(), alias.getClazz() );
			// The value is the XML element name and the name is the Java field.
			for ( NameValuePair<String, String> nvp : alias.getFieldAlias() )
	  		xs.aliasField( nvp.getValue(), alias.getClazz(), nvp.getName() );
		}
		
		return xs;
	}
		
	/**
	 * Indicate whether processing should err on the side of ignoring non-matching xml content, or should
	 * throw Exceptions if deserialization mapping is missed as a result.
	 * @param lenient the default is on strict interpretation (default param value of false) of xml.
	 */
	public void setOptional(boolean lenient) {
		this.optional = lenient;
	}
	public boolean isOptional() {
		return optional;
	}
	
	/**
	 * Aliases have this tricky limit - they are just straight mapping a tag name to a Java CLass. Fields have this
	 * limit (for now) that all fields carry down the complete heirarchy all the way from java.lang.Object.
	 * @param aliasList Force inject a list of alias to this instance.  
	 */
	public void setAliasList(List<XStreamAlias> aliasList) {
		this.aliasList = aliasList;
	}
	public List<XStreamAlias> getAliasList() {
		return aliasList;
	}

	/**
	 * When true, a new XStream instance is built for every call instead of keeping a shared one around;
	 * useful for debugging/development.
	 * @param prototype
	 */
	public void setPrototype(boolean prototype) {
		this.prototype = prototype;
	}
	public boolean isPrototype() {
		return prototype;
	}


}
