// Stand-in for ksoap2's SoapEnvelope (no registry here serves ksoap2): only the members this app
// calls, written from its callers.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The body of the answer, once a transport has called the service. */
    public Object bodyIn;
    /** The request object to send. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
