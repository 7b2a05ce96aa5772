/*
 * Abstract ContentProvider base whose only state is a per-thread Boolean flag.
 */
package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> transactionFlag = new ThreadLocal<>();
}
