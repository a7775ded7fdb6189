package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's Purchase, read from its JSON as the SDK does: productId (or
 * productIds), orderId, purchaseToken (or token), quantity (1), purchaseState (4 pending, else
 * purchased), acknowledged.
 */
public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0, PURCHASED = 1, PENDING = 2;
    }

    private final String m_Json, m_Signature;
    private final JSONObject m_Parsed;

    public Purchase(String json, String signature) throws JSONException {
        m_Json = json;
        m_Signature = signature;
        m_Parsed = new JSONObject(json);
    }

    public String getOriginalJson() { return m_Json; }
    public String getSignature() { return m_Signature; }
    public String getOrderId() { return m_Parsed.optString("orderId", null); }
    public String getPurchaseToken() { return m_Parsed.optString("token", m_Parsed.optString("purchaseToken")); }
    public int getQuantity() { return m_Parsed.optInt("quantity", 1); }
    public boolean isAcknowledged() { return m_Parsed.optBoolean("acknowledged", true); }

    public int getPurchaseState() {
        return m_Parsed.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        final List<String> list = new ArrayList<>();
        final JSONArray ids = m_Parsed.optJSONArray("productIds");
        if (ids != null)
            for (int i = 0; i < ids.length(); ++i)
                list.add(ids.optString(i));
        else if (m_Parsed.has("productId"))
            list.add(m_Parsed.optString("productId"));
        return list;
    }

    /**
     * The Play Billing Purchase also overrides equals and hashCode on its JSON and signature. This
     * stub keeps identity equality.
     */
    @Override
    public String toString() { return "Purchase. Json: " + m_Json; }
}
