/*
 * Loads a BKS trust store from a raw resource when SSL is requested, and separately reads a single
 * pinned X.509 certificate from another raw resource. The outer constructor leaves the key store
 * null when the store type is unavailable or loading fails, and may end the process on a load
 * failure. CertPinner must succeed in loadPinnedCertificate before installCertificates does
 * anything, because installation requires isPinningActive, which needs both a parsed public key
 * and the SOVA pinning switch. installCertificates then adds the pinned certificates to a given
 * key store, such as the one from getKeyStore.
 */
package com.vk.core.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.vk.analytics.Analytics;
import com.vk.analytics.AnalyticsTracker;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.R;
import com.vk.core.common.io.StreamUtils;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ContextUtils;
import com.renrero.next.mods.SOVA;
import com.renrero.next.utils.L;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;

import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

import okio.Buffer;

/**
 * Хранилище доверенных сертификатов, загружаемое из ресурсов приложения.
 */

public class NetworkKeyStore {

    private static final String TAG = "NetworkKeyStore";
    /**
     * Null until a successful load, and stays null when useSSL is false or any step fails.
     */
    private KeyStore keyStore;

    public NetworkKeyStore(Context context, boolean useSSL) {
        if (useSSL) {
            KeyStore keyStore;
            try {
                // If the BKS type is unavailable the constructor returns early, leaving keyStore
                // null without reporting to the exception tracker.
                keyStore = KeyStore.getInstance("BKS");
            } catch (Exception e1) {
                L.b("can't load key store.", e1);
                return;
            }
            BufferedInputStream bis = new BufferedInputStream(context.getResources().openRawResource(R.raw.cacerts), 256 * 1024);
            try {
                keyStore.load(bis, "changeit".toCharArray());
                // Assigned only after load completes, so a partly loaded store is never exposed
                // through getKeyStore.
                this.keyStore = keyStore;
            } catch (Throwable e) {
                L.e(TAG, "can't load cert " + e);
                VkTracker.INSTANCE.logException(new SSLKeyStoreException());

                // The process exits only when an analytics tracker exists and the config flag
                // evaluates true; otherwise construction finishes with keyStore null.
                if (Analytics.INSTANCE.getTracker() != null && AnalyticsTracker.getConfigFlag("config_network_key_store_check", "true")) {
                    System.exit(0);
                }
            } finally {
                // Runs on every path, including the early exit check above.
                StreamUtils.closeQuietly(bis);
            }
        }
    }

    public static final class CertPinner {

        /**
         * These three fields are filled only by loadPinnedCertificate; publicKey stays null on any
         * failure.
         */
        private PublicKey publicKey = null;
        private String certificateText = null;
        private X509Certificate certificate = null;

        /**
         * Reads the whole resource one byte at a time and decodes it with the platform default
         * charset; any exception yields null, which the caller treats as no pinned certificate.
         */
        private static String readCertificateText(Context context) {

            InputStream is = null;
            ByteArrayOutputStream bos = null;

            try {
                is = context.getResources().openRawResource(R.raw.cert);
                bos = new ByteArrayOutputStream();

                int i = is.read();
                while (i != -1) {
                    bos.write(i);
                    i = is.read();
                }

                return bos.toString();

            } catch (Exception e) {
                return null;
            } finally {
                StreamUtils.closeQuietly(bos);
                StreamUtils.closeQuietly(is);
            }
        }

        public final PublicKey getPublicKey() {
            return publicKey;
        }

        public final boolean loadPinnedCertificate(Context context) {

            // Skips rereading the resource when a key is already loaded and the switch is on.
            if (isPinningActive()) return true;

            certificateText = readCertificateText(context);
            if (certificateText != null) {
                try {
                    certificate = X509Certificate.getInstance(certificateText.getBytes());
                    // Throws one of the two date exceptions below when the current time is outside
                    // the certificate's validity window.
                    certificate.checkValidity();
                    publicKey = certificate.getPublicKey();
                } catch (CertificateNotYetValidException | CertificateExpiredException e) {
                    // Repeats the window check against the device clock; for example a clock set
                    // before notBefore shows the date error toast and opens date settings, while
                    // publicKey stays null so pinning remains inactive.
                    if (System.currentTimeMillis() < certificate.getNotBefore().getTime()
                            || System.currentTimeMillis() > certificate.getNotAfter().getTime()) {

                        Context s = AppContextHolder.INSTANCE;

                        ContextUtils.showToast(s, R.string.error_invalid_date, Toast.LENGTH_LONG);

                        Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                        // Needed because the activity is started from the application context
                        // rather than an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        s.startActivity(intent);
                    } else {
                        VkTracker.INSTANCE.logException(e);
                    }

                } catch (Exception e) {
                    VkTracker.INSTANCE.logException(e);
                }
            }
            // True only when a public key was obtained and the pinning switch is on.
            return isPinningActive();
        }

        public final boolean installCertificates(KeyStore keyStore) {
            if (keyStore == null || !isPinningActive()) return false;

            try {
                InputStream bais = null;

                // The certificate text is turned back into a stream so CertificateFactory can
                // parse every certificate it contains, not only the first.
                if (!TextUtils.isEmpty(certificateText)) {
                    Buffer certificateBuffer = new Buffer();
                    certificateBuffer.writeUtf8(certificateText);
                    bais = certificateBuffer.inputStream();
                }

                Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509")
                        .generateCertificates(bais);
                if (certificates.isEmpty()) {
                    return false;
                }

                // Aliases are "0", "1" and so on; an entry with an existing alias replaces it in
                // the store.
                int i = 0;
                Iterator iterator = certificates.iterator();

                while (iterator.hasNext()) {
                    Certificate certificate = (Certificate) iterator.next();
                    keyStore.setCertificateEntry(Integer.toString(i++), certificate);
                }
                // Reached only when at least one certificate was added.
                return true;
            } catch (Exception e) {
                VkTracker.INSTANCE.logException(e);
                return false;
            }
        }

        public final boolean isPinningActive() {
            // The global switch is checked first, so pinning can be turned off even with a loaded
            // key.
            if (!SOVA.useCertPinning()) return false;
            return publicKey != null;
        }
    }

    /**
     * Null when SSL was off or the store could not be loaded.
     */
    public final KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Marker type reported to the tracker when the trust store fails to load.
     */
    private static class SSLKeyStoreException extends Exception {
    }
}
