/*
 * Removes dialog 3 and tells the user with a toast that track info could not be obtained.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Audioplayer_1588470327_b99089d25e$19
    implements Runnable
{
    @Override
    public final void run()
    {
        this.this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1588470327_b99089d25e$19(Audioplayer_1588470327_b99089d25e this$0) {
        this.this$0 = this$0;
    }


    final Audioplayer_1588470327_b99089d25e this$0;
}
