/*
 * Exposes an Android account authenticator to the system account manager through a bound service.
 * Binding with the authenticator action returns the binder of one shared, lazily created
 * authenticator, and any other action returns no binder. Of the account operations, only
 * addAccount returns a bundle: it hands the system an intent that opens AuthActivity and carries
 * the response object, so that screen can report its result back.
 */
package com.renrero.next;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {
	/**
	 * Static, so every instance of this service shares the authenticator built on the first bind,
	 * and that authenticator keeps the first bound service as its context.
	 */
	private static AuthenticatorImpl authenticator;

	@Override
	public IBinder onBind(Intent intent) {
		IBinder iBinder = null;
		// The account manager binds with this action. For any other action null is returned, so
		// the binding exposes no interface.
		if ("android.accounts.AccountAuthenticator".equals(intent.getAction())) {
			if (authenticator == null) {
				authenticator = new AuthenticatorImpl(this);
			}
			iBinder = authenticator.getIBinder();
		}
		return iBinder;
	}

	private static final class AuthenticatorImpl extends AbstractAccountAuthenticator {
		private Context context;

		public AuthenticatorImpl(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public final String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			return null;
		}

		@Override
		public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
			return null;
		}

		@Override
		public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
			Bundle result = new Bundle();
			// Both keys match the account manager's standard names for the response and the
			// intent. The system therefore starts AuthActivity, and that activity can read the
			// response to deliver its result.
			Intent intent = new Intent(this.context, AuthActivity.class);
			intent.putExtra("accountAuthenticatorResponse", response);
			result.putParcelable("intent", intent);
			return result;
		}

		@Override
		public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
			return null;
		}

		@Override
		public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
			return null;
		}
	}
}
