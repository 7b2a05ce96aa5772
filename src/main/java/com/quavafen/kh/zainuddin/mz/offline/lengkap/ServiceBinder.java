package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.os.Binder;

import java.lang.ref.WeakReference;

/*
	Binder lokal yang memegang rujukan kepada service untuk skrin yang bind
 */
public class ServiceBinder<S> extends Binder {
	/**
	 * Weak, so a held binder does not keep the service alive; get() may return null.
	 */
	public final WeakReference<S> serviceRef;

	public ServiceBinder (final S service) {
		serviceRef = new WeakReference<> (service);
	}
} //end ServiceBinder
