package brivovio.commons.xml;

import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Custom MapperWrapper instance used during XML <-> Java Object marshaling to skip processing XML element
 * which doesn't match existing field names
 * An alternative for when you need explicit mapping (between XML to Object) might go with machinery
 * like JaxB or JiBX. XStream as I understand is more of a best-guess
 * approach without any contract to interpret a given XML document.
 *
 */
public class XStreamOptionalFieldMapper extends MapperWrapper
{
  private static Log logger = LogFactory.getLog(XStreamOptionalFieldMapper.class);
  
	/**
	 * @param wrapped
	 */
	public XStreamOptionalFieldMapper(Mapper wrapped) {
		super(wrapped);
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.mapper.MapperWrapper#shouldSerializeMember(java.lang.Class, java.lang.String)
	 */
	@Override
	public boolean shouldSerializeMember( Class definedIn, String fieldName )
	{
	  // Used only for log output.
	  String fullMemberName = definedIn.getName() +"."+ fieldName;
	  
    if(logger.isDebugEnabled())logger.debug("shouldSerializeMember() "+fullMemberName);
	  
	  boolean serialize = false;
	  // Members reported as defined in Object are never passed to the wrapped mapper. They are
	  // treated as not serializable and ignored with a warning.
	  if ( definedIn != Object.class  ) {
  		serialize = super.shouldSerializeMember( definedIn, fieldName );
	  }
		// Every ignored member is logged at warn level, once per lookup.
		if ( ! serialize )
  	{
      logger.warn("ignoring "+fullMemberName);
  	}
    else if(logger.isDebugEnabled())
		  logger.debug("shouldSerialize="+serialize);
		return serialize;
	}
}
