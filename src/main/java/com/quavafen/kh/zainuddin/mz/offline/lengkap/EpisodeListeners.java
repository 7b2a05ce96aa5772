package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.view.ContextMenu;

/*
	Pendengar untuk baris episod: klik, dan menu konteks
 */
public final class EpisodeListeners {
	private EpisodeListeners() {}

	public interface OnEpisodeClickListener {
		/**
		 * trackIndex is the adapter position, and can be -1 for a row that is no longer bound.
		 */
		void onEpisodeClick (int trackIndex);
	}

	public interface OnEpisodeContextMenuListener {
		void onEpisodeContextMenu (ContextMenu menu, int trackIndex);
	}
} //end EpisodeListeners
