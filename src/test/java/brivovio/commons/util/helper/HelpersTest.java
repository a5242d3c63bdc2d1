/*
 * Checks GzipHelper's file compression and percentage division, IoHelper reading a stream and then
 * closing it, ClassLoaderResourceStreamHelper finding a class-path properties file,
 * RetryDelayHelper's doubling delays, and InetAddressHelper's address printing. Files live in a
 * temporary folder, and sample.properties must be on the test class path, starting with
 * colour=blue.
 */
package brivovio.commons.util.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.UnhandledException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brivovio.commons.util.http.GzipHelper;

/**
 * Gzip files, streams and resources, retry delays and addresses.
 */
public class HelpersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gzipFileInflatesToItsInput() throws Exception {
		File orig = tmp.newFile("data.txt");
		Files.write(orig.toPath(), "some text to squeeze".getBytes("UTF-8"));
		File gz = new GzipHelper().gzipFile(orig.getPath());
		// The gzip file is written next to the original, with .gz added to its path.
		assertEquals(orig.getPath() + ".gz", gz.getPath());
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(gz))) {
			assertEquals("some text to squeeze", IOUtils.toString(in, "UTF-8"));
		}
		// 3 out of 4 is 75 percent, returned as a float.
		assertEquals(75.0f, new GzipHelper().divideWithResultAsPercentage(3, 4), 0.0f);
		try {
			// A missing input file comes out as commons-lang UnhandledException, not IOException.
			new GzipHelper().gzipFile(new File(tmp.getRoot(), "missing.txt").getPath());
			fail("a missing file must not give a gzip file");
		} catch (UnhandledException expected) {
		}
	}

	@Test
	public void streamsAndResourcesAreRead() throws Exception {
		boolean[] closed = new boolean[1];
		// close is overridden to record the call, which proves the helper closes the stream.
		ByteArrayInputStream in = new ByteArrayInputStream("read me".getBytes("UTF-8")) {
			public void close() {
				closed[0] = true;
			}
		};
		assertEquals("read me", IoHelper.readStringFromStreamAndClose(in));
		assertTrue(closed[0]);

		String name = "brivovio/commons/util/helper/sample.properties";
		assertTrue(ClassLoaderResourceStreamHelper.getResourceContent(getClass(), name).startsWith("colour=blue"));
		assertEquals("blue", ClassLoaderResourceStreamHelper.getResourceContentAsProperties(getClass(), name).getProperty("colour"));
		// Given several names when none of them exists, the lookup returns null rather than
		// throwing.
		assertNull(ClassLoaderResourceStreamHelper.getResourceAsStream(getClass(), new String[] {"none.txt", "none.properties"}));
	}

	@Test
	public void retryDelaysDoubleUpToTheCapOrStayFixed() {
		RetryDelayHelper retry = new RetryDelayHelper();
		// The first retry waits 300000 ms and each later one doubles, so the eighth is 300000 ×
		// 2^7 = 38400000. The ninth would be 76800000 but is cut to the cap of 43200000, which
		// also holds for any larger count, such as 500.
		assertEquals(300000L, retry.calcRetryDelay(1));
		assertEquals(600000L, retry.calcRetryDelay(2));
		assertEquals(38400000L, retry.calcRetryDelay(8));
		assertEquals(43200000L, retry.calcRetryDelay(9));
		assertEquals(43200000L, retry.calcRetryDelay(500));
		long inFive = System.currentTimeMillis() + 300000L;
		// Count 0 also gives 300000 ms from now; the 5 s margin covers the time between the two
		// clock reads.
		assertTrue(Math.abs(retry.calcNextRetryDate(0).getTime() - inFive) < 5000);
		retry.setFixedDelay(true);
		// With a fixed delay the count is ignored.
		assertEquals(300000L, retry.calcRetryDelay(20));
	}

	@Test
	public void addressesPrintDottedAndSkipLoopback() throws Exception {
		InetAddressHelper helper = InetAddressHelper.getInstance();
		assertEquals("127.0.0.1", helper.ipAddr("127.0.0.1"));
		// Java bytes above 127 are negative, so 200 and 255 check that the helper prints them
		// unsigned.
		assertEquals("200.1.2.255", helper.ipAddr(InetAddress.getByAddress(new byte[] {(byte) 200, 1, 2, (byte) 255})));
		// Loopback addresses are left out of the local address list.
		for (Iterator i = helper.getAllLocalInetAddresses(); i.hasNext();)
			assertFalse(((InetAddress) i.next()).isLoopbackAddress());
	}

}
