/*
 * Checks that kdCreateStore, for an activity reporting the .samsung package, throws KDNativeError
 * with code 27 when Robolectric has no Galaxy Store installed.
 */
package com.g5e.samsung;

import static com.g5e.onestore.KDStoreTest.create;
import static org.junit.Assert.*;

import android.app.Activity;

import com.g5e.KDNativeContext;
import com.g5e.KDNativeError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 19 (Galaxy Store): without the genuine Galaxy Store (version and signing certificate), the store refuses. */
@RunWith(RobolectricTestRunner.class)
public class KDStoreTest {
	public static class GalaxyActivity extends Activity {
		@Override
		public String getPackageName() {
			return "com.g5e.homicidesquadpg.android.samsung";
		}
	}

	@Test
	public void withoutGalaxyStoreCreateEndsInError27() {
		KDNativeContext ctx = new KDNativeContext(Robolectric.buildActivity(GalaxyActivity.class).setup().get());
		// The create helper unwraps the reflective exception, so assertThrows sees KDNativeError
		// directly.
		assertEquals(27, assertThrows(KDNativeError.class, () -> create(ctx)).code);
	}
}
