/*
 * Forwards game report and purchase callbacks to the Tune tracking SDK. onInitialize sets up the
 * SDK and stores its shared instance in m_tracker. onReport and onPurchase do nothing until that
 * has run, or after onShutdown clears it. Report ids are turned into Tune event names through the
 * supplied map, and each purchase becomes a "purchase" event with dollar revenue, an optional
 * receipt and one line item.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.os.Bundle;

import com.tune.ITune;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.application.TuneActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HasOffersBloatware implements IActivityListener {
    final String m_apiKey;
    final boolean m_isDebugMode;
    final String m_uniqueDeviceID;
    /**
     * Maps report ids to Tune event names; ids with no entry are not sent.
     */
    final Map<String, String> m_reportEventNames;

    /**
     * Null before onInitialize and after onShutdown; the report and purchase methods check it
     * before use.
     */
    private ITune m_tracker;

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    HasOffersBloatware(String apiKey, boolean isDebugMode, String uniqueDeviceID, Map<String, String> reportEventNames) {
        m_apiKey            = apiKey;
        m_isDebugMode       = isDebugMode;
        m_uniqueDeviceID    = uniqueDeviceID;
        m_reportEventNames  = reportEventNames;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onInitialize(final Activity activity) {
        Tune.init(activity, "9850", m_apiKey);
        m_tracker = Tune.getInstance();

        Tune.setDebugMode(m_isDebugMode);

        // Registered on the application rather than this activity, so Tune gets lifecycle events
        // from every activity.
        activity.getApplication().registerActivityLifecycleCallbacks(new TuneActivityLifecycleCallbacks());
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onSuspend() {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onShutdown() {
        m_tracker = null;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onReport(long timestamp, String id, String cid, String[] data) {
        if(m_tracker == null)
            return;
        final String eid = m_reportEventNames.get(id);
        if (eid != null) {
            // Each mapped event carries the unique device ID as its first attribute.
            m_tracker.measureEvent(new TuneEvent(eid).withAttribute1(m_uniqueDeviceID));
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onShowOffer(String offerName) {
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPurchase(Object data, final String id, final int centUSD, final String cid) {
        if(m_tracker == null)
            return;
        if(id == null)
            return;
        TuneEvent te = new TuneEvent("purchase");
        // Converts cents to dollars, e.g. a centUSD of 499 gives 4.99.
        final double usd = 0.01 * centUSD;
        te = te.withRevenue(usd).withCurrencyCode("USD");
        // Purchase data and signature are attached as a receipt only when data is a Bundle; any
        // other type leaves the event without a receipt.
        if(data != null && (data instanceof Bundle)) {
            Bundle bundle = (Bundle)data;
            te = te.withReceipt(bundle.getString("INAPP_PURCHASE_DATA"), bundle.getString("INAPP_DATA_SIGNATURE"));
        }
        List<TuneEventItem> te_items = new ArrayList<>();
        // A single item named by the product id, at the full purchase price and a quantity of one.
        te_items.add(new TuneEventItem(id).withUnitPrice(usd).withQuantity(1));
        te = te.withEventItems(te_items);
        m_tracker.measureEvent(te);
    }
}
