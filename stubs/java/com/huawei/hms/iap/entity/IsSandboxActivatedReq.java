/* Stand-in for Huawei IAP's IsSandboxActivatedReq: asks whether the sandbox is active. */
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedReq {
}
