/*
 * Dismisses dialog 3 and shows a toast saying that track info could not be fetched. The duration
 * value 1 is Toast.LENGTH_LONG.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Audioplayer_1588470327_a04ff47f09$19
    implements Runnable
{

    Audioplayer_1588470327_a04ff47f09$19(Audioplayer_1588470327_a04ff47f09 audioplayer)
    {
        outer = audioplayer;
    }

    final Audioplayer_1588470327_a04ff47f09 outer;

    @Override
    public final void run()
    {
        android.widget.Toast toast;
        outer.removeDialog(3);
        toast = Toast.makeText(outer, R.string.unable_to_get_track_info, 1);
        toast.show();
    }
}
