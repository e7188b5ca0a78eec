/*
 * Adds skin, account access and token-expiry handling to the title-bar screen. Every launch
 * through startActivity becomes a request for a result. When a child reports an expired token,
 * each non-root screen passes the result code up and finishes, until the task's root screen shows
 * a relogin dialog that logs out. A failed request whose exception is a TokenExpiresException
 * starts the same chain. The account helpers throw if no account is stored.
 */
package com.ralsarex.mobile72.ah.hs.activity.base;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralsarex.mobile72.ah.hs.ISchoolComponent;
import com.ralsarex.mobile72.ah.hs.R;
import com.ralsarex.mobile72.ah.hs.data.Account;
import com.ralsarex.mobile72.ah.hs.data.BaseData;
import com.ralsarex.mobile72.ah.hs.data.RemoteErrorData;
import com.ralsarex.mobile72.ah.hs.exceptions.TokenExpiresException;
import com.ralsarex.mobile72.ah.hs.skin.SkinListener;
import com.ralsarex.mobile72.ah.hs.skin.SkinManager;
import com.ralsarex.mobile72.ah.hs.utils.L;
import com.ralsarex.mobile72.ah.hs.widget.CustomDialog;

/**
 * 含用户token过期处理的Activity
 *
 */
public class SchoolActivity extends DecorTitleActivity implements SkinListener, ISchoolComponent {
	
	/**startActivity启动子Activity时使用的请求码 */
	public static final int REQUEST_FIRST_USER = 1;
	
	/**子Activity因用户token过期而返回的结果码 */
	public static final int RESULT_TOKEN_EXPIRES = 2;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// The title bar takes the stored skin.
		SkinManager.SetBackground(this, R.id.commen_title);
	}

	@Override
	public void startActivity(Intent intent) {
		// The request code is what lets onActivityResult receive RESULT_TOKEN_EXPIRES from
		// children. This also covers screens started from the popup menu.
		super.startActivityForResult(intent, REQUEST_FIRST_USER);
	}
	
	@Override
	public void onActivityResult(int request, int result, Intent data) {
		L.d(this, "onActivityResult:" + request + " result:" + result + " data:" + data);
		if (request == REQUEST_FIRST_USER && result == RESULT_TOKEN_EXPIRES) {
			if (!isTaskRoot()) {
				// isFinishing guards against setting the result and finishing twice.
				if (!isFinishing()) {
					setResult(RESULT_TOKEN_EXPIRES);
					finish();
				}
			} else {
				onTokenExpires();
			}
		}
	}
	
	@Override
	public void onTokenExpires() {
		L.w(this, "TokenExpiresException");
		if (!isTaskRoot()) {
			setResult(RESULT_TOKEN_EXPIRES);
			finish();
		} else {
			new CustomDialog(this)
			.setTitle(R.string.user_token_expires)
			.setMessage(R.string.user_token_expires_please_relogin)
			.setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.setPositiveButton(R.string.relogin, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mApp.logout(SchoolActivity.this);
				}
			})
			.show();
		}
	}
	
	@Override
	protected void onRequestFail(BaseData data) {
		// The parent's toast handling runs first, then token expiry is checked separately.
		super.onRequestFail(data);
		RemoteErrorData error = (RemoteErrorData) data;
		Exception exception = error.getException();
		if (exception instanceof TokenExpiresException) {
			onTokenExpires();
		}
	}
	
	@Override
	public Account getAccount() {
		Account account = getAccountManager().getAccount();
		if (account == null) {
			throw new IllegalStateException("account is null");
		}
		return account;
	}

	@Override
	public boolean isTeacher() {
		// Compares the stored user type with 1; isParent below compares it with 3.
		return getAccount().getUserType() == 1;
	}

	@Override
	public boolean isParent() {
		return getAccount().getUserType() == 3;
	}

	@Override
	public String getAccountName() {
		return getAccount().getAccountName();
	}

}
