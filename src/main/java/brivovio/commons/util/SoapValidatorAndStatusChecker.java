/*
 * Checks that a parsed document is a SOAP Envelope whose Body holds exactly one child element, and
 * picks the element whose content decides success. Both methods work on the parsed root element.
 */
package brivovio.commons.util;

import net.n3.nanoxml.IXMLElement;

/**
 * This StatusChecker is used for SOAP messages.
 *
 */
public class SoapValidatorAndStatusChecker extends XmlValidatorAndStatusChecker {

	protected boolean isXmlValid(IXMLElement root) {
	    if (logger.isDebugEnabled()) logger.debug("root element name="+root.getName());
	    if ("Envelope".equalsIgnoreCase(root.getName()) == false) {
            logger.warn("expected SOAP Envelope element, found "+root.getName());
	        return false;
	    }
	    if (logger.isDebugEnabled()) logger.debug("root children count="+root.getChildrenCount());
		// Looks for Body only in the root's own namespace, so a Body in another namespace counts
		// as missing.
		IXMLElement body = root.getFirstChildNamed("Body", root.getNamespace());
		if (body == null || "Body".equalsIgnoreCase(body.getName()) == false) {
			logger.warn("SOAP Body element not found");
			return false;
		}
		if (body.hasChildren() == false) {
			logger.warn("found empty SOAP Body");
			return false;
		}
		// A Body holding two elements, e.g. a request and a fault, is rejected here.
		if (body.getChildrenCount() != 1) {
			logger.warn("found SOAP Body with "+body.getChildrenCount()+" children");
			return false;
		}
		return true;
	}
	/*
	 * Find the element to test for success, or the root if no element name is set
	 */
	protected IXMLElement findElementToTestForSuccess(IXMLElement root) {
		// With no element name set, success is judged on the whole Envelope.
		if (this.getElementName() == null) {
			return root;
		}
		else {
			return XmlUtils.findFirstChildElementWithName(root, this.getElementName());
		}
	}
}
