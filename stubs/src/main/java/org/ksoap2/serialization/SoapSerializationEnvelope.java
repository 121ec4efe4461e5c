/*
 * Part of a small SOAP 1.1 client that replaces ksoap2 (not served by the registry): writes
 * bodyOut as a SOAP envelope and reads a reply into SoapObjects in bodyIn.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's only part, or the whole reply element when it has several. */
    public Object getResponse() throws IOException {
        if (fault != null) {
            // A fault comes out as a plain IOException carrying its faultstring, unlike ksoap2,
            // which throws the SoapFault.
            throw new IOException("SOAP fault: " + fault);
        }
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject in = (SoapObject) bodyIn;
        if (in.getPropertyCount() == 0) {
            return null;
        }
        return in.getPropertyCount() == 1 ? in.getProperty(0) : in;
    }

    public void write(OutputStream out) throws IOException {
        XmlSerializer s = Xml.newSerializer();
        s.setOutput(out, "UTF-8");
        s.startDocument("UTF-8", null);
        s.setPrefix("v", ENV);
        s.startTag(ENV, "Envelope");
        // No Header element is written, unlike ksoap2, which always writes one before the Body.
        s.startTag(ENV, "Body");
        if (bodyOut instanceof SoapObject) {
            writeObject(s, (SoapObject) bodyOut);
        }
        s.endTag(ENV, "Body");
        s.endTag(ENV, "Envelope");
        s.endDocument();
    }

    private void writeObject(XmlSerializer s, SoapObject o) throws IOException {
        String ns = o.namespace == null ? "" : o.namespace;
        s.startTag(ns, o.name);
        for (Map.Entry<String, Object> a : o.attributes.entrySet()) {
            s.attribute(null, a.getKey(), String.valueOf(a.getValue()));
        }
        for (int i = 0; i < o.propertyValues.size(); i++) {
            Object v = o.propertyValues.get(i);
            if (v instanceof SoapObject) {
                // A nested SoapObject is tagged with its own name, unlike ksoap2, which uses the
                // property name it was added under.
                writeObject(s, (SoapObject) v);
            } else {
                s.startTag(dotNet ? ns : "", o.propertyNames.get(i));
                if (v != null) {
                    s.text(String.valueOf(v));
                }
                s.endTag(dotNet ? ns : "", o.propertyNames.get(i));
            }
        }
        s.endTag(ns, o.name);
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.getEventType() == XmlPullParser.START_TAG && "Body".equals(p.getName())) {
                p.nextTag();
                Object body = readElement(p);
                if ("Fault".equals(p.getName()) && body instanceof SoapObject) {
                    SoapObject f = (SoapObject) body;
                    int i = f.propertyNames.indexOf("faultstring");
                    fault = i < 0 ? "unknown" : String.valueOf(f.getProperty(i));
                }
                bodyIn = body;
                return;
            }
        }
    }

    /** Reads the element at the parser: a SoapObject when it has child elements, else its text. */
    private Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject o = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = p.getName();
                o.addProperty(name, readElement(p));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        // Leaf text comes back as a String, unlike ksoap2, which gives a SoapPrimitive.
        return hasChildren ? o : text.toString();
    }
}
