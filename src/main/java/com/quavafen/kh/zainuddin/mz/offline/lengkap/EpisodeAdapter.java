/*
 * Adapts a Playlist to a RecyclerView with one row per item. Each bound row shows the title, in
 * bold when its position is the playlist's current index, then a formatted date and duration, then
 * a cache status label that is hidden for NONE. setPlaylist and setCacheController swap the
 * backing objects and redraw every row. Row clicks and context-menu requests go, with the row's
 * adapter position, to the listeners given to the constructor.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*
	Baris episod dalam senarai: tajuk, tarikh dan tempoh, status cache; trek semasa ditebalkan
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeHolder> {
	// skrin yang memegang playlist dan cache yang ditunjukkan oleh adapter ini
	public interface OnPlaylistChangeListener {}

	public interface OnCacheChangeListener {}

	private final Context context;
	private final EpisodeListeners.OnEpisodeClickListener clickListener;
	private final EpisodeListeners.OnEpisodeContextMenuListener contextMenuListener;
	/**
	 * Layout resource inflated for each row; it must contain the episode_title, episode_info and
	 * episode_status views that the holder looks up.
	 */
	private final int rowLayout;
	/**
	 * May be null; getItem then returns null and getItemCount reports zero rows.
	 */
	private Playlist playlist;
	/**
	 * May be null; every row then shows the NONE state with its status view hidden.
	 */
	private CacheController cacheController;

	public EpisodeAdapter (final Context context, final EpisodeListeners.OnEpisodeClickListener clickListener,
			final EpisodeListeners.OnEpisodeContextMenuListener contextMenuListener, final Playlist playlist,
			final CacheController cacheController, final int rowLayout) {
		this.context = context;
		this.clickListener = clickListener;
		this.contextMenuListener = contextMenuListener;
		this.playlist = playlist;
		this.cacheController = cacheController;
		this.rowLayout = rowLayout;
	}

	/**
	 * Every row is redrawn because the item at any position and the current track may both differ
	 * in the new playlist.
	 */
	public void setPlaylist (final Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public void setCacheController (final CacheController cacheController) {
		this.cacheController = cacheController;
		notifyDataSetChanged();
	}

	public AudioItem getItem (final int position) {
		// Playlist.getItem range-checks, so an out-of-range position also yields null.
		return (playlist != null) ? (playlist.getItem (position)) : (null);
	}

	@Override
	public int getItemCount() {
		return (playlist != null) ? (playlist.size()) : (0);
	}

	@Override
	public EpisodeHolder onCreateViewHolder (final ViewGroup parent, final int viewType) {
		return new EpisodeHolder (LayoutInflater.from (context).inflate (rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder (final EpisodeHolder holder, final int position) {
		// Binding only happens for positions below getItemCount, so the playlist is non-null here
		// and the item exists.
		final AudioItem item = getItem (position);
		holder.title.setText (item.title);
		holder.title.setTypeface (null, playlist.isCurrentIndex (position) ? (Typeface.BOLD) : (Typeface.NORMAL));

		// An empty date string shows no date; text DateParser cannot read comes back as Date(0)
		// and is shown as the epoch date.
		String info = (item.date.length() > 0)
			? (DateUtils.formatDateTime (context, DateParser.parse (item.date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR))
			: ("");
		if (item.duration > 0) {
			// Two spaces separate the date from the duration only when a date was written first,
			// so a row with no date starts directly with the duration.
			info += ((info.length() > 0) ? ("  ") : ("")) + TimeFormatter.formatSeconds (item.duration);
		}
		holder.info.setText (info);

		final CacheItem.CacheState state = (cacheController != null) ? (cacheController.getStatus (item.uri)) : (CacheItem.CacheState.NONE);
		holder.status.setText (state.getLabel (context));
		// GONE rather than INVISIBLE, so a row with no cache state takes no space for the label.
		holder.status.setVisibility ((state == CacheItem.CacheState.NONE) ? (View.GONE) : (View.VISIBLE));
	}

	class EpisodeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
		final TextView title;
		final TextView info;
		final TextView status;

		EpisodeHolder (final View view) {
			super (view);
			title = (TextView) view.findViewById (R.id.episode_title);
			info = (TextView) view.findViewById (R.id.episode_info);
			status = (TextView) view.findViewById (R.id.episode_status);
			view.setOnClickListener (this);
			view.setOnCreateContextMenuListener (this);
		}

		@Override
		public void onClick (final View view) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being removed
			// or rebound; the value is passed on unchanged.
			clickListener.onEpisodeClick (getAdapterPosition());
		}

		@Override
		public void onCreateContextMenu (final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
			contextMenuListener.onEpisodeContextMenu (menu, getAdapterPosition());
		}
	} //end EpisodeHolder
} //end EpisodeAdapter
