/*
 * Replacement for the ksoap2 SOAP client (not served by any registry here): the SOAP 1.1
 * envelope, holding the request sent (bodyOut) and the answer's value (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public Object bodyOut;
	public Object bodyIn;

	/** Only SOAP 1.1 (VER11) is written */
	public SoapEnvelope(int version) {
	}
}
