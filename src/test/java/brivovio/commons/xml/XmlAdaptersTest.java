/*
 * Checks the NanoXML parser's root lookup and its capture of input it cannot parse, the XStream
 * adapter's aliasing in both directions, strict versus optional handling of unknown elements, and
 * XmlGzipUtil encoding. adapter() builds one alias setup, mapping Order to order and quantity to
 * qty, either initialised or as a prototype left uninitialised.
 */
package brivovio.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.lang.UnhandledException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.thoughtworks.xstream.XStreamException;

import brivovio.commons.util.DataCaptureImpl;
import brivovio.commons.util.NameValuePair;

/**
 * The NanoXML parser, the XStream adapter and gzip encoding.
 */
public class XmlAdaptersTest {

	/**
	 * Value equality over both fields lets round trips be compared; hashCode uses quantity alone,
	 * which stays consistent with equals.
	 */
	public static class Order {
		String customer;
		int quantity;

		Order(String customer, int quantity) {
			this.customer = customer;
			this.quantity = quantity;
		}

		public boolean equals(Object o) {
			return o instanceof Order && ((Order) o).customer.equals(customer) && ((Order) o).quantity == quantity;
		}

		public int hashCode() {
			return quantity;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private XStreamXmlAdapter adapter(boolean optional, boolean prototype) throws Exception {
		XStreamAlias alias = new XStreamAlias("order", Order.class);
		alias.setFieldAlias(Arrays.asList(new NameValuePair<String, String>("quantity", "qty")));
		XStreamXmlAdapter adapter = new XStreamXmlAdapter();
		adapter.setAliasList(Arrays.asList(alias));
		adapter.setOptional(optional);
		adapter.setPrototype(prototype);
		// A prototype skips afterPropertiesSet, yet the prototype case below still expects
		// toObject to decode.
		if (!prototype)
			adapter.afterPropertiesSet();
		return adapter;
	}

	@Test
	public void nanoParserGivesTheRootAndCapturesBadXml() {
		XmlParserNanoImpl parser = new XmlParserNanoImpl();
		assertEquals("root", parser.getRootElementName(parser.parse("<root><x/></root>")));

		DataCaptureImpl capture = new DataCaptureImpl();
		capture.setDirectory(tmp.getRoot().getPath());
		capture.setName("bad");
		capture.setExtension(".xml");
		capture.afterPropertiesSet();
		parser.setCapture(capture);
		try {
			// The unclosed root fails to parse; the parser writes the input to bad.xml and
			// rethrows it as commons-lang's UnhandledException.
			parser.parse("<root>");
			fail("bad xml must be rethrown");
		} catch (UnhandledException expected) {
			assertTrue(new File(tmp.getRoot(), "bad.xml").exists());
		}
	}

	@Test
	public void xstreamUsesAliasesBothWays() throws Exception {
		XStreamXmlAdapter adapter = adapter(false, false);
		String xml = adapter.toXml(new Order("ACME", 3));
		// Whitespace is stripped so that layout does not matter; customer precedes qty because the
		// fields are declared in that order.
		assertEquals("<order><customer>ACME</customer><qty>3</qty></order>", xml.replaceAll("\\s+", ""));
		assertEquals(new Order("ACME", 3), adapter.toObject(xml));
		assertEquals(new Order("X", 1), adapter(false, true).toObject("<order><customer>X</customer><qty>1</qty></order>"));
	}

	@Test
	public void strictRejectsAnUnknownElementAndOptionalSkipsIt() throws Exception {
		String xml = "<order><customer>ACME</customer><colour>red</colour><qty>3</qty></order>";
		try {
			// Strict mode throws XStreamException on the unknown colour element; optional mode
			// skips it and still reads the qty after it.
			adapter(false, false).toObject(xml);
			fail("strict must reject an unknown element");
		} catch (XStreamException expected) {
		}
		assertEquals(new Order("ACME", 3), adapter(true, false).toObject(xml));
		try {
			// Null input is refused even in optional mode.
			adapter(true, false).toObject(null);
			fail("null must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void gzipEncodingRoundTripsThroughBase64OfGzipData() throws Exception {
		XmlGzipUtil util = new XmlGzipUtil();
		util.setXmlAdapter(adapter(false, false));
		String encoded = util.encode(new Order("ACME", 3));
		byte[] raw = java.util.Base64.getDecoder().decode(encoded);
		// The bytes 0x1f 0x8b open every gzip stream, showing that encode gives Base64 of gzipped
		// XML.
		assertEquals(0x1f, raw[0] & 0xff);
		assertEquals(0x8b, raw[1] & 0xff);
		assertEquals(new Order("ACME", 3), util.decode(encoded));
	}

}
