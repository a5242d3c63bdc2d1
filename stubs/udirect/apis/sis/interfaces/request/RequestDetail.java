/*
 * Stand-in for the outside udirect request binding of the same name, which no registry serves:
 * a plain bean with only the members that brivovio.commons.pesc.PescPropertyOverlayer uses.
 */
package udirect.apis.sis.interfaces.request;

import java.util.ArrayList;
import java.util.List;

public class RequestDetail {

	private ControlType control;

	private List<RequestData> requestData = new ArrayList<RequestData>();

	public ControlType getControl() {
		return control;
	}

	public void setControl(ControlType control) {
		this.control = control;
	}

	/**
	 * The live list: callers add request data to it.
	 */
	public List<RequestData> getRequestData() {
		return requestData;
	}

	public static class RequestData {

		private DegreeProgramType degreeProgram;

		private List<CourseInstitutionType> courseInstitution = new ArrayList<CourseInstitutionType>();

		public DegreeProgramType getDegreeProgram() {
			return degreeProgram;
		}

		public void setDegreeProgram(DegreeProgramType degreeProgram) {
			this.degreeProgram = degreeProgram;
		}

		/**
		 * The live list: callers add course institutions to it.
		 */
		public List<CourseInstitutionType> getCourseInstitution() {
			return courseInstitution;
		}

	}

}
