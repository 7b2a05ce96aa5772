/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Podcast_1588470327_991d508fbb$18 implements Runnable
{
	final Podcast_1588470327_991d508fbb this$0;

	Podcast_1588470327_991d508fbb$18(Podcast_1588470327_991d508fbb this$0)
	{
		this.this$0 = this$0;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
