/*
 * Checks that both request dump implementations mask reserved values, cut long strings and limit
 * attributes in the same way, and that the debug request helper logs the request unmasked.
 * request() builds one mock POST, configure() applies one shared setup to either dump, and
 * assertMaskedAndCut checks the text they share. The capture test reads the file named by the id
 * the dump returns, while the logger tests attach a collecting handler to the class's
 * java.util.logging logger.
 */
package brivovio.commons.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

import brivovio.commons.util.DataCaptureImpl;

/**
 * Request dumps to a capture and to the log, and the debug request log.
 */
public class RequestDumpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The query string is set apart from the parameters because the Spring mock does not parse one
	 * into the other, so the reserved name appears in both places the dump prints.
	 */
	private MockHttpServletRequest request() {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/data");
		request.setServletPath("/data");
		request.setQueryString("password=pw1&note=abcdefghij");
		request.addParameter("password", "pw1");
		request.addParameter("note", "abcdefghij");
		request.addHeader("Authorization", "Basic xyz");
		request.setCookies(new Cookie("JSESSIONID", "abc"));
		// Four characters, so a masked dump shows four replace strings; every masked value keeps
		// its length, as "Basic xyz" becomes nine stars.
		request.setRequestedSessionId("sess");
		request.setAttribute("user", "alice");
		request.setAttribute("hidden", "ignored");
		return request;
	}

	/**
	 * Generic so each test gets its concrete dump type back; afterPropertiesSet runs after every
	 * setter, as a Spring container would call it.
	 */
	private <T extends BaseRequestDump> T configure(T dump) throws Exception {
		dump.setReservedNames(Collections.singleton("password"));
		dump.setReplaceString("*");
		// A limit of 5 turns the ten-character note value "abcdefghij" into "abcde..." in the
		// parameter lines.
		dump.setMaxStringLength(5);
		Properties attributes = new Properties();
		// Keyed by the servlet path set in request(); only the attributes named for that path are
		// dumped with their values.
		attributes.setProperty("/data", "user");
		dump.setRequestAttributesToDump(attributes);
		dump.afterPropertiesSet();
		return dump;
	}

	private void assertMaskedAndCut(String dump) {
		assertTrue(dump, dump.contains("parameter=password=***\n"));
		assertTrue(dump, dump.contains("parameter=note=abcde..."));
		// The query string is masked per reserved name but not cut, so the note stays whole here.
		assertTrue(dump, dump.contains("queryString=password=***&note=abcdefghij"));
		assertTrue(dump, dump.contains("header=Authorization=*********"));
		assertTrue(dump, dump.contains("cookie=JSESSIONID=***"));
		assertTrue(dump, dump.contains("requestedSessionId=****"));
		// A listed attribute gets a leading star and shows its value; an unlisted one shows only
		// its name.
		assertTrue(dump, dump.contains("*attribute=user=alice"));
		assertTrue(dump, dump.contains("attribute=hidden"));
		assertFalse(dump, dump.contains("pw1") || dump.contains("xyz") || dump.contains("ignored"));
	}

	@Test
	public void captureDumpMasksCutsAndReturnsTheCaptureId() throws Exception {
		DataCaptureImpl capture = new DataCaptureImpl();
		capture.setDirectory(tmp.getRoot().getPath());
		capture.setName("dump");
		capture.setExtension(".txt");
		// With an id generated, the file is name + id + extension, which is how the test finds it.
		capture.setGenerateId(true);
		capture.afterPropertiesSet();
		RequestDumpCaptureImpl dump = configure(new RequestDumpCaptureImpl());
		dump.setDataCapture(capture);

		String id = dump.dump(request());
		assertMaskedAndCut(new String(Files.readAllBytes(new File(tmp.getRoot(), "dump" + id + ".txt").toPath())));
	}

	/** Collects what one logger writes, with its level lowered to FINE for the test. */
	private List<String> listen(Logger logger) {
		List<String> messages = new ArrayList<String>();
		// Without FINE here the helper's debug records would be dropped before they reach the
		// handler.
		logger.setLevel(Level.FINE);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getLevel() + " " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return messages;
	}

	@Test
	public void loggerDumpWritesTheSameDumpToTheLog() throws Exception {
		Logger logger = Logger.getLogger(RequestDumpLoggerImpl.class.getName());
		List<String> messages = listen(logger);
		// The logger dump returns the fixed text "logger" where the capture dump returns an id.
		assertEquals("logger", configure(new RequestDumpLoggerImpl()).dump(request()));
		// Joined with newlines so the same checks hold whether the dump arrives as one record or
		// many.
		assertMaskedAndCut(String.join("\n", messages));
	}

	@Test
	public void requestHelperLogsTheRequestAtDebugLevel() {
		Logger logger = Logger.getLogger(LogHttpServletRequestHelper.class.getName());
		List<String> messages = listen(logger);
		new LogHttpServletRequestHelper().logRequest(request());
		// The helper neither masks nor cuts, and pads each label to one width; each line is its
		// own FINE record, so whole lines are matched.
		assertTrue(messages.toString(), messages.contains("FINE REQUEST URI       =/app/data"));
		assertTrue(messages.toString(), messages.contains("FINE          parameter=note=abcdefghij"));
	}

}
