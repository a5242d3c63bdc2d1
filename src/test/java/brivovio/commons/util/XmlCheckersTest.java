/*
 * Checks how XmlValidatorAndStatusChecker and its SOAP subclass judge a response against an
 * element name, an attribute name and the expected value 0. The plain checker accepts any XML when
 * nothing is set, matches element names regardless of case, skips text before the element and
 * trims the attribute value. The SOAP checker also requires a SOAP envelope whose Body has exactly
 * one child.
 */
package brivovio.commons.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The XML and SOAP success checks.
 */
public class XmlCheckersTest {

	/**
	 * Generic, so it returns the SOAP subclass typed as it was given.
	 */
	private <T extends XmlValidatorAndStatusChecker> T checker(T checker, String element, String attribute) {
		checker.setElementName(element);
		checker.setAttributeName(attribute);
		checker.setAttributeValue("0");
		return checker;
	}

	@Test
	public void xmlCheckRelaxesWithWhatIsConfigured() {
		assertTrue(checker(new XmlValidatorAndStatusChecker(), null, null).isResponseValidAndStatusExpected("<any/>"));
		assertTrue(checker(new XmlValidatorAndStatusChecker(), "r", null).isResponseValidAndStatusExpected("<R/>"));
		XmlValidatorAndStatusChecker full = checker(new XmlValidatorAndStatusChecker(), "r", "status");
		assertTrue(full.isResponseValidAndStatusExpected("HTTP OK <r status=\" 0 \">fine</r>"));
		// The right attribute on another element does not count.
		assertFalse(full.isResponseValidAndStatusExpected("<other status=\"0\"/>"));
		assertFalse(full.isResponseValidAndStatusExpected("<r code=\"0\"/>"));
		assertFalse(full.isResponseValidAndStatusExpected("<r status=\"1\"/>"));
		// A blank response is refused even though there is nothing in it to mismatch.
		assertFalse(full.isResponseValidAndStatusExpected(" "));
	}

	private static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";

	@Test
	public void soapCheckWantsAnEnvelopeWithOneBodyChildAndFindsTheElementBelowIt() {
		SoapValidatorAndStatusChecker soap = checker(new SoapValidatorAndStatusChecker(), "ack", "status");
		// The element can sit deeper than directly under the single Body child.
		assertTrue(soap.isResponseValidAndStatusExpected(String.format(ENVELOPE, "<reply><ack status=\"0\"/></reply>")));
		assertFalse(soap.isResponseValidAndStatusExpected(String.format(ENVELOPE, "<reply><ack status=\"1\"/></reply>")));
		// Elements named Body under a root that is not a SOAP envelope don't count.
		assertFalse(soap.isResponseValidAndStatusExpected("<Letter><Body><ack status=\"0\"/></Body></Letter>"));
		assertFalse(soap.isResponseValidAndStatusExpected(String.format(ENVELOPE, "")));
		// Two Body children fail even though both carry status 0.
		assertFalse(soap.isResponseValidAndStatusExpected(String.format(ENVELOPE, "<ack status=\"0\"/><ack status=\"0\"/>")));
	}

}
