/*
 * Reports memory pressure to the native dispatch source through component callbacks, which it
 * registers on construction and unregisters in Cancel. Each report is two pushes: a 0 followed by
 * a level flag.
 */
package com.g5e;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

public class KDDispatchSourceMemoryPressure extends KDNativeDispatchSource implements ComponentCallbacks2 {
	public static final int KD_DISPATCH_MEMORYPRESSURE_NORMAL = 1;
	public static final int KD_DISPATCH_MEMORYPRESSURE_WARN = 2;
	public static final int KD_DISPATCH_MEMORYPRESSURE_CRITICAL = 4;
	KDDispatchSourceMemoryPressure(Context context) {
		super(context);
		m_Context.registerComponentCallbacks(this);
	}
	@Override
	public void Cancel() {
		m_Context.unregisterComponentCallbacks(this);
		super.Cancel();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {}
	@Override
	public void onLowMemory() {
		// A low-memory call is handled the same way as the critical trim level.
		onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
	}
	@Override
	public void onTrimMemory(int level) {
		// Trim levels are ordered numerically, so the hidden-UI and background levels, which are
		// above RUNNING_CRITICAL, also report critical. RUNNING_MODERATE is below RUNNING_LOW and
		// pushes nothing.
		if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
			PushData(0l);
			PushData(KD_DISPATCH_MEMORYPRESSURE_CRITICAL);
		}
		else if (level >= TRIM_MEMORY_RUNNING_LOW) {
			PushData(0l);
			PushData(KD_DISPATCH_MEMORYPRESSURE_WARN);
		}
	}
}
