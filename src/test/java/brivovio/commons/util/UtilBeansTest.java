/*
 * Exercises RegistryImpl as a Spring bean whose map sends registry keys to bean names. It also
 * covers DataCaptureImpl, which writes files named from a directory, a name, an optional id and an
 * extension, plus the date parsing and formatting helpers. Each object is configured through
 * setters and then afterPropertiesSet before use, as the container would do it.
 */
package brivovio.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.StaticApplicationContext;

/**
 * The registry, data capture and the date helpers.
 */
public class UtilBeansTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void registryFindsTheBeanOfARegisteredKey() throws Exception {
		StaticApplicationContext ctx = new StaticApplicationContext();
		Object printer = new Object();
		ctx.getBeanFactory().registerSingleton("printerBean", printer);
		// The registry maps the key print to the bean name printerBean.
		ctx.registerSingleton("registry", RegistryImpl.class,
				new MutablePropertyValues(Collections.singletonMap("registry", Collections.singletonMap("print", "printerBean"))));
		ctx.refresh();
		Registry registry = ctx.getBean(Registry.class);

		// The lookup returns the very object registered under that bean name.
		assertSame(printer, registry.getBeanFromRegistryEntry("print"));
		// An unregistered key gives null, not an exception.
		assertNull(registry.findRegistryEntry("fax"));
		try {
			new RegistryImpl().afterPropertiesSet();
			fail("a registry without a map must not start");
		} catch (IllegalArgumentException expected) {
		}
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "UTF-8");
	}

	@Test
	public void dataCaptureWritesDirectoryNameIdExtension() throws Exception {
		DataCaptureImpl capture = new DataCaptureImpl();
		capture.setDirectory(tmp.getRoot().getPath());
		capture.setName("cap");
		capture.setExtension(".txt");
		capture.afterPropertiesSet();
		// Without generated ids, save returns null and the file is just the name plus the
		// extension, cap.txt.
		assertNull(capture.save("plain"));
		assertEquals("plain", read("cap.txt"));

		capture.setGenerateId(true);
		// With ids on, the returned id goes between the name and the extension.
		String id = capture.save("with id");
		assertEquals("with id", read("cap" + id + ".txt"));

		// The directory does not exist and is not created; the save does not throw, and the text
		// is lost.
		capture.setDirectory(tmp.getRoot().getPath() + "/missing/");
		capture.save("1", "lost");
		assertFalse(new File(tmp.getRoot(), "missing").exists());

		// The mock writes nothing and returns an empty id.
		assertEquals("", new MockDataCaptureImpl().save("nothing"));
	}

	@Test
	public void dateParserUsesConfiguredPatternsOrTheDefaults() throws Exception {
		// GregorianCalendar months count from zero, so 11 is December.
		Date expected = new GregorianCalendar(2026, 11, 16).getTime();
		DateParser defaults = new DateParser();
		defaults.afterPropertiesSet();
		// With no patterns set, the defaults accept a month/day/two-digit-year form.
		assertEquals(expected, defaults.parseStringToDate("12/16/26"));

		DateParser configured = new DateParser();
		configured.setPatterns(Arrays.asList("yyyy-MM-dd"));
		configured.afterPropertiesSet();
		assertEquals(expected, configured.parseStringToDate("2026-12-16"));
		try {
			// Configured patterns replace the defaults rather than adding to them, so the default
			// form now fails.
			configured.parseStringToDate("12/16/26");
			fail("no pattern takes it");
		} catch (ParseException expectedFailure) {
		}
	}

	@Test
	public void adjustingFormatterMovesAndCuts() {
		// The time is noon on the 16th, so shifting it by whole days does not cross into another
		// day.
		long noon = new GregorianCalendar(2026, 11, 16, 12, 0).getTimeInMillis();
		AdjustingDateFormatter formatter = new AdjustingDateFormatter();
		formatter.setFormat("yyyyMMdd");
		formatter.setDaysAdjustment(2);
		// Adding 2 days moves the day from 16 to 18; with alwaysSubtractDays the same 2 is taken
		// away, giving 14.
		assertEquals("20261218", formatter.format(noon));
		formatter.setAlwaysSubtractDays(true);
		assertEquals("20261214", formatter.format(noon));
		formatter.setMaxFormatLength(6);
		// A maximum length of 6 keeps the first six characters of 20261214, leaving 202612.
		assertEquals("202612", formatter.format(noon));
	}

}
