/*
 * Bean with a single public field, which JAXB maps by default to an item root element with a name
 * child.
 */
package brivovio.commons.jaxb;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A small JAXB bean, listed in this package's jaxb.index.
 */
@XmlRootElement
public class Item {
	public String name;
}
