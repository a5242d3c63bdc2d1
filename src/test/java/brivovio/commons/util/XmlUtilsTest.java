/*
 * Covers XmlUtils: escaping text, wrapping content in CDATA only when it holds raw markup
 * characters, replacing keys in a template, parsing strings and files into NanoXML elements,
 * looking up descendants by dotted path, and writing an element back as XML.
 */
package brivovio.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import net.n3.nanoxml.IXMLElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Encoding, CDATA, templates, parsing, writing and element look-ups.
 */
public class XmlUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encodesAndWrapsInCdataOnlyWhenNeeded() {
		// Tab and non-ASCII characters become hex character references, while a newline is kept as
		// it is.
		assertEquals("a&lt;b &amp; &apos;c&apos; &quot;d&quot;&gt;&#x9;&#xe9;\n", XmlUtils.xmlEncode("a<b & 'c' \"d\">\t\u00e9\n"));
		assertEquals("<![CDATA[a<b]]>", XmlUtils.buildContentWrapInCdataIfNeeded("a<b"));
		assertEquals("<![CDATA[a & b]]>", XmlUtils.buildContentWrapInCdataIfNeeded("a & b"));
		// Text already escaped as &amp; is left alone, while a bare ampersand forces CDATA.
		assertEquals("a &amp; b", XmlUtils.buildContentWrapInCdataIfNeeded("a &amp; b"));
		// Null content gives an empty string.
		assertEquals("", XmlUtils.buildContentWrapInCdataIfNeeded(null));
	}

	/**
	 * The timeout makes a replacement that keeps finding its own output fail instead of hanging.
	 */
	@Test(timeout = 10000)
	public void overlayReplacesEveryOccurrence() {
		// Every NAME is replaced and the value is escaped, but NAMES is left unchanged even though
		// it contains NAME.
		assertEquals("<a>x&amp;y</a><b>x&amp;y</b><c>NAMES</c>", XmlUtils.overlayMapOnTemplate(
				"<a>NAME</a><b>NAME</b><c>NAMES</c>", Collections.singletonMap("NAME", "x&y")));
		// Mapping a key to itself leaves the template as it was.
		assertEquals("<a>NAME</a><b>NAME</b>", XmlUtils.overlayMapOnTemplate(
				"<a>NAME</a><b>NAME</b>", Collections.singletonMap("NAME", "NAME")));
	}

	@Test
	public void looksUpElementsOnDottedPaths() {
		// The parser unescapes the entities in c into a CDATA section, which subElementContent
		// then strips, giving x<y.
		IXMLElement root = XmlUtils.parseXML("<a><b><c>&lt;![CDATA[x&lt;y]]&gt;</c><e> </e></b></a>");
		assertEquals("x<y", XmlUtils.subElementContent(root, "b.c"));
		assertTrue(XmlUtils.elementExists(root, "b.e"));
		assertFalse(XmlUtils.elementExists(root, "b.z"));
		assertTrue(XmlUtils.elementHasContent(root, "b.c"));
		// Whitespace-only content counts as no content, although the element exists.
		assertFalse(XmlUtils.elementHasContent(root, "b.e"));
		// Child names match regardless of case.
		assertEquals("c", XmlUtils.findFirstChildElementWithName(root, "C").getName());
	}

	@Test
	public void parsesFilesAndWritesElements() throws Exception {
		File f = tmp.newFile("doc.xml");
		Files.write(f.toPath(), "<doc id=\"1\"><item/></doc>".getBytes("UTF-8"));
		IXMLElement root = XmlUtils.parseXML(f);
		assertEquals("doc", root.getName());
		// Whitespace before tags is removed, because the writer may indent its output.
		assertEquals("<doc id=\"1\"><item/></doc>", XmlUtils.toStringAsXml(root).replaceAll("\\s+<", "<").trim());
	}

}
