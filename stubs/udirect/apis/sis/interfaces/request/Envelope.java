/*
 * Stand-in for the outside udirect request binding of the same name, which no registry serves:
 * a plain bean with only the members that brivovio.commons.pesc.PescPropertyOverlayer uses.
 */
package udirect.apis.sis.interfaces.request;

import java.math.BigInteger;

public class Envelope {

	private String partyId;

	private String requestType;

	private String transactionType;

	private BigInteger documentNumber;

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public BigInteger getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(BigInteger documentNumber) {
		this.documentNumber = documentNumber;
	}

}
