/*
 * Runnable that closes dialog 3 on the owner and shows a long toast with the
 * unable_to_get_track_info string, using the owner as the Toast context.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
	{
		final Podcast_1588470327_91c660d1e1 owner;

		TrackInfoErrorRunnable(Podcast_1588470327_91c660d1e1 owner)
			{
				this.owner = owner;
			}

		@Override
		public final void run()
			{
				this.owner.removeDialog(3);
				// Toast needs a thread with a Looper, so run this on one, such as the UI thread.
				Toast.makeText(this.owner,
						R.string.unable_to_get_track_info,
						Toast.LENGTH_LONG).show();
			}
	}
