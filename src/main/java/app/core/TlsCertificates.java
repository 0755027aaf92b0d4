/*
 * Loads a PKCS12 key store and trust store from raw resources named by AppConfig. It builds key
 * and trust managers from them into shared static fields, then runs the caller's callback.
 * isLoaded reports whether both fields are set.
 */
package app.core;

import com.lannenia.valdelia.ValdeLiaApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import app.config.AppConfig;

public class TlsCertificates {
    public static KeyManager[] keyManagers;
    public static TrustManager[] trustManagers;

    private static InputStream openRawResource2(String resName) {
        // The full resource name carries its package and type, so getIdentifier needs no separate
        // type or package. An unknown name gives id 0, and openRawResource then throws
        // Resources.NotFoundException.
        int res = ValdeLiaApp.getAppContext().getResources().getIdentifier(resName, null, null);
        return  ValdeLiaApp.getAppContext().getResources().openRawResource(res);
    }

    public static void loadThen(Runnable r) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(openRawResource2("com.example.valdelia:raw/"+AppConfig.getInstance().getKeyStoreName()), new char[]{});

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, new char[]{});
        // keyManagers is assigned before the trust store loads. If that second load fails, only
        // keyManagers is set and isLoaded still returns false.
        keyManagers = keyManagerFactory.getKeyManagers();


        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(openRawResource2("com.example.valdelia:raw/"+AppConfig.getInstance().getTrustStoreName()), new char[]{});

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);
        trustManagers= trustManagerFactory.getTrustManagers();
        
        // The callback runs only after both stores load. Any exception above skips it and
        // propagates to the caller.
        r.run();
    }

    public static boolean isLoaded() {
        return keyManagers!=null && trustManagers!=null;
    }
}
