/*
 * Stand-in for the outside udirect request binding of the same name, which no registry serves:
 * a plain bean with only the members that brivovio.commons.pesc.PescPropertyOverlayer uses.
 */
package udirect.apis.sis.interfaces.request;

public class EntityIDType {

	private String entityIDCode;

	private String entityIDCodeGroup;

	private String entityIDCodeQualifier;

	public String getEntityIDCode() {
		return entityIDCode;
	}

	public void setEntityIDCode(String entityIDCode) {
		this.entityIDCode = entityIDCode;
	}

	public String getEntityIDCodeGroup() {
		return entityIDCodeGroup;
	}

	public void setEntityIDCodeGroup(String entityIDCodeGroup) {
		this.entityIDCodeGroup = entityIDCodeGroup;
	}

	public String getEntityIDCodeQualifier() {
		return entityIDCodeQualifier;
	}

	public void setEntityIDCodeQualifier(String entityIDCodeQualifier) {
		this.entityIDCodeQualifier = entityIDCodeQualifier;
	}

}
