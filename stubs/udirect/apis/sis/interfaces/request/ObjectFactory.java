/*
 * Stand-in for the outside udirect request binding of the same name, which no registry serves:
 * a plain bean with only the members that brivovio.commons.pesc.PescPropertyOverlayer uses.
 */
package udirect.apis.sis.interfaces.request;

public class ObjectFactory {

	public Envelope createEnvelope() {
		return new Envelope();
	}

	public ControlType createControlType() {
		return new ControlType();
	}

	public InstitutionType createInstitutionType() {
		return new InstitutionType();
	}

	public EntityIDType createEntityIDType() {
		return new EntityIDType();
	}

}
