/*
 * Mutable bean that holds a content string and its MIME type; both start null and the setters
 * accept any value without checking it.
 */
package brivovio.commons.document;

/**
 * Plain holder of a document's content and its MIME type.
 */
public class DocumentImpl implements Document {

	private String contentType;

	private String content;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
