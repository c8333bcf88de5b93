/* Stand-in for okhttpfinal's HttpRequest download (class "d", a() as the app calls it): fetches a URL into a
 * file on a worker thread over HttpURLConnection, reporting to the callback on the main thread. */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class d {
    public static void a(final String url, final File target, final b callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.a();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + conn.getResponseCode());
                        }
                        long total = conn.getContentLength(), done = 0, start = System.currentTimeMillis();
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                                done += n;
                                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                                final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                                main.post(new Runnable() {
                                    public void run() {
                                        callback.a(percent, speed);
                                    }
                                });
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                    main.post(new Runnable() {
                        public void run() {
                            callback.c();
                        }
                    });
                } catch (IOException e) {
                    part.delete();
                    main.post(new Runnable() {
                        public void run() {
                            callback.b();
                        }
                    });
                }
            }
        }).start();
    }
}
