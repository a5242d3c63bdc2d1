/*
 * Fills in parts of a request document from configured maps of property values. overlayAll reads a
 * job id from a Spring bean and parses it as a BigInteger. It then runs each overlay whose map is
 * non-empty, in this order: envelope, control, degree-program institution entity, course
 * institution entity. Each overlay creates any missing target object through the JAXB
 * ObjectFactory, then copies its map onto it with BeanUtils.populate, so map keys are bean
 * property names. The application context must be injected before overlayAll or getJobid runs.
 */
package brivovio.commons.pesc;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

import udirect.apis.sis.interfaces.request.ObjectFactory;
import udirect.apis.sis.interfaces.request.RequestDocument;

/**
 * supplement/overlay/populate a pesc request jaxb object with
 * configuration properties
 */
public class PescPropertyOverlayer implements ApplicationContextAware
{

	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * Each of these four maps, from property name to value, feeds one overlay; a null or empty map
	 * makes overlayAll skip that overlay.
	 */
	private Map envelopeProps;

	private Map controlTypeProps;

	private Map dprogProps;

	private Map courseProps;

	/**
	 * The bean under this name must be a String holding a decimal integer, because overlayAll
	 * casts it to String and parses it.
	 */
	private String jobIdBeanName;

	/** when ApplicationContext is available, we can access it */
	private ApplicationContext ctx;

	/**
	 * Supplies the envelope, control, institution and entity objects that the overlays attach when
	 * the document lacks them.
	 */
	private ObjectFactory jaxObjFactory = new ObjectFactory();

	public void overlayAll(RequestDocument reqdoc) throws InvocationTargetException,

	IllegalAccessException
	{
		// The id is fetched and parsed before any map is checked, so a non-String bean or a
		// non-numeric value makes the whole call throw even if every map is empty; a bean value of
		// "12345" gives 12345.
		BigInteger jobid = new BigInteger((String) getJobid());

		// CollectionUtils.isEmpty treats null as empty, so an unset map simply skips its overlay.
		if (!CollectionUtils.isEmpty(envelopeProps))
			overlayEnvelope(reqdoc, jobid);

		if (!CollectionUtils.isEmpty(controlTypeProps))
			overlayControlType(reqdoc, jobid);

		if (!CollectionUtils.isEmpty(dprogProps))
			overlayDprog(reqdoc);

		if (!CollectionUtils.isEmpty(courseProps))
			overlayCourseInst(reqdoc);
	}

