package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import java.util.concurrent.atomic.AtomicInteger;

/*
	Nombor unik (contohnya request code PendingIntent) dalam proses ini
 */
final class IdGenerator {
	private static final AtomicInteger last = new AtomicInteger (1000);

	private IdGenerator() {}

	static int next() {
		// The first value is 1001. Values are unique only within one process run.
		return last.incrementAndGet();
	} //end next
} //end IdGenerator
