// Stand-in for ksoap2's org.ksoap2.SoapEnvelope, written for this project: only the members the
// app uses. The library itself is not available from the repositories this build reaches.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * This is only stored: toXml always writes SOAP 1.1, whatever version is given.
	 */
	public final int version;
	/** The request body (a SoapObject) and the parsed reply body (a SoapObject or a SoapFault). */
	public Object bodyOut;
	public Object bodyIn;
	/** The SOAP encoding namespace in ksoap2; kept only so callers can set it, not written. */
	public String enc = "http://schemas.xmlsoap.org/soap/encoding/";

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
