/*
 * Stand-in for the FMOD audio engine's Java part (plain: the engine's audio output is not here).
 * init keeps the context that the native side would use for audio and close releases it.
 */
package org.fmod;

import android.content.Context;
import android.util.Log;

public class FMOD {
	private static Context gContext;

	public static void init(Context context) {
		gContext = context;
		Log.i("fmod", "FMOD.init");
	}

	public static void close() {
		gContext = null;
		Log.i("fmod", "FMOD.close");
	}
}