	/**
	 * if envelope object doesnt exist we create one. then we
	 * populate/overlay members from properties.
	 * 
	 * @param reqdoc
	 * @param jobid
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void overlayEnvelope(RequestDocument reqdoc, BigInteger jobid)
			throws InvocationTargetException,

			IllegalAccessException
	{
		// An existing envelope is kept, and populate only overwrites the properties named in
		// envelopeProps.
		if (reqdoc.getEnvelope() == null) { 

			reqdoc.setEnvelope(jaxObjFactory.createEnvelope());
		}

		BeanUtils.populate(reqdoc.getEnvelope(), envelopeProps);

		// Set after populate, so the job id wins over any documentNumber key in envelopeProps.
		reqdoc.getEnvelope().setDocumentNumber(jobid);

		if (logger.isDebugEnabled())
		{
			logger.debug("partyId=" + reqdoc.getEnvelope().getPartyId());
			logger.debug("requestType=" + reqdoc.getEnvelope().getRequestType());
			logger.debug("transactionType=" + reqdoc.getEnvelope().getTransactionType());
			logger.debug("documentNumber=" + reqdoc.getEnvelope().getDocumentNumber());
		}
	}

	/**
	 * 
	 * @param reqdoc
	 * @param jobid
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void overlayControlType(RequestDocument reqdoc, BigInteger jobid)
			throws InvocationTargetException,

			IllegalAccessException
	{
		// Only the control is created here; getRequestDetail() must already be non-null or this
		// line throws NullPointerException.
		if (reqdoc.getRequestDetail().getControl() == null) {

			reqdoc.getRequestDetail().setControl(jaxObjFactory.createControlType());
		}

		BeanUtils.populate(reqdoc.getRequestDetail().getControl(), controlTypeProps);

			// Written after populate, so the job id replaces any controlBatchId taken from
			// controlTypeProps.
			reqdoc.getRequestDetail().getControl().setControlBatchId(jobid);

			if (logger.isDebugEnabled())
			{
				logger.debug("controlRequestServerName="
						+ reqdoc.getRequestDetail().getControl().getControlRequestServerName());

				logger.debug("controlRecord="
						+ reqdoc.getRequestDetail().getControl().getControlRecord());

				logger.debug("controlRequestType="
						+ reqdoc.getRequestDetail().getControl().getControlRequestType());
			}
	}

	public void overlayDprog(RequestDocument reqdoc) throws InvocationTargetException,

	IllegalAccessException
	{

		// The request data list must hold at least one entry with a non-null degree program; only
		// the first entry is touched, and only its institution and entity are created when absent.
		if (reqdoc.getRequestDetail().getRequestData().get(0)
				.getDegreeProgram().getInstitution() == null)
		{
			reqdoc.getRequestDetail().getRequestData().get(0)
					.getDegreeProgram().setInstitution(jaxObjFactory.createInstitutionType());
		}

		if (reqdoc.getRequestDetail().getRequestData().get(0)
				.getDegreeProgram().getInstitution().getEntity() == null)
		{
			reqdoc.getRequestDetail().getRequestData().get(0)
					.getDegreeProgram().getInstitution().setEntity(jaxObjFactory.createEntityIDType());
		}

		// Only the entity receives dprogProps, so keys must be entity property names such as
		// entityIDCode.
		BeanUtils.populate(reqdoc.getRequestDetail().getRequestData().get(0)
				.getDegreeProgram().getInstitution().getEntity(), dprogProps);

		if (logger.isDebugEnabled())
		{
			logger.debug("entityIDCode="
					+ reqdoc.getRequestDetail().getRequestData().get(0)
					.getDegreeProgram().getInstitution().getEntity().getEntityIDCode());

			logger.debug("entityIDCodeGroup="
					+ reqdoc.getRequestDetail().getRequestData().get(0)
					.getDegreeProgram().getInstitution().getEntity().getEntityIDCodeGroup());

			logger.debug("entityIDCodeQualifier="
					+ reqdoc.getRequestDetail().getRequestData().get(0)
					.getDegreeProgram().getInstitution().getEntity().getEntityIDCodeQualifier());
		}
	}

	/**
	 * populate values from config. construct containing objects only if they
	 * do not exist. nothing is done unless the first course institution has
	 * courses.
	 * 
	 * @param reqdoc
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public void overlayCourseInst(RequestDocument reqdoc) throws InvocationTargetException,

	IllegalAccessException
	{
		// Returns without change when there are no course institutions or the first one has no
		// courses; entries after the first are never touched.
		if (CollectionUtils.isEmpty(reqdoc.getRequestDetail().getRequestData().get(0)
				.getCourseInstitution())
				|| CollectionUtils.isEmpty(reqdoc.getRequestDetail().getRequestData().get(0)
				.getCourseInstitution().get(0).getCourse()))
		{
			return;
		}
		// Logs the first institution's course list at info level on every overlay that gets this
		// far.
		logger.info(reqdoc.getRequestDetail().getRequestData().get(0)
				.getCourseInstitution().get(0).getCourse());
		// Missing institution and entity are created in turn so the populate below has a target.
		if (reqdoc.getRequestDetail().getRequestData().get(0)
				.getCourseInstitution().get(0).getInstitution() == null)
		{
			reqdoc.getRequestDetail().getRequestData().get(0)
					.getCourseInstitution().get(0).setInstitution(jaxObjFactory.createInstitutionType());
		}

		if (reqdoc.getRequestDetail().getRequestData().get(0)
				.getCourseInstitution().get(0).getInstitution().getEntity() == null)
		{
			reqdoc.getRequestDetail().getRequestData().get(0)
					.getCourseInstitution().get(0).getInstitution().setEntity(jaxObjFactory.createEntityIDType());
		}

		// courseProps are applied to the first course institution's entity alone.
		BeanUtils.populate(reqdoc.getRequestDetail().getRequestData().get(0)
				.getCourseInstitution().get(0).getInstitution().getEntity(), courseProps);

		if (logger.isDebugEnabled())
		{
			logger.debug("entityIDCode="
					+ reqdoc.getRequestDetail().getRequestData().get(0)
					.getCourseInstitution().get(0).getInstitution().getEntity().getEntityIDCode());

			logger.debug("entityIDCodeGroup="
							+ reqdoc.getRequestDetail().getRequestData().get(0)
							.getCourseInstitution().get(0).getInstitution()
							.getEntity().getEntityIDCodeGroup());

			logger.debug("entityIDCodeQualifier="
							+ reqdoc.getRequestDetail().getRequestData().get(0)
							.getCourseInstitution().get(0).getInstitution()
							.getEntity().getEntityIDCodeQualifier());
		}
	}

	public Map getEnvelopeProps()
	{
		return envelopeProps;
	}

	public void setEnvelopeProps(Map envelopeProps)
	{
		this.envelopeProps = envelopeProps;
	}

	public Map getControlTypeProps()
	{
		return controlTypeProps;
	}

	public void setControlTypeProps(Map controlTypeProps)
	{
		this.controlTypeProps = controlTypeProps;
	}

	public Map getDprogProps()
	{
		return dprogProps;
	}

	public void setDprogProps(Map dprogProps)
	{
		this.dprogProps = dprogProps;
	}

	/**
	 * set name of spring bean fetched with each request; its value is used as
	 * the job id.
	 * <p>
	 * 
	 * @param jobIdBeanName
	 *            - required
	 */
	public void setJobIdBeanName(String jobIdBeanName)
	{
		this.jobIdBeanName = jobIdBeanName;
	}

	public String getJobIdBeanName()
	{
		return jobIdBeanName;
	}

	/**
	 * Spring calls this when the bean is created in an application context; it supplies the
	 * context that getJobid reads.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException
	{
		ctx = applicationContext;
	}

	/**
	 * Looks the bean up in the context on each call; a null context here throws
	 * NullPointerException.
	 */
	public Object getJobid()
	{
		return ctx.getBean(getJobIdBeanName());
	}

	public void setCourseProps(Map courseProps)
	{
		this.courseProps = courseProps;
	}

	public Map getCourseProps()
	{
		return courseProps;
	}

}
