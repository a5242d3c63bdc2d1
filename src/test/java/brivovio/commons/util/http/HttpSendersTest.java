/*
 * Starts a JDK HttpServer on a free loopback port before each test. Its single handler records the
 * method, headers and body of every request and answers with the current reply text, or with
 * headers only for HEAD. The tests drive the GET, POST, form POST and gzip POST senders and the
 * XML and SOAP senders against it, checking both what arrived and what came back. They change
 * reply and acceptGzip between sends, and the path /silent holds the answer back so read timeouts
 * can be tested.
 */
package brivovio.commons.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import brivovio.commons.util.DataCaptureImpl;
import brivovio.commons.util.NameValuePair;
import brivovio.commons.util.SoapValidatorAndStatusChecker;
import brivovio.commons.util.XmlValidatorAndStatusChecker;

/**
 * The senders against a server on 127.0.0.1 that records what it gets.
 */
public class HttpSendersTest {

	/** One request as the server got it. */
	static class Received {
		String method;
		/**
		 * The exchange's Headers object is kept as it is, and the tests read header names from it,
		 * such as Content-Type.
		 */
		Headers headers;
		byte[] body;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	/**
	 * Copy-on-write, because the handler adds from server pool threads while the test thread
	 * reads.
	 */
	private final List<Received> received = new CopyOnWriteArrayList<Received>();
	/**
	 * Stays closed so /silent waits; stopServer counts it down so a waiting handler ends with the
	 * test.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Volatile, because the test thread changes it between sends and handler threads read it.
	 */
	private volatile String reply = "<response status=\"0\">ok</response>";
	private volatile boolean acceptGzip;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, which url reads back; a backlog of 0 takes
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool means a handler blocked on /silent does not hold up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			Received r = new Received();
			r.method = exchange.getRequestMethod();
			r.headers = exchange.getRequestHeaders();
			r.body = IOUtils.toByteArray(exchange.getRequestBody());
			received.add(r);
			if (exchange.getRequestURI().getPath().equals("/silent")) {
				try {
					// Waits at most 10 s, far longer than the 500 ms read timeout, so the client
					// gives up first.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			if ("HEAD".equals(r.method)) {
				if (acceptGzip)
					exchange.getResponseHeaders().add("Accept-Encoding", "gzip");
				// Length -1 means the response has no body.
				exchange.sendResponseHeaders(200, -1);
			} else {
				byte[] out = reply.getBytes("UTF-8");
				// The exact byte length is sent, so the client reads a fixed-length body.
				exchange.sendResponseHeaders(200, out.length);
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(out);
				}
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Frees any handler still waiting on /silent before the server stops.
		release.countDown();
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private Received last() {
		// The most recent request; it is valid only after at least one send has reached the
		// server.
		return received.get(received.size() - 1);
	}

	@Test
	public void getSendsHeadersAndReturnsTheAnswerAndHonoursItsReadTimeout() throws Exception {
		SimpleHttpSenderGetImpl get = new SimpleHttpSenderGetImpl();
		get.setUrl(new URL(url("/get?a=1")));
		get.addHeader("X-Test", "yes");
		// The reply comes back unchanged as the result of send.
		assertEquals(reply, get.send());
		assertEquals("GET", last().method);
		assertEquals("yes", last().headers.getFirst("X-Test"));

		get.setUrl(new URL(url("/silent")));
		get.setReadTimeout(500);
		long start = System.currentTimeMillis();
		try {
			get.send();
			fail("a silent server must end the call");
		} catch (SocketTimeoutException expected) {
			// The timeout has to fire well before the 10 s the server would wait.
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	@Test
	public void postCarriesContentTypeAndHeaders() throws Exception {
		SimpleHttpSenderPostImpl post = new SimpleHttpSenderPostImpl();
		post.setUrl(new URL(url("/post")));
		post.setContent("<a>1</a>");
		post.addHeader(new NameValuePair<String, String>("X-Test", "yes"));
		assertEquals(reply, post.send());
		assertEquals("POST", last().method);
		assertEquals("text/xml", last().headers.getFirst("Content-Type"));
		assertEquals("yes", last().headers.getFirst("X-Test"));
		assertEquals("<a>1</a>", new String(last().body, "UTF-8"));

		// With ISO-8859-1 set, é is sent as its single Latin-1 byte, so the body reads back
		// correctly only in that charset.
		post.setUrlEncoding("ISO-8859-1");
		post.setContent("<a>\u00e9</a>");
		post.send();
		assertEquals("<a>\u00e9</a>", new String(last().body, "ISO-8859-1"));
	}

	@Test
	public void formPostSendsUrlEncodedFieldsAsItsBody() throws Exception {
		SimpleHttpSenderPostFormImpl form = new SimpleHttpSenderPostFormImpl(new URL(url("/form")));
		form.addAttribute("XML", "<a>1 & 2</a>");
		form.send();
		assertEquals("POST", last().method);
		assertEquals("application/x-www-form-urlencoded", last().headers.getFirst("Content-Type"));
		// Form encoding escapes <, >, / and & as percent codes and turns the space into +.
		assertEquals("XML=%3Ca%3E1+%26+2%3C%2Fa%3E", new String(last().body, "UTF-8"));
	}

	@Test
	public void gzipPostCompressesOnlyWhenHeadAcceptsGzip() throws Exception {
		SimpleHttpSenderGzipPostImpl post = new SimpleHttpSenderGzipPostImpl();
		post.setUrl(new URL(url("/gzip")));
		post.setContent("<a>zipped</a>");
		post.addHeader("X-Test", "yes");

		// The next HEAD answer will offer gzip, so this post should be compressed.
		acceptGzip = true;
		assertEquals(reply, post.send());
		// A new test instance starts with no recorded requests, so the first one is the HEAD the
		// sender makes before its POST.
		assertEquals("HEAD", received.get(0).method);
		assertEquals("POST", last().method);
		assertEquals("yes", last().headers.getFirst("X-Test"));
		assertEquals("gzip", last().headers.getFirst("Content-Encoding"));
		assertEquals("<a>zipped</a>", IOUtils.toString(new GZIPInputStream(new ByteArrayInputStream(last().body)), "UTF-8"));

		// With no Accept-Encoding on the HEAD answer, the body is sent plain and without a
		// Content-Encoding header.
		acceptGzip = false;
		post.send();
		assertEquals(null, last().headers.getFirst("Content-Encoding"));
		assertEquals("<a>zipped</a>", new String(last().body, "UTF-8"));
	}

	/**
	 * Both senders use the same rule: the named element's status attribute must equal 0.
	 */
	private XmlValidatorAndStatusChecker checker(XmlValidatorAndStatusChecker checker, String element) {
		checker.setElementName(element);
		checker.setAttributeName("status");
		checker.setAttributeValue("0");
		return checker;
	}

	@Test
	public void xmlSenderCapturesSendsAndChecksTheStatus() throws Exception {
		DataCaptureImpl capture = new DataCaptureImpl();
		capture.setDirectory(tmp.getRoot().getPath());
		capture.setName("sent");
		capture.setExtension(".xml");
		capture.afterPropertiesSet();
		XmlOverHttpSender sender = new XmlOverHttpSender();
		sender.setCapture(capture);
		sender.setValidatorAndStatusChecker(checker(new XmlValidatorAndStatusChecker(), "response"));

		XmlRequest request = new XmlRequest();
		request.setXml("<order/>");
		request.setUrl(url("/xml"));
		request.setId("42");
		// The capture file is named from the name, the request id and the extension: sent42.xml.
		sender.setXmlRequest(request);
		assertEquals(reply, sender.send());
		assertEquals("<order/>", new String(last().body, "UTF-8"));
		assertEquals("<order/>", new String(Files.readAllBytes(new File(tmp.getRoot(), "sent42.xml").toPath()), "UTF-8"));

		// The reply now carries status 1, which the checker refuses, so the sender throws
		// ExternalServiceException.
		reply = "<response status=\"1\">refused</response>";
		try {
			sender.buildAndSend("<order/>", url("/xml"));
			fail("status 1 must fail");
		} catch (ExternalServiceException expected) {
		}

		// No request reaches the server for a null url: the sender refuses it before connecting.
		int before = received.size();
		try {
			sender.buildAndSend("<order/>", null);
			fail("a request without a url must be refused");
		} catch (IllegalArgumentException expected) {
			assertEquals(before, received.size());
		}
	}

	@Test
	public void soapSenderSendsTheActionAndChecksTheEnvelope() throws Exception {
		SoapOverHttpSender sender = new SoapOverHttpSender();
		sender.setValidatorAndStatusChecker(checker(new SoapValidatorAndStatusChecker(), "ack"));
		reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ns:ackResponse xmlns:ns=\"urn:t\"><ack status=\"0\"/></ns:ackResponse></soap:Body></soap:Envelope>";
		// The whole SOAP reply comes back, and the checker finds ack below the single Body child.
		assertEquals(reply, sender.buildAndSend("<soap:Envelope/>", url("/soap"), "urn:submit"));
		// The action passed to buildAndSend travels as the SOAPAction header.
		assertEquals("urn:submit", last().headers.getFirst("SOAPAction"));

		// A second child in the Body makes the same reply fail.
		reply = reply.replace("</soap:Body>", "<other/></soap:Body>");
		try {
			sender.buildAndSend("<soap:Envelope/>", url("/soap"), "urn:submit");
			fail("a Body with two children must fail");
		} catch (ExternalServiceException expected) {
		}
	}

}
