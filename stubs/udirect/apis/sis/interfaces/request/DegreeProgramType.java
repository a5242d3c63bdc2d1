/*
 * Stand-in for the outside udirect request binding of the same name, which no registry serves:
 * a plain bean with only the members that brivovio.commons.pesc.PescPropertyOverlayer uses.
 */
package udirect.apis.sis.interfaces.request;

public class DegreeProgramType {

	private InstitutionType institution;

	public InstitutionType getInstitution() {
		return institution;
	}

	public void setInstitution(InstitutionType institution) {
		this.institution = institution;
	}

}
