/*
 * play opens the source on the caller's thread, so a bad path throws there, then hands the player
 * to the UI thread, which swaps out any earlier player and view. Playback starts in onPrepared,
 * and the surface callbacks attach and detach the display as the view's surface comes and goes.
 * Only the current player may report an end.
 */
package com.g5e;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Video window (kdCreateVideoWindow): plays a video file, or an asset opened through
 * KDNativeContext.openAssetFd, in a view over the game, and tells the engine when it ends.
 */
public class KDNativeVideoWindow implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
	private final KDNativeContext m_Context;
	private final long m_ContextID;
	private MediaPlayer m_Player;
	private SurfaceView m_View;
	private static native void nativeOnVideoEnd(long contextID, int error);
	KDNativeVideoWindow(KDNativeContext context, long contextID) {
		m_Context = context;
		m_ContextID = contextID;
	}
	/** Plays path: a file when it is absolute, else an asset. A source that can't be opened throws. */
	public void play(String path) throws IOException {
		final MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/"))
				player.setDataSource(path);
			else
				try (AssetFileDescriptor fd = m_Context.openAssetFd(path)) {
					// The offset and length pick the asset's bytes out of a possibly larger file;
					// try-with-resources closes the descriptor once setDataSource returns.
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				}
		}
		catch (final IOException | RuntimeException e) {
			// Released before rethrowing, so a source that fails leaves no player behind.
			player.release();
			throw e;
		}
		final Activity activity = m_Context.getActivity();
		activity.runOnUiThread(() -> {
			// Already on the UI thread, close runs at once, so the old player and view are gone
			// before the new ones are set.
			close();
			m_Player = player;
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			m_View = new SurfaceView(activity);
			// Above the game's own surface.
			m_View.setZOrderMediaOverlay(true);
			m_View.getHolder().addCallback(this);
			KDNativeActivity.addContentView(activity, m_View);
			// prepareAsync returns at once; onPrepared may start playback before surfaceCreated
			// attaches the display.
			player.prepareAsync();
		});
	}
	/** Stops playback and removes the view; the engine is told nothing more. */
	public void close() {
		// Posted to the UI thread; when called from another thread, it returns before the player
		// is released.
		m_Context.getActivity().runOnUiThread(() -> {
			if (m_Player != null)
				m_Player.release();
			m_Player = null;
			if (m_View != null)
				KDNativeActivity.removeContentView(m_Context.getActivity(), m_View);
			m_View = null;
		});
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp == m_Player)
			nativeOnVideoEnd(m_ContextID, 0);
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The player stays in place until close.
		if (mp == m_Player)
			nativeOnVideoEnd(m_ContextID, KDNativeDownload.KD_EIO);
		// Handled here, so no completion follows.
		return true;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (m_Player != null)
			m_Player.setDisplay(holder);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (m_Player != null)
			m_Player.setDisplay(null);
	}
}
