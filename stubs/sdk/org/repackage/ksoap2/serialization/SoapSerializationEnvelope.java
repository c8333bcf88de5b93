/* Stand-in for the ksoap2 SoapSerializationEnvelope (repackaged, member names as the app calls them):
 * writes a SOAP 1.1 envelope (header elements + the outgoing SoapObject) with kxml2 and reads the reply's
 * body back into a SoapObject. */
package org.repackage.ksoap2.serialization;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Header elements written into soap:Header. */
    public Element[] d;
    /** The outgoing SoapObject. */
    public Object bodyOut;
    /** .NET style: parameters in the method's namespace and without xsi:type attributes. */
    public boolean p;
    /** After a call: a SoapObject built from the reply body's element. */
    public Object a;

    /** version 100 and 110 both mean the SOAP 1.1 envelope namespace, the only one written here. */
    public SoapSerializationEnvelope(int version) {
    }

    /** Sets the outgoing SoapObject. */
    public void a(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Writes the whole envelope to the serializer (whose output is already set). */
    public void write(XmlSerializer xs) throws IOException {
        xs.setPrefix("soap", ENV);
        if (!p) {
            xs.setPrefix("i", XSI);
            xs.setPrefix("d", XSD);
        }
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Header");
        if (d != null) {
            for (Element e : d) {
                xs.setPrefix("", e.getNamespace());
                e.write(xs);
            }
        }
        xs.endTag(ENV, "Header");
        xs.startTag(ENV, "Body");
        SoapObject so = (SoapObject) bodyOut;
        if (p) {
            xs.setPrefix("", so.namespace);
        } else {
            xs.setPrefix("n0", so.namespace);
        }
        writeObject(xs, so);
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.flush();
    }

    private void writeObject(XmlSerializer xs, SoapObject so) throws IOException {
        xs.startTag(so.namespace, so.name);
        String ns = p ? so.namespace : "";
        for (int i = 0; i < so.names.size(); i++) {
            Object v = so.values.get(i);
            if (v instanceof SoapObject) {
                writeObject(xs, (SoapObject) v);
                continue;
            }
            xs.startTag(ns, so.names.get(i));
            if (!p) {
                xs.attribute(XSI, "type", "d:string");
            }
            if (v != null) {
                xs.text(v.toString());
            }
            xs.endTag(ns, so.names.get(i));
        }
        xs.endTag(so.namespace, so.name);
    }

    /** Reads a reply envelope (namespace-aware parser, before its first tag) into {@link #a}; a Fault throws. */
    public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
        a = null;
        xp.nextTag();
        xp.require(XmlPullParser.START_TAG, ENV, "Envelope");
        xp.nextTag();
        if ("Header".equals(xp.getName()) && ENV.equals(xp.getNamespace())) {
            skip(xp);
            xp.nextTag();
        }
        xp.require(XmlPullParser.START_TAG, ENV, "Body");
        if (xp.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        if ("Fault".equals(xp.getName()) && ENV.equals(xp.getNamespace())) {
            String fault = "SOAP Fault";
            while (xp.nextTag() == XmlPullParser.START_TAG) {
                String tag = xp.getName();
                Object v = readValue(xp);
                fault += " " + tag + "=" + v;
            }
            throw new IOException(fault);
        }
        a = readValue(xp);
    }

    /** The current element as a SoapObject when it has child elements, else its text; null when xsi:nil. */
    private Object readValue(XmlPullParser xp) throws IOException, XmlPullParserException {
        SoapObject so = new SoapObject(xp.getNamespace(), xp.getName());
        boolean nil = "true".equals(xp.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        boolean children = false;
        for (int ev = xp.next(); ev != XmlPullParser.END_TAG; ev = xp.next()) {
            if (ev == XmlPullParser.START_TAG) {
                children = true;
                String name = xp.getName();
                so.b(name, readValue(xp));
            } else if (ev == XmlPullParser.TEXT) {
                text.append(xp.getText());
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of reply", xp, null);
            }
        }
        return nil ? null : children ? so : text.toString();
    }

    private static void skip(XmlPullParser xp) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int ev = xp.next();
            depth += ev == XmlPullParser.START_TAG ? 1 : ev == XmlPullParser.END_TAG ? -1 : 0;
        }
    }
}
