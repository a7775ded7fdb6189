/* Stand-in for Huawei IAP's ConsumeOwnedPurchaseResult: a successful consume. */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
