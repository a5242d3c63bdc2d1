/*
 * Drives the controller through handleRequest with mock requests and responses, the way Spring's
 * handler adapter would call it. The echo delegate returns the extracted data unchanged, so each
 * response shows what the extractor read from a POST body, a gzip body or the XML parameter of a
 * GET. configure() builds a fresh controller for each test, capturing input to a fixed file in a
 * temporary folder and answering failures through the error builder.
 */
package brivovio.commons.webmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import brivovio.commons.pesc.ErrorXmlResponseBuilder;
import brivovio.commons.util.DataCaptureImpl;

/**
 * The endpoint called as Spring's handler adapter calls it, the method picked from the URI.
 */
public class SimpleDelegatingDataControllerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SimpleDelegatingDataController controller;
	/**
	 * JUnit makes a new instance for each test method, so each test starts with an empty response.
	 */
	private MockHttpServletResponse response = new MockHttpServletResponse();

	@Before
	public void configure() throws Exception {
		DataCaptureImpl capture = new DataCaptureImpl();
		capture.setDirectory(tmp.getRoot().getPath());
		capture.setName("in");
		capture.setExtension(".xml");
		// No generated id, so every capture goes to the one file in.xml.
		capture.afterPropertiesSet();
		ErrorXmlResponseBuilder error = new ErrorXmlResponseBuilder();
		error.setResponseElementName("response");
		error.setResponseAttributeName("status");
		error.setAttributeValue("1");
		// Empty begin and end leave the error answer as the bare element.
		error.setResponseBegin("");
		error.setResponseEnd("");

		controller = new SimpleDelegatingDataController();
		controller.setDataExtractor(new DataExtractorFromHttpRequest());
		controller.setDataDelegate(new DataDelegateEchoImpl());
		controller.setContentType("text/xml");
		controller.setAcceptGzip(true);
		controller.setErrorXmlResponseBuilder(error);
		controller.setDataCapture(capture);
		controller.setDataCaptureEnabled(true);
		controller.setRequestLoggingEnabled(true);
		controller.afterPropertiesSet();
	}

	private MockHttpServletRequest request(String method) {
		return new MockHttpServletRequest(method, "/dataHandler");
	}

	private String handle(MockHttpServletRequest request) throws Exception {
		controller.handleRequest(request, response);
		return response.getContentAsString();
	}

	@Test
	public void postBodyIsCapturedAndEchoed() throws Exception {
		MockHttpServletRequest request = request("POST");
		request.addHeader("Content-Type", "text/xml");
		request.setContent("<a>1</a>".getBytes("UTF-8"));
		assertEquals("<a>1</a>", handle(request));
		assertEquals("text/xml", response.getContentType());
		// "<a>1</a>" is eight UTF-8 bytes.
		assertEquals(8, response.getContentLength());

		MockHttpServletResponse utf8 = new MockHttpServletResponse();
		controller.setContentType("text/xml;charset=UTF-8");
		controller.writeResponse("<a>\u00e9</a>", utf8);
		// The body is eight characters, but the accented letter takes two UTF-8 bytes, so the
		// length counts encoded bytes, giving nine.
		assertEquals(9, utf8.getContentLength());
		// The capture holds the raw request body as it arrived.
		assertEquals("<a>1</a>", new String(Files.readAllBytes(new File(tmp.getRoot(), "in.xml").toPath()), "UTF-8"));
	}

	@Test
	public void gzipBodyIsInflated() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write("<a>zipped</a>".getBytes("UTF-8"));
		}
		MockHttpServletRequest request = request("POST");
		// Only the Content-Encoding header marks the body; the controller inflates it before the
		// echo.
		request.addHeader("Content-Encoding", "gzip");
		request.setContent(bytes.toByteArray());
		assertEquals("<a>zipped</a>", handle(request));
	}

	@Test
	public void xmlParameterOfAGetIsEchoed() throws Exception {
		MockHttpServletRequest request = request("GET");
		request.addParameter("XML", "<a>get</a>");
		assertEquals("<a>get</a>", handle(request));
	}

	@Test
	public void headAnswersAcceptEncodingWithNoBody() throws Exception {
		assertEquals("", handle(request("HEAD")));
		// HEAD writes no body and advertises gzip, since acceptGzip is on.
		assertEquals("gzip", response.getHeader("Accept-Encoding"));
	}

	@Test
	public void failureIsAnsweredWithTheEscapedErrorElement() throws Exception {
		// A delegate that always fails, whose message holds the three characters XML needs
		// escaped.
		controller.setDataDelegate((data, request) -> {
			throw new Exception("bad <data> & more");
		});
		MockHttpServletRequest request = request("GET");
		request.addParameter("XML", "<a/>");
		// The message is escaped and wrapped in the configured element and attribute.
		assertEquals("<response status=\"1\">bad &lt;data&gt; &amp; more</response>", handle(request));
	}

	@Test
	public void nullOutputWritesNothingWhenEmptyResponsesAreOff() throws Exception {
		// A GET with no XML parameter; with empty-output responses off, no body and no content
		// type are written.
		controller.setSendResponseOnEmptyOutput(false);
		assertEquals("", handle(request("GET")));
		assertNull(response.getContentType());
	}

}
