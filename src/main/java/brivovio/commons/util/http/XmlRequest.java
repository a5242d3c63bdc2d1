/*
 * Mutable bean of three independent strings, all starting null; the setters check nothing, so a
 * missing url or id is left for whoever reads the request.
 */
package brivovio.commons.util.http;

/**
 * XML to send, the url to send it to, and the id it is captured under.
 */
public class XmlRequest {

	private String xml;

	private String url;

	private String id;

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
