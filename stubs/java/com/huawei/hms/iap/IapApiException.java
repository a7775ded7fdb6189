/* Stand-in for Huawei IAP's IapApiException: a failed IAP call with its status code (e.g. 60003 invalid
 * product, 60052 not owned). */
package com.huawei.hms.iap;

public class IapApiException extends Exception {
    private final int statusCode;

    public IapApiException(int statusCode) {
        super("IAP status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
