package com.g5e;

public class KDNativeVideoWindow {
	KDNativeVideoWindow(KDNativeContext context, long contextID) {
	}
}
