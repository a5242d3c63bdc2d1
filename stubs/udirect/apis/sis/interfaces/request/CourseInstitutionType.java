/*
 * Stand-in for the outside udirect request binding of the same name, which no registry serves:
 * a plain bean with only the members that brivovio.commons.pesc.PescPropertyOverlayer uses.
 */
package udirect.apis.sis.interfaces.request;

import java.util.ArrayList;
import java.util.List;

public class CourseInstitutionType {

	private InstitutionType institution;

	private List<Object> course = new ArrayList<Object>();

	public InstitutionType getInstitution() {
		return institution;
	}

	public void setInstitution(InstitutionType institution) {
		this.institution = institution;
	}

	/**
	 * The live list: callers add courses to it.
	 */
	public List<Object> getCourse() {
		return course;
	}

}
