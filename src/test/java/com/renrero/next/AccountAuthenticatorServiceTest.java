/*
 * Checks, under Robolectric, that the app's account authenticator service binds only for the
 * authenticator action and answers an add-account request with an intent for the sign-in activity.
 * The test binds the service, wraps the binder as the authenticator interface, and passes a
 * response stub that keeps the result bundle.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorServiceTest {

    @Test
    public void addingAnAccountOpensTheSignInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        AccountAuthenticatorService service = Robolectric.setupService(AccountAuthenticatorService.class);
        // Any action other than the authenticator one must get no binder.
        assertNull(service.onBind(new Intent("other")));
        IBinder binder = service.onBind(new Intent("android.accounts.AccountAuthenticator"));
        // A one-element array lets the anonymous callback store the bundle; it is read right after
        // addAccount returns, so the answer must arrive within that call.
        final Bundle[] result = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, app.getPackageName(), null, null, new Bundle());
        // The bundle's "intent" entry must point at AuthActivity by class name.
        Intent intent = result[0].getParcelable("intent");
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
    }
}
