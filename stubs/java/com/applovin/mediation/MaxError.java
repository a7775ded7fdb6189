/*
 * Stand-in for AppLovin MAX's MaxError: why a load or a display failed. The stand-in mediates no
 * network, so the mediated network message is empty.
 */
package com.applovin.mediation;

public class MaxError {
    private final String m_Message;

    public MaxError(String message) {
        m_Message = message;
    }

    public String getMessage() {
        return m_Message;
    }

    public String getMediatedNetworkErrorMessage() {
        return "";
    }
}
