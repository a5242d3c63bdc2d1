/*
 * Builds an XStream adapter that writes Order as an element named order, with its quantity field
 * written as qty, and prints the bean's XML. It then hands the same adapter to XmlGzipUtil to
 * encode the bean to text and decode it back. Last, it parses a status reply and prints the fields
 * it exposes. The adapter gets its alias list before afterPropertiesSet, and both happen before
 * the first toXml or encode.
 */
import java.util.Arrays;

import brivovio.commons.document.xml.XmlStatusResponse;
import brivovio.commons.util.NameValuePair;
import brivovio.commons.xml.XStreamAlias;
import brivovio.commons.xml.XStreamXmlAdapter;
import brivovio.commons.xml.XmlGzipUtil;

/**
 * Round-trips a small bean through XStreamXmlAdapter and XmlGzipUtil, then checks a status reply.
 */
public class Example {

	public static class Order {
		String customer;
		int quantity;

		public String toString() {
			return "Order[customer=" + customer + ", quantity=" + quantity + "]";
		}
	}

	public static void main(String[] args) throws Exception {
		// Run from source, Order lives in the launcher's class loader: let XStream find it by name.
		Thread.currentThread().setContextClassLoader(Example.class.getClassLoader());
		XStreamAlias alias = new XStreamAlias("order", Order.class);
		// The pair maps the Java field quantity to the XML name qty.
		alias.setFieldAlias(Arrays.asList(new NameValuePair<String, String>("quantity", "qty")));
		XStreamXmlAdapter adapter = new XStreamXmlAdapter();
		adapter.setAliasList(Arrays.asList(alias));
		adapter.afterPropertiesSet();

		Order order = new Order();
		order.customer = "ACME";
		order.quantity = 3;
		// Whitespace is stripped so the indented XML prints on one line.
		System.out.println("xml: " + adapter.toXml(order).replaceAll("\\s+", ""));

		XmlGzipUtil gzip = new XmlGzipUtil();
		// The encoder reuses the configured adapter, so the encoded text carries the same aliases.
		gzip.setXmlAdapter(adapter);
		String encoded = gzip.encode(order);
		System.out.println("encoded: " + encoded);
		System.out.println("decoded: " + gzip.decode(encoded));

		XmlStatusResponse status = XmlStatusResponse.buildXmlStatusResponse("<response status=\"0\">accepted</response>");
		System.out.println("status: " + status.getStatus() + " success=" + status.isSuccess()
				+ " message=" + status.getMessage() + " contentType=" + status.getContentType());
	}

}
