/*
 * Sends one form-encoded request to the API base URL joined with a path and returns the response
 * body as one string. The constructor builds static state that all instances share, once per
 * process: a persistent cookie store installed as the default cookie handler, and a TLS context
 * that trusts only a certificate read from a raw resource. execute uses that state together with
 * the path and params set beforehand. It stores response cookies back into the shared store and
 * records the status, so getFailed and getResponseCode can be read afterwards; the status is
 * recorded only in HTTPS mode.
 */
package app.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lannenia.valdelia.ValdeLiaApp;

import cookie.PersistentCookieStore;
import app.service.ApiService;
import app.config.AppConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class HttpRequest implements Serializable {
    /**
     * Static and shared by every instance; once all three are non-null, later constructors skip
     * the setup.
     */
    protected static SSLContext sslContext;
    protected static PersistentCookieStore cookieStore;
    protected static CookieManager cookieManager;
    protected String method = "POST";
    protected Map<String, String> params;
    protected Boolean failed = false;
    protected String path;
    private int responseCode;

    // accepts only peers listed among the configured trusted hosts
    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return AppConfig.getInstance().getTrustedHosts().contains(session.getPeerHost());
        }
    };

    public HttpRequest(Context ctx) {
        // Setup runs only while one of the three statics is still null, so after a complete setup
        // the context argument of later instances is not used.
        if (cookieStore != null && cookieManager != null && sslContext != null) {
            return;
        }
        try {
            cookieStore = new PersistentCookieStore(ctx);
            cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
            // Installed process-wide, so other URL connections in the app also read and write this
            // cookie store.
            CookieHandler.setDefault(cookieManager);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Looks the certificate up by its full resource name in package:type/name form; an
            // unknown name yields id 0, openRawResource then throws, and the catch below handles
            // it.
            int id = ValdeLiaApp.getInstance().getResources().getIdentifier("com.example.valdelia:raw/" + AppConfig.getInstance().getCertificateName(), null, null);
            InputStream caInput = ValdeLiaApp.getInstance().getResources().openRawResource(id);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty key store, so the single entry added next is the
            // only trusted certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is presented.
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            // A failure is only logged; the constructor still returns, and the statics already
            // assigned keep their values.
            Log.d("HttpRequest", e.getMessage(), e);
        }
    }

    /**
     * Joins entries as key=value pairs separated by & in the map's iteration order, each side
     * URL-encoded as UTF-8, so {a=1, b="x y"} gives "a=1&b=x+y". A null map gives an empty string,
     * and a null key or value leaves its side empty, as in "k=".
     */
    protected String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (params == null) return "";
        boolean first = true;
        for (Map.Entry<String, String> elem : params.entrySet()) {
            if (first)
                first = false;
            else
                query.append("&");
            query.append(elem.getKey() != null ? URLEncoder.encode(elem.getKey(), "UTF-8") : "");
            query.append("=");
            query.append(elem.getValue() != null ? URLEncoder.encode(elem.getValue(), "UTF-8") : "");
        }
        return query.toString();
    }

    public String execute() throws IOException {
        URL url = new URL(ApiService.getInstance().getBaseUrl() + path);
        URLConnection connection = url.openConnection();
        // Only in HTTPS mode is the connection cast and given the pinned socket factory, the host
        // check and the method; in plain HTTP mode none of these are set.
        if (!ApiService.getInstance().isPlainHttp()) {
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
            httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            httpsUrlConnection.setHostnameVerifier(hostnameVerifier);
            httpsUrlConnection.setRequestMethod(method);
        }
        // Both timeouts are 60 seconds.
        connection.setReadTimeout(60000);
        connection.setConnectTimeout(60000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Every stored cookie is sent, joined with ";", whatever the target URL.
        if (cookieManager.getCookieStore().getCookies().size() > 0) {
            connection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
        }
        // Opening the output stream connects and sends the headers, so every request property must
        // be set above this point.
        OutputStream connOutStream = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connOutStream, "UTF-8"));
        writer.write(buildQuery(params));
        writer.flush();
        writer.close();
        connOutStream.close();
        // Reading the headers waits for the response, which comes after the whole body has been
        // written.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        List<String> cookiesHeader = headerFields.get("Set-Cookie");
        if (cookiesHeader != null) {
            for (String cookie : cookiesHeader) {
                // Only the first cookie parsed from each Set-Cookie header is kept, and it is
                // stored without a URI.
                cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }
        // The code is read before the body: for a code of 400 and above getInputStream throws, and
        // the body is in the error stream (null when there is none).
        if (!ApiService.getInstance().isPlainHttp()) {
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) connection;
            responseCode = httpsUrlConnection.getResponseCode();
            // Any code other than 200 counts as failed, so 201 or 204 also set failed to true.
            failed = responseCode != HttpsURLConnection.HTTP_OK;
        }
        // In plain HTTP mode responseCode stays 0, so the normal input stream is used there.
        InputStream body = responseCode >= 400 ? ((HttpsURLConnection) connection).getErrorStream() : connection.getInputStream();
        String line = "";
        String result = "";
        if (body != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(body, "UTF-8"));
            // readLine strips line breaks and the lines are appended directly, so a body of "a\nb"
            // comes back as "ab".
            while ((line = reader.readLine()) != null)  {
                result += line;
            }
        }
        if (failed) {
            Log.e("HttpRequest", result);
        }
        return result;
    }

    public Boolean getFailed() {
        return failed;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
