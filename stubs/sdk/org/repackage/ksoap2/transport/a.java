/* Stand-in for the ksoap2 HTTP transport (repackaged as class "a", member names as the app calls them):
 * posts a SOAP 1.1 envelope over HttpURLConnection and parses the reply into the envelope. */
package org.repackage.ksoap2.transport;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {
    private final String url;

    public a(String url) {
        this.url = url;
    }

    /** Calls soapAction with the envelope's request; the reply body ends in envelope.a, a SOAP Fault throws. */
    public void a(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer xs = new KXmlSerializer();
        xs.setOutput(request, "UTF-8");
        envelope.write(xs);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The library's transport sends soapAction as the header exactly as given, using a
            // pair of quotes only when it is null; this stub always wraps it in double quotes.
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            conn.setFixedLengthStreamingMode(request.size());
            OutputStream out = conn.getOutputStream();
            request.writeTo(out);
            out.close();

            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP " + status);
            }
            // Unlike the library's transport, which asks for gzip and unzips such replies, this
            // stub sends no Accept-Encoding and parses the body as it arrives.
            InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            try {
                KXmlParser xp = new KXmlParser();
                xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                xp.setInput(in, null);
                envelope.parse(xp);
            } finally {
                in.close();
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
        } finally {
            conn.disconnect();
        }
    }
}
