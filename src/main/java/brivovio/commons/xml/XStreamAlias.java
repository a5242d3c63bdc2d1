package brivovio.commons.xml;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.CollectionUtils;

import brivovio.commons.util.NameValuePair;

/**
 * Simple helper to leverage with XStreamXmlAdapter: describes a class alias and its field aliases
 * so they can be wired up in Spring configuration.
 */
public class XStreamAlias implements InitializingBean
{
	private String alias;
	private Class clazz;
	/**
	 * In each pair, the name is the Java field and the value is its XML element name; see
	 * XStreamXmlAdapter.processAliasList.
	 */
	private List<NameValuePair<String,String>> fieldAlias;

	public XStreamAlias()
	{
	}

	public XStreamAlias( String alias, Class clazz )
	{
		this.alias = alias;
		this.clazz = clazz;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getAlias() {
		return alias;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}
	public Class getClazz() {
		return clazz;
	}


	public void setFieldAlias(List<NameValuePair<String, String>> fieldAlias) {
		this.fieldAlias = fieldAlias;
	}
	public List<NameValuePair<String, String>> getFieldAlias() {
		return fieldAlias;
	}


	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		
		// Null becomes an empty list so callers can iterate it directly. This only happens when
		// the container calls this method, not after the two-argument constructor alone.
		if ( CollectionUtils.isEmpty( this.fieldAlias ) )
			this.fieldAlias = new ArrayList<NameValuePair<String, String>>();
	}
}
