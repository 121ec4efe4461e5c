/*
 * Part of a small SOAP 1.1 client that replaces ksoap2 (not served by the registry); only the
 * members the plug-in calls.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public final int version;

    public SoapEnvelope(int version) {
        // Only the version is kept, unlike ksoap2, whose constructor also picks the env, enc, xsi
        // and xsd namespaces from it.
        this.version = version;
    }
}
