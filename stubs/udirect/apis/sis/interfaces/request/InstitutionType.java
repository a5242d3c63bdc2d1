/*
 * Stand-in for the outside udirect request binding of the same name, which no registry serves:
 * a plain bean with only the members that brivovio.commons.pesc.PescPropertyOverlayer uses.
 */
package udirect.apis.sis.interfaces.request;

public class InstitutionType {

	private EntityIDType entity;

	public EntityIDType getEntity() {
		return entity;
	}

	public void setEntity(EntityIDType entity) {
		this.entity = entity;
	}

}
