/*
 * Subclasses call PushData to forward values to the engine; Cancel sets a volatile flag that every
 * thread sees, after which each push is dropped for good.
 */
package com.g5e;

import android.content.Context;

/**
 * Base of the dispatch sources that KDNativeContext.dispatchSourceCreate hands to the engine. Each
 * pushed value goes to the engine, tagged by this object, until Cancel.
 */
public class KDNativeDispatchSource {
	protected final Context m_Context;
	private volatile boolean m_Cancelled;
	private native void nativePushData(long data);
	KDNativeDispatchSource(Context context) {
		m_Context = context;
	}
	public void PushData(long data) {
		if (!m_Cancelled)
			nativePushData(data);
	}
	public void Cancel() {
		m_Cancelled = true;
	}
}
