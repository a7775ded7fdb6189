/*
 * Each store is a pair: the Provider does the store work, and the ContextImpl passed to its
 * constructor is the provider's only way back, bringing manifest configuration, KDUtils texts and
 * request changes tagged with this store's context id. m_Native and m_ContextID are assigned
 * before the provider is built, so a provider that uses its context during construction already
 * sees them. Finishes are matched back by the token the engine passes in, and the other callbacks
 * by the request object itself.
 */
package com.g5e;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.util.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;

/**
 * The engine's handle on one app store. {@link KDNativeContext#kdCreateStore} makes it with the
 * provider class picked by the package id; the engine then calls the methods below (each goes
 * straight to the provider, and a {@link KDNativeError} thrown there reaches the engine as is).
 * What the provider reports back goes to the engine through the native entry points at the end.
 * The providers keep their requests and products unsynchronized and report from the main thread,
 * so the engine calls these methods on the main thread too.
 */
public class KDNativeStore {
    /** Manifest meta-data (application level) holding the store's JSON configuration as a string. */
    public static final String CONFIG_META_DATA = "com.g5e.KDNativeStore.config";
    static final String TAG = "KDNativeStore";

    /** One app store, as the six com.g5e.*.KDStore classes implement it. */
    public interface Provider {
        String GetTitle();

        String GetAppLink();

        /** The product, or KDNativeError 5 while it is being looked up, 24 when unavailable. */
        Product GetProduct(String productId);

        /** The request for the purchase; its states come through Context.onRequestStateChanged. */
        Request BeginPurchase(Product product);

        /** Consumes (consume) or acknowledges the purchase; the consumer gets 0 or an error code. */
        void FinishPurchaseAsync(Request request, boolean consume, Consumer<Integer> consumer);

        Request RestorePurchases();

        void AskReview();

        void Close();
    }

    /** What a provider gets from the store: its bridge, configuration, texts and the engine. */
    public interface Context {
        KDNativeContext getNative();

        /** The store's JSON configuration (RSA_KEY, SUBS_GROUPS, STORE_ID ...), or null when none is set. */
        JSONObject getConfig();

        /** The localized text of the name (purchase_canceled, service_offline ...). */
        String getString(String name);

        /** Hands the request, in its new state, to the engine. */
        void onRequestStateChanged(Request request);
    }

    /** A product of the store, as the engine reads it. */
    public static abstract class Product {
        public abstract String GetID();

        public abstract String GetLocalizedTitle();

        public abstract String GetLocalizedDescription();

        public abstract String GetLocalizedPrice();

        public abstract String GetCurrencyCode();

        public abstract Object GetNativeObject();

        /** No icon unless the store has one. */
        public String GetIconURL() {
            return null;
        }

        /** No reward (coins) unless the store has one. */
        public int GetRewardAmount() {
            return 0;
        }

        @Override
        public String toString() {
            return "Product[" + GetID() + "]";
        }
    }

    /**
     * A purchase or restore request. GetState: -1 waiting, 0 purchased, 1 failed, 2 owned
     * (restored or finished earlier), 3 cancelled.
     */
    public static abstract class Request {
        public abstract String GetProductID();

        /**
         * The only getter declared to throw JSONException, so this call can fail where the others
         * cannot.
         */
        public abstract String GetOrderID() throws JSONException;

        public abstract String GetReceipt();

        public abstract int GetState();

        public abstract String GetLocalizedError();

        public abstract Object GetNativeObject();

        /** One item unless the store says otherwise. */
        public int GetQuantity() {
            return 1;
        }

        @Override
        public String toString() {
            // Calls GetState, so printing a request shows its live state.
            return "Request[" + GetProductID() + " state=" + GetState() + "]";
        }
    }

    private final KDNativeContext m_Native;
    /**
     * The engine's id for this store, sent with every native callback so the engine can tell
     * stores apart.
     */
    private final long m_ContextID;
    private final Provider m_Provider;

    public KDNativeStore(final KDNativeContext context, final long contextID, final Class<? extends Provider> providerClass) throws Exception {
        m_Native = context;
        m_ContextID = contextID;
        try {
            // The provider needs a public constructor taking exactly Context; otherwise
            // getConstructor throws NoSuchMethodException, which reaches the caller as is.
            m_Provider = providerClass.getConstructor(Context.class).newInstance(new ContextImpl());
        } catch (final InvocationTargetException e) {
            // The provider's own error (e.g. KDNativeError 27) reaches the caller unwrapped.
            final Throwable cause = e.getCause();
            if (cause instanceof Exception)
                throw (Exception)cause;
            if (cause instanceof Error)
                throw (Error)cause;
            // Reached only when the cause is null, or is a Throwable that is neither an Exception
            // nor an Error.
            throw e;
        }
    }

    public Provider getProvider() {
        return m_Provider;
    }

    // Called by the engine.

    public String GetTitle() {
        // The engine calls below forward with no check and no thread switch, so the provider's own
        // threading rules apply to them.
        return m_Provider.GetTitle();
    }

    public String GetAppLink() {
        return m_Provider.GetAppLink();
    }

    public Product GetProduct(final String productId) {
        return m_Provider.GetProduct(productId);
    }

    /**
     * The returned request is the one later handed to onRequestStateChanged each time its state
     * changes.
     */
    public Request BeginPurchase(final Product product) {
        return m_Provider.BeginPurchase(product);
    }

    /** The result code (0 or an error) reaches the engine through kdStoreFinished with the token. */
    public void FinishPurchase(final Request request, final boolean consume, final long token) {
        // A null result counts as 0; each call captures its own token, so overlapping finishes
        // report separately.
        m_Provider.FinishPurchaseAsync(request, consume, result -> kdStoreFinished(m_ContextID, token, result == null ? 0 : result));
    }

    public Request RestorePurchases() {
        return m_Provider.RestorePurchases();
    }

    public void AskReview() {
        m_Provider.AskReview();
    }

    public void Close() {
        m_Provider.Close();
    }

    // Engine entry points.

    /** A request changed its state (the engine reads it through the Request getters). */
    static native void kdStoreRequestChanged(long contextID, Request request);

    /** The result of FinishPurchase for the engine's token. */
    static native void kdStoreFinished(long contextID, long token, int result);

    /**
     * Non-static: it reads m_Native and m_ContextID of the enclosing store, binding each provider
     * to the store that built it.
     */
    private final class ContextImpl implements Context {
        @Override
        public KDNativeContext getNative() {
            return m_Native;
        }

        @Override
        public JSONObject getConfig() {
            // Read from the package manager and parsed again on every call; nothing is cached.
            final android.content.Context context = m_Native.getContext();
            try {
                final ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                final Bundle data = info.metaData;
                final String json = data != null ? data.getString(CONFIG_META_DATA) : null;
                // A missing meta-data bundle or key gives null without a log; only an unknown
                // package or unparsable JSON is logged.
                return json != null ? new JSONObject(json) : null;
            } catch (final PackageManager.NameNotFoundException | JSONException e) {
                Log.w(TAG, "no store configuration: " + e);
                return null;
            }
        }

        @Override
        public String getString(final String name) {
            // Texts come from KDUtils, not from the provider, so every store shows the same
            // strings.
            return KDUtils.getLocalized(name);
        }

        @Override
        public void onRequestStateChanged(final Request request) {
            // The request object itself goes to the engine, which then reads it through its
            // getters.
            kdStoreRequestChanged(m_ContextID, request);
        }
    }
}
