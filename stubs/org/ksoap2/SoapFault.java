// Stand-in for ksoap2's org.ksoap2.SoapFault, written for this project: a SOAP fault from the
// server, thrown by HttpTransportSE.call and SoapSerializationEnvelope.getResponse.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * This stub lacks the faultactor and detail fields that ksoap2 keeps.
	 */
	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
