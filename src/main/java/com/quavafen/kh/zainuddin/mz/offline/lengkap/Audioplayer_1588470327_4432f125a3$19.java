/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message in a toast.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.widget.Toast;

final class Audioplayer_1588470327_4432f125a3$19 implements Runnable {
    final Audioplayer_1588470327_4432f125a3 outer;

    Audioplayer_1588470327_4432f125a3$19(Audioplayer_1588470327_4432f125a3 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run()
    {
        this.outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
