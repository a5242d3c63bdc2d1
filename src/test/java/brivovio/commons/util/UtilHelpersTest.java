/*
 * Unit checks for the static helpers: string-to-int conversion with defaults, the default
 * date-time format, entity escaping, padding and snippets, quoted CSV splitting, BigInteger and
 * BigDecimal increment, exception unwrapping and summaries, reflective bean access by property
 * name, and the file comparators. The comparator files are created in a temporary folder with
 * chosen sizes and modification times, so each ordering comes out different.
 */
package brivovio.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brivovio.commons.util.helper.CsvHelper;
import brivovio.commons.util.helper.NumberHelper;

/**
 * Conversions, strings, CSV, numbers, exceptions, reflection and file sorting.
 */
public class UtilHelpersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void conversions() {
		// toInt trims, so " 42 " is 42; "4.0" is not an integer, so the given default 7 comes
		// back; null gives 0.
		assertEquals(42, ConversionUtils.toInt(" 42 "));
		assertEquals(7, ConversionUtils.toInt("4.0", 7));
		assertEquals(0, ConversionUtils.toInt(null));
		Date date = new GregorianCalendar(2026, 11, 16, 9, 5, 7).getTime();
		// The format runs from the year to the second and then two more digits, which stay 00 even
		// with 3 ms added.
		assertEquals("2026121609050700", ConversionUtils.getDateTimeInDefaultFormat(new Date(date.getTime() + 3)));
		// All four of less-than, ampersand, double quote and greater-than are replaced by
		// entities.
		assertEquals("a&lt;b&amp;&quot;c&quot;&gt;", ConversionUtils.substituteCharEntities("a<b&\"c\">"));
	}

	@Test
	public void strings() {
		// pad fills on the right up to the length, using spaces when no fill character is given,
		// and leaves a longer string uncut.
		assertEquals("ab***", StringUtility.pad("ab", 5, '*'));
		assertEquals("ab          |", StringUtility.pad("ab", 12) + "|");
		assertEquals("abc", StringUtility.pad("abc", 2));
		// rtrim strips only trailing spaces and keeps the leading one.
		assertEquals(" a", StringUtility.rtrim(" a  "));
		// getSnippet keeps the first n characters and adds three dots only when something was cut
		// off.
		assertEquals("abc...", StringUtility.getSnippet("abcdef", 3));
		assertEquals("abc", StringUtility.getSnippet("abc", 3));
		// Only the single letter y counts as true here; yes is false.
		assertTrue(StringUtility.toBoolean("y"));
		assertFalse(StringUtility.toBoolean("yes"));
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("b", 2);
		map.put("a", 1);
		// The map is listed one key=value per line after a heading ending in contains:.
		assertTrue(StringUtility.getMapContents(map).endsWith("contains:\na=1\nb=2"));
	}

	@Test
	public void csvAndNumbers() {
		// Quoted fields keep their commas and lose the quotes; a trailing comma gives a final
		// empty item.
		assertEquals(Arrays.asList("a", "b,c", "d"), CsvHelper.CSVItems("a,\"b,c\",d"));
		assertEquals(Arrays.asList("a", ""), CsvHelper.CSVItems("a,"));
		assertEquals("b", CsvHelper.CSVItem("a,b,c", 1));
		// An index past the last item gives an empty string.
		assertEquals("", CsvHelper.CSVItem("a,b,c", 3));
		assertEquals("d", CsvHelper.CSVItem("a,\"b,c\",d", 2));
		// The comma after an unclosed quote does not split, so there is no item at index 1.
		assertEquals("", CsvHelper.CSVItem("\"a,b", 1));
		// CSVCount takes its separator as a parameter, here a dot.
		assertEquals(2, CsvHelper.CSVCount("a.b", "."));
		// Unlike CSVItems, csvToArray drops empty items.
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(CsvHelper.csvToArray("a,,b")));
		// Incrementing a null BigInteger starts from zero and gives one.
		assertEquals(BigInteger.ONE, NumberHelper.increment((BigInteger) null));
		assertEquals(new BigDecimal("2.5"), NumberHelper.increment(new BigDecimal("1.5")));
	}

	@Test
	public void exceptions() {
		IllegalStateException root = new IllegalStateException("root");
		// coreException follows both the InvocationTargetException and the ServletException
		// wrapper down to the innermost cause.
		assertSame(root, ExceptionUtils.coreException(new InvocationTargetException(new ServletException("outer", root))));
		assertTrue(ExceptionUtils.throwableToString(root).contains("at brivovio.commons.util.UtilHelpersTest"));
		// The summary uses the full class name with the message, while the root cause message uses
		// the simple class name.
		assertEquals("java.io.IOException: disk", ExceptionUtils.buildSummarizedErrorMessage(new IOException("disk")));
		assertEquals("IllegalStateException: root", ExceptionUtils.getRootCauseMessage(new Exception(root)));
		// Null gives a fixed text rather than an exception from either method.
		assertEquals("Exception is null", ExceptionUtils.buildSummarizedErrorMessage(null));
		assertEquals("Exception is null", ExceptionUtils.getRootCauseMessage(null));
	}

	/**
	 * Bean with a String, an int and a boolean property, so the reflective setter has to convert
	 * text into each type.
	 */
	public static class Bean {
		private String name;
		private int count;
		private boolean active;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
		public boolean isActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public int id() { return count; }
	}

	@Test
	public void reflectionSetsAndGetsByName() throws Exception {
		ReflectionUtility reflection = new ReflectionUtility(new Bean());
		// Property names are given as they follow get, set or is; values go in as strings and are
		// converted to the setter's type, so "3" becomes the int 3 and "TRUE" the boolean true.
		reflection.setProperty("Name", "pen");
		reflection.setProperty("Count", "3");
		reflection.setProperty("Active", "TRUE");
		assertEquals("pen", reflection.getProperty("Name"));
		assertEquals(3, reflection.getProperty("Count"));
		assertEquals(true, reflection.getProperty("Active"));
		try {
			// A name with no matching accessor throws IllegalArgumentException.
			reflection.getProperty("Colour");
			fail("an unknown property must be refused");
		} catch (IllegalArgumentException expected) {
		}
		// isMethodNameDefined checks the full method name, prefix included.
		assertTrue(ReflectionUtility.isMethodNameDefined(new Bean(), "setCount"));
		assertFalse(ReflectionUtility.isMethodNameDefined(new Bean(), "setColour"));
	}

	/**
	 * Creates a zero-filled file of the given size and sets its modification time in milliseconds.
	 */
	private File file(String name, int size, long modified) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), new byte[size]);
		f.setLastModified(modified);
		return f;
	}

	@SuppressWarnings("unchecked")
	private List<File> sorted(List<File> files, java.util.Comparator comparator) {
		List<File> copy = new ArrayList<File>(files);
		Collections.sort(copy, comparator);
		return copy;
	}

	@Test
	public void filesSortByNameSizeAndDateBothWays() throws Exception {
		// Name, size and time are chosen so the three orders differ: by name a, b, c; by size c
		// (10), a (20), b (30); by time b, c, a.
		File a = file("a", 20, 3000000000L);
		File b = file("b", 30, 1000000000L);
		File c = file("c", 10, 2000000000L);
		List<File> files = Arrays.asList(b, c, a);
		assertEquals(Arrays.asList(a, b, c), sorted(files, FileComparatorFactory.FileNameComparator));
		assertEquals(Arrays.asList(c, b, a), sorted(files, FileComparatorFactory.FileNameComparatorDesc));
		assertEquals(Arrays.asList(c, a, b), sorted(files, FileComparatorFactory.FileSizeComparator));
		assertEquals(Arrays.asList(b, a, c), sorted(files, FileComparatorFactory.FileSizeComparatorDesc));
		assertEquals(Arrays.asList(b, c, a), sorted(files, FileComparatorFactory.FileModifyDateComparator));
		assertEquals(Arrays.asList(a, c, b), sorted(files, FileComparatorFactory.FileModifyDateComparatorDesc));
	}

}
