/* Stand-in for Huawei IAP's IsEnvReadyResult: the IAP environment is ready. */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
