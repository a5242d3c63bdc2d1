/*
 * Declares a document as string content with a content-type label.
 */
package brivovio.commons.document;

public interface Document  {
	public String getContentType();
	public void setContentType(String contentType);
	public String getContent();
	public void setContent(String content);
}
