// Stand-in for ksoap2-android's SoapSerializationEnvelope: holds the request and gives back the result of the reply.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: properties are written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The first child of the response element (a SoapPrimitive whose toString() is its text),
     * or null when the reply has none or it is nil.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject response = (SoapObject) bodyIn;
        // With several children only the first is returned, while ksoap2 then returns a Vector of
        // them all.
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }
}
