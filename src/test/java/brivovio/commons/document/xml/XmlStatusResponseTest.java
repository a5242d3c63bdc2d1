/*
 * Checks that XmlStatusResponse reads a status attribute from reply text, counts only status 0 as
 * a success, and keeps the whole input as its content, leading junk included, with text/xml as the
 * content type. It also runs isResponseValid on a StringBuilder, on a failing status and on null.
 */
package brivovio.commons.document.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Status replies, where only status 0 is a success.
 */
public class XmlStatusResponseTest {

	@Test
	public void statusZeroIsASuccessWithTheWholeTextAsContent() {
		XmlStatusResponse status = XmlStatusResponse.buildXmlStatusResponse("junk<r status=\"0\">fine</r>");
		assertTrue(status.isSuccess());
		assertEquals("fine", status.getMessage());
		assertEquals("junk<r status=\"0\">fine</r>", status.getContent());
		assertEquals("text/xml", status.getContentType());
		assertTrue(XmlStatusResponse.isResponseValid(new StringBuilder("<r status=\"0\"/>")));
	}

	@Test
	public void otherStatusesAndBadTextAreNotSuccesses() {
		assertFalse(XmlStatusResponse.buildXmlStatusResponse("<r status=\"2\">no</r>").isSuccess());
		assertFalse(XmlStatusResponse.buildXmlStatusResponse("<r status=\"x\">no</r>").isSuccess());
		// With no status attribute the status is null, and that is not a success.
		XmlStatusResponse missing = XmlStatusResponse.buildXmlStatusResponse("<r>no</r>");
		assertNull(missing.getStatus());
		assertFalse(missing.isSuccess());
		// Text cut off inside the attribute gives no response object at all, not one with a null
		// status.
		assertNull(XmlStatusResponse.buildXmlStatusResponse("<r status="));
		assertFalse(XmlStatusResponse.isResponseValid("<r status=\"1\"/>"));
		assertFalse(XmlStatusResponse.isResponseValid(null));
	}

}
