/*
 * Sends a form-encoded HTTP POST off the UI thread and reports the outcome on the main thread.
 * ServerConnectAsync holds the URL, the parameter map and the listener. execute() starts a new
 * thread that runs post(), then hands either the reply body to onResult or the thrown exception to
 * onException through a Handler on the main Looper. Each execute() call makes one request on its
 * own thread, and nothing is shared between calls.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.ServerResultListener;

public class RequestServer {

    /** POSTs the params as a form and hands the reply's body, or the failure, to the listener on the UI thread. */
    public static class ServerConnectAsync {
        private final String url;
        private final HashMap<String, String> params;
        private final ServerResultListener listener;

        public ServerConnectAsync(String url, HashMap<String, String> params, ServerResultListener listener) {
            this.url = url;
            this.params = params;
            this.listener = listener;
        }

        public void execute() {
            // The Handler is bound to the main Looper rather than to the caller's thread, so
            // execute() may be called from any thread and the listener still runs on the UI
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String body = post();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(body);
                            }
                        });
                    } catch (final Exception e) {
                        // Any failure in post() ends up here, including an HTTP error status
                        // (getInputStream throws for it) or a null params map. So for each request
                        // the listener gets exactly one of its two calls.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onException(e);
                            }
                        });
                    }
                }
            }).start();
        }

        private String post() throws Exception {
            StringBuilder form = new StringBuilder();
            // Field order follows the HashMap's iteration order, which is unspecified. A null key
            // or value is sent as the text "null" because of String.valueOf, and an empty map
            // gives an empty body.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Both the connect and read timeouts are 15 seconds; when one runs out, its
                // exception reaches onException.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
                in.close();
                // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
                // server declares.
                return bytes.toString("UTF-8");
            } finally {
                // This runs whether the request returned or threw, so the connection is let go in
                // both cases.
                connection.disconnect();
            }
        }
    }
}
