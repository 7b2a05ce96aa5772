/*
 * Closes the loading dialog and shows a long toast with the unable-to-get-track-info message; no
 * info dialog is opened.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Audioplayer_1588470327_69bc50d6d8$19 implements Runnable
{
	final Audioplayer_1588470327_69bc50d6d8 owner;

	Audioplayer_1588470327_69bc50d6d8$19(Audioplayer_1588470327_69bc50d6d8 owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		//Dialog 3 is the loading dialog.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
