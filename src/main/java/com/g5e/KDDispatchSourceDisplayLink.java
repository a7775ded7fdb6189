/*
 * Pushes a frame counter to the native dispatch source once per display frame. A Choreographer
 * frame callback re-posts itself at the end of every frame. Registration and removal both go
 * through KDNativeContext.dispatchMainAsync. Cancel schedules the removal before it cancels the
 * source.
 */
package com.g5e;

import android.content.Context;
import android.view.Choreographer;

public class KDDispatchSourceDisplayLink extends KDNativeDispatchSource implements Choreographer.FrameCallback {
	long m_frame;
	KDDispatchSourceDisplayLink(Context context) {
		super(context);
		KDNativeContext.dispatchMainAsync(() -> {
			Choreographer.getInstance().postFrameCallback(KDDispatchSourceDisplayLink.this);
		});
	}
	@Override
	public void Cancel() {
		KDNativeContext.dispatchMainAsync(() -> {
			Choreographer.getInstance().removeFrameCallback(KDDispatchSourceDisplayLink.this);
		});
		super.Cancel();
	}
	@Override
	public void doFrame(long frameTimeNanos) {
		// The counter is pre-incremented, so the first frame pushes 1.
		PushData(++m_frame);
		Choreographer.getInstance().postFrameCallback(this);
	}
}
