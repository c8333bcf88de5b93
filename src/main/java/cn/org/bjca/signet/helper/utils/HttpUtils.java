/*
 * Posts UTF-8 JSON to the configured service URL and reads the whole reply as text, which post
 * parses into the requested class while uploadFile returns it as is. setTrustCert swaps in an
 * SSLContext that trusts one certificate; until it succeeds, HTTPS connections use the platform's
 * default trust. isServiceAvailable only tests a TCP connect.
 */
package cn.org.bjca.signet.helper.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import cn.org.bjca.signet.SignetConfig;

/**
 * The signing server's transport: JSON POSTs to SERVICE_URL + path ("m/..." or "m2/..."), replies
 * read into the given bean; HTTPS trusts the module's own certificate (setTrustCert).
 */
public final class HttpUtils {

    /**
     * Shared by every send; null until setTrustCert succeeds.
     */
    private static SSLContext sslContext;

    /** cert: Base64 DER (or PEM) of the certificate the server's TLS chain ends in. */
    public static void setTrustCert(String cert) throws Exception {
        // Removes PEM marker lines such as the BEGIN and END CERTIFICATE lines, then all
        // whitespace, leaving bare Base64.
        String b64 = cert.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, so the certificate below becomes its only
        // entry.
        store.load(null, null);
        store.setCertificateEntry("signet", CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(StringUtils.base64Decode(b64))));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        // Assigned only after every step succeeded, so a bad certificate throws and leaves the
        // previous context in use.
        sslContext = context;
    }

    public static <T> T post(String path, String body, Class<T> type) throws Exception {
        return JsonUtils.fromJson(send(path, body.getBytes("UTF-8")), type);
    }

    public static <T> T post(String path, Object request, Class<T> type) throws Exception {
        return post(path, JsonUtils.toJson(request), type);
    }

    /** Sends a file of the app's files directory; the reply is the server's JSON (with fileId). */
    public static String uploadFile(Context context, String fileName) throws Exception {
        File file = new File(context.getFilesDir(), fileName);
        // The whole file is held in memory and then sent Base64-encoded, about a third larger.
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            // Reads until the array is full or read reports end of file, since one read may return
            // fewer bytes than asked.
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) off += n;
        } finally {
            in.close();
        }
        Map<String, String> request = new HashMap<String, String>();
        request.put("fileName", fileName);
        request.put("data", StringUtils.base64Encode(data));
        return send("m2/uploadfile", JsonUtils.toJson(request).getBytes("UTF-8"));
    }

    private static String send(String path, byte[] body) throws Exception {
        // Plain concatenation with no separator, so SERVICE_URL needs its trailing slash for paths
        // like m2/uploadfile.
        HttpURLConnection conn = (HttpURLConnection) new URL(SignetConfig.getSignetConfigInfo("SERVICE_URL") + path).openConnection();
        if (conn instanceof HttpsURLConnection && sslContext != null) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Only status 200 passes; any other status, including other 2xx codes, throws with the
            // code in the message.
            if (conn.getResponseCode() != 200) {
                throw new Exception("服务器错误 " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
            } finally {
                in.close();
            }
            return new String(reply.toByteArray(), "UTF-8");
        } finally {
            // Runs on success and on any exception, releasing the connection either way.
            conn.disconnect();
        }
    }

    /** Whether the server (a URL, or host[:port]) accepts connections. */
    public static boolean isServiceAvailable(String host) {
        try {
            URL url = new URL(host.contains("://") ? host : "http://" + host);
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            Socket socket = new Socket();
            try {
                // Only a TCP connect within 5 seconds is tried; no HTTP request is sent, and any
                // exception, from parsing to refusal or timeout, gives false.
                socket.connect(new InetSocketAddress(url.getHost(), port), 5000);
            } finally {
                socket.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
