/*
 * Keeps one in-memory copy of the default account read from DataSource. The constructor loads it
 * at once, and each later sync call replaces it whenever the stored account changes.
 */
package com.ralsarex.mobile72.ah.hs;

import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.datasource.DataSource;
import com.ralsarex.mobile72.ah.hs.utils.L;

/**
 * 当前账号管理。
 * Holds the default (logged-in) account as stored in the account table, together with its teacher
 * and parent classes. getAccount() is null while nobody is logged in.
 */
public class AccountManager {

    private final DataSource mDataSource;

    /**
     * Replaced only by sync. Both accessors are synchronized on this object, so a reader on
     * another thread sees the whole new account.
     */
    private Account mAccount;

    public AccountManager(DataSource dataSource) {
        mDataSource = dataSource;
        sync(true);
    }

    public synchronized Account getAccount() {
        return mAccount;
    }

    /**
     * Reloads the current account from the database. Called with true after a login has written a
     * new default account, with false after data of the same account (its classes) was refreshed;
     * both reload everything. Safe to call from a worker thread.
     */
    public synchronized void sync(boolean full) {
        mAccount = mDataSource.getDefaultAccount();
        L.d(this, "sync(" + full + "): " + (mAccount == null ? "no account" : mAccount.getAccountName()));
    }
}
