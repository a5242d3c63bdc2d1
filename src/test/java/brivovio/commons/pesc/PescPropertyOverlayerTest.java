/*
 * Builds a RequestDocument with one request data entry, which holds a degree program and one
 * course institution. PescPropertyOverlayer is then registered in a static Spring context with a
 * string map for each part, and the tests check what overlayAll fills in. The job id bean's text
 * 1234 ends up as both the envelope document number and the control batch id. Each test calls
 * overlayer once, because it registers beans and refreshes the shared context.
 */
package brivovio.commons.pesc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.StaticApplicationContext;

import udirect.apis.sis.interfaces.request.CourseInstitutionType;
import udirect.apis.sis.interfaces.request.DegreeProgramType;
import udirect.apis.sis.interfaces.request.RequestDetail;
import udirect.apis.sis.interfaces.request.RequestDocument;

/**
 * The overlayer as a Spring bean, with the job id from a String bean of the context.
 */
public class PescPropertyOverlayerTest {

	/**
	 * JUnit makes a new instance for every test, so each test gets its own context and document.
	 */
	private StaticApplicationContext ctx = new StaticApplicationContext();
	private RequestDocument doc = new RequestDocument();
	private RequestDetail.RequestData data = new RequestDetail.RequestData();
	private CourseInstitutionType courses = new CourseInstitutionType();

	@Before
	public void buildDocument() {
		doc.setRequestDetail(new RequestDetail());
		doc.getRequestDetail().getRequestData().add(data);
		data.setDegreeProgram(new DegreeProgramType());
		data.getCourseInstitution().add(courses);
	}

	/**
	 * The job id is registered as a ready String singleton and the overlayer gets only its bean
	 * name, which it looks up in the context. A GenericApplicationContext refreshes only once, so
	 * this helper may run only once per test.
	 */
	private PescPropertyOverlayer overlayer(Map<String, Object> props) {
		ctx.getBeanFactory().registerSingleton("jobId", "1234");
		MutablePropertyValues values = new MutablePropertyValues(props);
		values.add("jobIdBeanName", "jobId");
		ctx.registerSingleton("overlayer", PescPropertyOverlayer.class, values);
		ctx.refresh();
		return ctx.getBean(PescPropertyOverlayer.class);
	}

	/**
	 * Returns an immutable one-entry map; the envelope case copies it into a HashMap to add a
	 * second key.
	 */
	private static Map<String, String> map(String key, String value) {
		return Collections.singletonMap(key, value);
	}

	@Test
	public void overlaysEveryPartAndSetsTheJobId() throws Exception {
		courses.getCourse().add("MATH-101");
		Map<String, Object> props = new HashMap<String, Object>();
		Map<String, String> envelope = new HashMap<String, String>(map("partyId", "P1"));
		envelope.put("documentNumber", "999");
		props.put("envelopeProps", envelope);
		props.put("controlTypeProps", map("controlRecord", "R1"));
		props.put("dprogProps", map("entityIDCode", "E1"));
		props.put("courseProps", map("entityIDCodeQualifier", "Q1"));
		overlayer(props).overlayAll(doc);

		assertEquals("P1", doc.getEnvelope().getPartyId());
		// The envelope map's documentNumber of 999 loses: the job id 1234 is what lands there, as
		// a BigInteger.
		assertEquals(new BigInteger("1234"), doc.getEnvelope().getDocumentNumber());
		assertEquals("R1", doc.getRequestDetail().getControl().getControlRecord());
		// The control part takes the job id as its batch id, next to the control record from its
		// own map.
		assertEquals(new BigInteger("1234"), doc.getRequestDetail().getControl().getControlBatchId());
		assertEquals("E1", data.getDegreeProgram().getInstitution().getEntity().getEntityIDCode());
		// The course map fills the entity of the institution that belongs to the course list
		// holding MATH-101.
		assertEquals("Q1", courses.getInstitution().getEntity().getEntityIDCodeQualifier());
	}

	@Test
	public void courseNeedsACourseAndEmptyMapsLeaveTheirPartAlone() throws Exception {
		Map<String, Object> props = new HashMap<String, Object>();
		// An empty envelope map, no control or degree program maps, and a course map with no
		// course in the list.
		props.put("envelopeProps", Collections.emptyMap());
		props.put("courseProps", map("entityIDCodeQualifier", "Q1"));
		overlayer(props).overlayAll(doc);

		// Even though a job id is set, the envelope and control are not created when their maps
		// are empty or absent.
		assertNull(doc.getEnvelope());
		assertNull(doc.getRequestDetail().getControl());
		assertNull(data.getDegreeProgram().getInstitution());
		// The course map alone is not enough: with an empty course list, no institution is
		// created.
		assertNull(courses.getInstitution());
	}

}
