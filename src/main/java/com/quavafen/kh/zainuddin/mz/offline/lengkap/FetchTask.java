package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.os.AsyncTask;

/*
	Tugasan latar belakang yang mengambil maklumat trek untuk dialog maklumat trek
 */
public abstract class FetchTask<P, R> extends AsyncTask<P, Void, R> {
	public interface OnResultListener {
		void onResult (TrackInfo trackInfo);
	}

	/**
	 * Set once in the constructor, so each task reports to exactly one listener.
	 */
	protected final OnResultListener resultListener;

	protected FetchTask (final OnResultListener resultListener) {
		this.resultListener = resultListener;
	}
} //end FetchTask
