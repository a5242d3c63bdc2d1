/*
 * Stand-in for the outside udirect request binding of the same name, which no registry serves:
 * a plain bean with only the members that brivovio.commons.pesc.PescPropertyOverlayer uses.
 */
package udirect.apis.sis.interfaces.request;

import java.math.BigInteger;

public class ControlType {

	private BigInteger controlBatchId;

	private String controlRequestServerName;

	private String controlRecord;

	private String controlRequestType;

	public BigInteger getControlBatchId() {
		return controlBatchId;
	}

	public void setControlBatchId(BigInteger controlBatchId) {
		this.controlBatchId = controlBatchId;
	}

	public String getControlRequestServerName() {
		return controlRequestServerName;
	}

	public void setControlRequestServerName(String controlRequestServerName) {
		this.controlRequestServerName = controlRequestServerName;
	}

	public String getControlRecord() {
		return controlRecord;
	}

	public void setControlRecord(String controlRecord) {
		this.controlRecord = controlRecord;
	}

	public String getControlRequestType() {
		return controlRequestType;
	}

	public void setControlRequestType(String controlRequestType) {
		this.controlRequestType = controlRequestType;
	}

}
