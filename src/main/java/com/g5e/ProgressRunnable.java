/*
 * Applies one progress value from the download on the UI thread, writing the activity's fields
 * directly.
 */
package com.g5e;

/** On the UI thread: sets the bar; at 1000 launches the game, below 0 shows the progress dialog. */
public class ProgressRunnable implements Runnable
{
    private final KDLauncherActivity activity;
    private final int newProgress;

    public ProgressRunnable( KDLauncherActivity activity, int newProgress )
    {
        this.activity = activity;
        this.newProgress = newProgress;
    }

    @Override
    public void run()
    {
        // A failure value leaves the stored progress and the bar unchanged and only shows the
        // dialog.
        if ( newProgress < 0 )
        {
            activity.progressDialog.show();
            return;
        }
        activity.progress = newProgress;
        activity.progressBar.setProgress( newProgress );
        // Values above 1000 also launch the game.
        if ( newProgress >= 1000 )
        {
            activity.launchGame();
        }
    }
}
