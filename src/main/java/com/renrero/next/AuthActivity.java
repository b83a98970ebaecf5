/*
 * Collects a login and password, runs VKAuth.signIn on an io thread through RxJava and handles the
 * outcome on the main thread. On success the account is stored in AuthManager, and an account
 * authenticator response is answered when one came with the intent. On failure the button is
 * enabled again and the error is shown; the ban screen also opens when the error carries ban info.
 * A sign-up started from here ends in the same sign-in, using the credentials it returns. The
 * pending request is disposed in onDestroy, so its callbacks do not reach a destroyed activity.
 */
package com.renrero.next;

import com.vk.webapp.BannedFragment;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vk.auth.AuthConfig;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.auth.VKAuth;
import com.renrero.next.activities.SignupActivity;
import com.renrero.next.auth.VKAuthState;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.SOVABridge;

/**
 * The sign-in screen: signs in with a login and password and returns RESULT_OK once the account
 * is kept by AuthManager; backing out returns RESULT_CANCELED.
 */
public class AuthActivity extends SOVABridge.ThemedActivity {
    /**
     * Request code of the sign-up screen, matched again in onActivityResult.
     */
    private static final int SIGN_UP = 1;
    private EditText login;
    private EditText password;
    private TextView error;
    private Button signIn;
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);
        login = findViewById(R.id.auth_login);
        password = findViewById(R.id.auth_password);
        error = findViewById(R.id.auth_error);
        signIn = findViewById(R.id.auth_sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is trimmed while the password is passed exactly as typed.
                signIn(VKAuthState.fromCredentials(login.getText().toString().trim(), password.getText().toString()));
            }
        });
        findViewById(R.id.auth_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AuthActivity.this, SignupActivity.class), SIGN_UP);
            }
        });
    }

    /** A finished sign-up hands back the new account's phone and password: it is signed in with them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, or a result without data, leaves the form as it is.
        if (requestCode == SIGN_UP && resultCode == RESULT_OK && data != null) {
            // The returned state's login and password are put into the fields first, so they stay
            // visible and editable if this sign-in fails.
            VKAuthState state = data.getParcelableExtra("auth_state");
            login.setText(state.login);
            password.setText(state.password);
            signIn(state);
        }
    }

    private void signIn(final VKAuthState state) {
        // The button stays disabled until a result arrives, so only one request is open at a time
        // and request holds the one to dispose. The previous error is hidden.
        signIn.setEnabled(false);
        error.setVisibility(View.GONE);
        request = Single.fromCallable(new Callable<AuthConfig>() {
            @Override
            public AuthConfig call() throws Exception {
                return VKAuth.signIn(getApplicationContext(), state);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSignedIn, this::onFailed);
    }

    private void onSignedIn(AuthConfig config) {
        AuthManager.setCurrent(config);
        // Started by the account authenticator, the response takes the new account too.
        AccountAuthenticatorResponse response = getIntent().getParcelableExtra("accountAuthenticatorResponse");
        if (response != null) {
            Bundle result = new Bundle();
            // The account name is the trimmed login as typed, and the account type is the app's
            // package name.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, login.getText().toString().trim());
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, getPackageName());
            response.onResult(result);
        }
        setResult(RESULT_OK);
        finish();
    }

    private void onFailed(Throwable t) {
        // A ban opens the ban screen with the entered credentials; the error text below is still
        // set and shown on this screen.
        if (t instanceof VKAuth.AuthException && ((VKAuth.AuthException) t).getBanInfo() != null) {
            BannedFragment.Companion.start(this, ((VKAuth.AuthException) t).getBanInfo(),
                    VKAuthState.fromCredentials(login.getText().toString().trim(), password.getText().toString()));
        }
        signIn.setEnabled(true);
        // Auth errors show their own message; any other failure shows the generic error text.
        error.setText(t instanceof VKAuth.AuthException ? t.getMessage() : getString(R.string.err_text));
        error.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops a late result from calling setResult and finish on a destroyed
        // activity.
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }
}
