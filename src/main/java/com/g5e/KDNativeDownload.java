package com.g5e;

public class KDNativeDownload {
	static KDNativeDownload create(KDNativeContext context, String url, String path, boolean reset) {
		return null;
	}
	static KDNativeDownload query(KDNativeContext context, String id) {
		return null;
	}
}
