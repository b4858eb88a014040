// Stand-in for ksoap2-android's SoapEnvelope: the SOAP version constants and the request/response bodies.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The request body (a SoapObject). */
    public Object bodyOut;
    /** The parsed response body: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
