/*
 * Stand-in for the outside udirect request binding of the same name, which no registry serves:
 * a plain bean with only the members that brivovio.commons.pesc.PescPropertyOverlayer uses.
 */
package udirect.apis.sis.interfaces.request;

public class RequestDocument {

	private Envelope envelope;

	private RequestDetail requestDetail;

	public Envelope getEnvelope() {
		return envelope;
	}

	public void setEnvelope(Envelope envelope) {
		this.envelope = envelope;
	}

	public RequestDetail getRequestDetail() {
		return requestDetail;
	}

	public void setRequestDetail(RequestDetail requestDetail) {
		this.requestDetail = requestDetail;
	}

}
