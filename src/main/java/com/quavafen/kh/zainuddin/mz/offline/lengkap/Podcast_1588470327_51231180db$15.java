/*
 * Passes a download listener's callbacks for one audio item on to the activity. Results go to
 * handleLoadResult. A status message is kept only when its code is -3 or -1.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

final class Podcast_1588470327_51231180db$15 implements DownloadListener {
    final Podcast_1588470327_51231180db activity;
    final AudioItem item;

    Podcast_1588470327_51231180db$15(Podcast_1588470327_51231180db activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        activity.handleLoadResult(item, result);
    }

    @Override
    public final void onMessage(String message, int result) {
        // Any other code leaves the activity's statusMessage unchanged.
        if (result == -3) {
            activity.statusMessage = message;
        } else if (result == -1) {
            activity.statusMessage = message;
        }
    }
}
