/* Stand-in for Huawei HMS's Status: here it carries the outcome of the store's purchase screen. Starting
 * its resolution hands that outcome (result code and data) to the activity's onActivityResult on the
 * main thread under the given request code, as Android does when the screen closes. */
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Status {
    private final int m_ResultCode;
    private final Intent m_Data;

    public Status(int resultCode, Intent data) {
        m_ResultCode = resultCode;
        m_Data = data;
    }

    public boolean hasResolution() {
        return m_Data != null;
    }

    /**
     * Never throws SendIntentException, as HMS can; no screen opens, and onActivityResult is just
     * invoked on a later main-loop turn.
     */
    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, m_ResultCode, m_Data);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
