/*
 * Carries one pair of byte counts to the UI thread and writes them into the launcher's progress
 * field and into its two views.
 */
package com.g5e;

/** On the UI thread: the downloaded share on the bar (0-1000) and the megabytes in the status text. */
public class DownloadProgressRunnable implements Runnable
{
    private final KDLauncherActivity activity;
    private final long total;
    private final long added;

    public DownloadProgressRunnable( KDLauncherActivity activity, long total, long added )
    {
        this.activity = activity;
        this.total = total;
        this.added = added;
    }

    @Override
    public void run()
    {
        // Multiplies before dividing, so 3 MB of 12 MB gives 250; a zero total, meaning nothing is
        // left to fetch, shows as full.
        activity.progress = total > 0 ? (int) ( added * 1000 / total ) : 1000;
        activity.progressBar.setProgress( activity.progress );
        activity.statusText.setText( String.format( "%.1f / %.1f MB", added / 1048576.0, total / 1048576.0 ) );
    }
}
