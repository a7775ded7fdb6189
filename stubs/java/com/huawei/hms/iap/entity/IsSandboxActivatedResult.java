/* Stand-in for Huawei IAP's IsSandboxActivatedResult: whether the user or the APK is in the sandbox. */
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedResult {
    private final boolean isSandboxUser;
    private final boolean isSandboxApk;
    private final String errMsg;

    public IsSandboxActivatedResult(boolean isSandboxUser, boolean isSandboxApk, String errMsg) {
        this.isSandboxUser = isSandboxUser;
        this.isSandboxApk = isSandboxApk;
        this.errMsg = errMsg;
    }

    public boolean getIsSandboxUser() {
        return isSandboxUser;
    }

    public boolean getIsSandboxApk() {
        return isSandboxApk;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
