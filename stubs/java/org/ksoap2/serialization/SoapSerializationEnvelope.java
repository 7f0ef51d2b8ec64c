// Stand-in for ksoap2's SoapSerializationEnvelope (no registry here serves ksoap2): only the
// members this app calls, written from its callers.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the request's properties are written in the namespace of the request element. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The result of the answer: the first child of the response element, its text when simple. */
    public Object getResponse() {
        SoapObject response = (SoapObject) bodyIn;
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }
}
