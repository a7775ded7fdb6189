package com.g5e;

import android.content.Context;
import android.content.pm.PackageInfo;

public class KDNativeWebWindow {
	KDNativeWebWindow(Context context, long contextID) {
	}
	static class Query {
		static PackageInfo getCurrentWebViewPackage(Context context) {
			return null;
		}
	}
}
