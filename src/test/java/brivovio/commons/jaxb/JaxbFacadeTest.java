/*
 * Runs JaxbFacade on the Item bean. By default it gives indented XML with no declaration, and that
 * XML unmarshals back through the package name. Override properties replace the defaults, and a
 * null bean gives an empty string unless that preference is turned off.
 */
package brivovio.commons.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

/**
 * JAXB marshalling with declaration handling and override properties.
 */
public class JaxbFacadeTest {

	private Item item() {
		Item item = new Item();
		item.name = "pen";
		return item;
	}

	@Test
	public void marshalsAndUnmarshals() throws Exception {
		JaxbFacade facade = new JaxbFacade();
		String xml = facade.marshall(item());
		// The trim drops the whitespace around the four-space-indented output.
		assertEquals("<item>\n    <name>pen</name>\n</item>", xml.trim());
		assertEquals("pen", ((Item) facade.unmarshal(xml, "brivovio.commons.jaxb")).name);
	}

	@Test
	public void overridesReplaceTheDefaultsAndTheDeclarationIsStrippedUnlessPreferred() throws Exception {
		JaxbFacade facade = new JaxbFacade();
		Properties props = new Properties();
		props.setProperty("jaxb.encoding", "ISO-8859-1");
		facade.setMarshallProps(props);
		// Setting only the encoding yields unindented output, so the overrides replace the default
		// properties, formatting included, rather than merging with them.
		assertEquals("<item><name>pen</name></item>", facade.marshall(item()));
		facade.setPreferXmlDeclaration(true);
		// Once a declaration is preferred, it names the overridden encoding.
		assertTrue(facade.marshall(item()).startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\""));
	}

	@Test
	public void nullGivesAnEmptyStringOrNull() throws Exception {
		JaxbFacade facade = new JaxbFacade();
		assertEquals("", facade.marshall(null));
		facade.setPreferEmptyString(false);
		assertNull(facade.marshall(null));
	}

}
