package com.quavafen.kh.zainuddin.mz.offline.lengkap;

/*
	Stand-in for the app's analytics service (an outside service, not rebuilt here): it records nothing.
 */
final class Analytics {
	private Analytics() {}

	static void trackEvent (final String category, final String action, final String label) {}
} //end Analytics
