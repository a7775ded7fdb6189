/*
 * Bridges a SurfaceView to a native window object identified by a long handle: surface lifecycle,
 * window focus, touch, hover, generic motion and key input are all forwarded to static native
 * methods together with that handle. Key presses are also turned into character events, and
 * gamepad A and B are reported a second time as Enter and Back. The soft keyboard is shown or
 * hidden through InputMethodManager, and the result it reports updates a shown flag read by
 * isKeyboardShown. realize attaches the view as the activity's content, and destroy zeroes the
 * handle so later callbacks pass 0.
 */
package com.g5e;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class KDNativeWindow extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Written only by the keyboard result receiver, so it reflects the last show or hide result,
	 * not later user dismissals.
	 */
	protected boolean m_IsKeyboardShown;
	/**
	 * Passed as the first argument of every native call; destroy sets it to 0.
	 */
	protected long m_NativeHandle;
	protected ResultReceiver m_KeyboardResultReceiver;

    // Pass in the interface pointer
    static native boolean nativeOnCharEvent(long handle, int codePoint, Object e);
    static native void nativeOnFocusChanged(long handle, boolean hasFocus);
    static native boolean nativeOnGamepadEvent(long handle, int action, int keyCode, Object e);
    static native boolean nativeOnJoystickEvent(long handle, MotionEvent e);
    static native boolean nativeOnKeyEvent(long handle, int action, int keyCode, Object e);
    static native boolean nativeOnPointerEvent(long handle, MotionEvent e);
    static native void nativeOnSurfaceCreated(long handle, Surface surface);
    static native void nativeOnSurfaceDestroyed(long handle);
    
    // Do not use this constructor
	private KDNativeWindow(Context context) {
		super(context);
		
        setFocusableInTouchMode(true);
		// The Handler is bound to the looper of the constructing thread, so results are delivered
		// there. Any result other than the two hidden codes counts as shown.
		m_KeyboardResultReceiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				m_IsKeyboardShown = resultCode != InputMethodManager.RESULT_UNCHANGED_HIDDEN &&
						resultCode != InputMethodManager.RESULT_HIDDEN;
			}
		};
		
		// Registers this view for its own surface callbacks, which forward creation and
		// destruction to native code.
		getHolder().addCallback(this);
	}

	public KDNativeWindow(Context context, long handle)
	{
		this(context);
		m_NativeHandle = handle;
	}
	
	public void destroy()
	{
		m_NativeHandle = 0;
	}
	
	public int isKeyboardShown()
	{
		if (!m_IsKeyboardShown)
			return 0;
		
		Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		// Percentage of the view height hidden below the visible frame, truncated by integer
		// division. For example, a height of 2000 with a visible frame of 1200 gives 800 * 100 /
		// 2000 = 40.
		return (getHeight() - r.height()) * 100 / getHeight();
	}

	@Override
	public InputConnection onCreateInputConnection(final EditorInfo outAttrs)
	{
		outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
		// Suppresses the full-screen extract editor, so the game view stays visible while typing.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		outAttrs.inputType |= EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		// The visible-password variation, combined with clearing auto-correct and auto-complete
		// below, keeps the IME from composing or rewriting text, so keys arrive as plain input.
		outAttrs.inputType |= EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		outAttrs.inputType &= ~EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT;
		outAttrs.inputType &= ~EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE;
		return new BaseInputConnection(this, false) {
			private final KeyEvent delKeyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			private final KeyEvent delKeyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
			
			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength)
			{
				// IME deletions arrive as text edits rather than key events. Replaying a DEL down
				// and up through this view's own handlers gives native code both the key events
				// and the '\b' character.
				onKeyDown(KeyEvent.KEYCODE_DEL, delKeyDownEvent);
				onKeyUp(KeyEvent.KEYCODE_DEL, delKeyUpEvent);

				return super.deleteSurroundingText(beforeLength, afterLength);
			}
		};
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent e) {
		// The pointer class is tested first, so a source carrying both class bits is treated as a
		// pointer event.
		if ((e.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0)
			return nativeOnPointerEvent(m_NativeHandle, e);
		
		if ((e.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
			return nativeOnJoystickEvent(m_NativeHandle, e);
		}

		return super.onGenericMotionEvent(e);
	}

	@Override
	public boolean onHoverEvent(MotionEvent e)
	{
		return nativeOnPointerEvent(m_NativeHandle, e);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Every key goes to native first. Its result decides below whether the gamepad handler
		// also gets the event.
		boolean result = nativeOnKeyEvent(m_NativeHandle, e.getAction(), e.getKeyCode(), e);
		
		switch (e.getKeyCode())
		{
			case KeyEvent.KEYCODE_DEL:
				nativeOnCharEvent(m_NativeHandle, '\b', e);
				break;
				
			case KeyEvent.KEYCODE_ENTER:
				nativeOnCharEvent(m_NativeHandle, '\n', e);
				break;
				
			case KeyEvent.KEYCODE_BUTTON_A:
				// Send gamepad A as enter
				nativeOnKeyEvent(m_NativeHandle, e.getAction(), KeyEvent.KEYCODE_ENTER, e);
				break;
				
			case KeyEvent.KEYCODE_BUTTON_B:
				// Send gamepad B as back
				nativeOnKeyEvent(m_NativeHandle, e.getAction(), KeyEvent.KEYCODE_BACK, e);
				break;
			
			default:
				// Char event
				int utf = e.getUnicodeChar();

				if (utf != 0)
					nativeOnCharEvent(m_NativeHandle, utf, e);
				break;
		}
		
		if (result)
			return result;

		// Reached only when the native key handler declined the key.
		return nativeOnGamepadEvent(m_NativeHandle, e.getAction(), e.getKeyCode(), e);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN)
		{
			// Each UTF-16 unit is sent separately, so a character outside the BMP arrives as two
			// surrogate halves.
			String characters = event.getCharacters();
			for (int i=0; i<characters.length(); i++)
				nativeOnCharEvent(m_NativeHandle, characters.charAt(i), event);
		}

		// Returns false even after delivering characters.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e) {
		boolean result = nativeOnKeyEvent(m_NativeHandle, e.getAction(), e.getKeyCode(), e);
		
		switch (e.getKeyCode())
		{
			case KeyEvent.KEYCODE_BUTTON_A:
				// Send gamepad A as enter
				nativeOnKeyEvent(m_NativeHandle, e.getAction(), KeyEvent.KEYCODE_ENTER, e);
				break;
				
			case KeyEvent.KEYCODE_BUTTON_B:
				// Send gamepad B as back
				nativeOnKeyEvent(m_NativeHandle, e.getAction(), KeyEvent.KEYCODE_BACK, e);
				break;
		}
		
		if (result)
			return result;
		
		return nativeOnGamepadEvent(m_NativeHandle, e.getAction(), e.getKeyCode(), e);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// From Android 6 on, no adjustment is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return;

		try
		{
			Field field = SurfaceView.class.getDeclaredField("mUpdateWindowNeeded");
			field.setAccessible(true);
			// Sets the private SurfaceView flag to true only when the current size differs from
			// the layout parameters. This is the case when realize sized the view to the display.
			// Any reflection failure is printed and ignored.
			field.setBoolean(this, getWidth() != getLayoutParams().width || getHeight() != getLayoutParams().height);
		} catch (Throwable e) { e.printStackTrace(); }
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return nativeOnPointerEvent(m_NativeHandle, e);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		nativeOnFocusChanged(m_NativeHandle, hasFocus);
	}
	
	public void realize()
	{
		// The context must be a KDNativeActivity, or this cast throws.
		KDNativeActivity parent = (KDNativeActivity) getContext();

		// Below Android 6 with a fixed orientation, size the view explicitly to the display
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
				parent.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
				parent.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
		{
			DisplayMetrics metrics = KDUtils.getDisplayMetrics(parent);
			// Uses the display metrics, swapped where they disagree with the requested portrait or
			// landscape, so the surface gets the full display size.
			parent.setContentView(this, new FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels));
		}
		else
		{
			// Fill the parent
			parent.setContentView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT|Gravity.TOP|Gravity.RIGHT|Gravity.BOTTOM));
		}

		requestFocus();
		// If the window already has focus, no focus-change callback reports the current state, so
		// native code is told directly.
		if (hasWindowFocus())
			onWindowFocusChanged(true);
	}
	
	public void setSize(int width, int height)
	{
		SurfaceHolder holder = getHolder();
		// Fixes the surface buffer size independently of the view size, and the system scales it
		// to fit the view.
		holder.setFixedSize(width, height);
	}

	public void showKeyboard(int show)
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show != 0)
			imm.showSoftInput(this, 0, m_KeyboardResultReceiver);
		else
			imm.hideSoftInputFromWindow(this.getWindowToken(), 0, m_KeyboardResultReceiver);
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		nativeOnSurfaceCreated(m_NativeHandle, holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		nativeOnSurfaceDestroyed(m_NativeHandle);
	}
}
