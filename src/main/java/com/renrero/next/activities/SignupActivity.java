/*
 * Runs a four-step sign-up: profile (step 0), phone (1), code (2) and password (3), each shown as
 * a fragment in one wrapper and advanced by the toolbar's next item or the fragment's own
 * listener. The phone step asks the server to register, which returns a session id and a flag for
 * whether the code step uses the verification controller or the server's own SMS check. In either
 * mode the check ends in error code 1111, which opens the password step. The final request returns
 * a user id; the activity then finishes with the credentials as auth state and starts the optional
 * photo upload.
 */
package com.renrero.next.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.api.base.ApiCallback;
import com.vk.auth.verification.VerificationHelper;
import com.vk.core.util.AppContextHolder;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;
import com.renrero.next.auth.VKAuthState;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.fragments.SignupCodeFragment;
import com.renrero.next.fragments.SignupPasswordFragment;
import com.renrero.next.fragments.SignupPhoneFragment;
import com.renrero.next.fragments.SignupProfileFragment;
import com.renrero.next.functions.ItemModel;
import com.renrero.next.ui.ActionBarHelper;
import com.renrero.next.ui.StepsProgressDrawable;
import com.renrero.next.upload.ProfilePhotoUploadTask;
import com.renrero.next.utils.L;
import com.renrero.next.TooltipDialog;
import com.renrero.next.ViewUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ru.pelraro.libverify.api.VerificationApi;
import ru.pelraro.libverify.controls.VerificationController;
import ru.pelraro.libverify.controls.VerificationListener;

public class SignupActivity extends TabletsDialogActivity implements VerificationListener{
    private MenuItem nextMenuItem;
    /**
     * Indexes STEP_TITLES and decides which submit method the next item calls; kept in 0..3 by
     * showStep's callers.
     */
    private int currentStep=0;
    private FrameLayout fragmentWrapper;
    private SignupProfileFragment registrationFragment;
    private SignupPhoneFragment phoneFragment;
    private SignupCodeFragment codeFragment;
    private SignupPasswordFragment passwordFragment;

    /**
     * sid is set from each successful register response and is then passed as the code argument of
     * later register requests; it is null on the first one.
     */
    private String firstName, lastName, locationId, photoPath, phone, smsCode, sid, password;
    /**
     * Set from the register response; chooses between the verification controller and the server
     * request at the code, resend and password steps.
     */
    private boolean useLibVerify = false;
    private StepsProgressDrawable toolbarBackground;
    private float photoCropLeft, photoCropTop, photoCropRight, photoCropBottom;

    /**
     * Stays null if VerificationHelper.create throws. The calls in showStep, submitCode,
     * onBackPressed, onPause and onResume sit in try/catch blocks that only log.
     */
    private VerificationHelper mVerificationController;
    private int sex;

    /**
     * Filled in onCompleted: verifyToken receives its signupHash argument and verifySecret its
     * verifyToken argument. Both go into the final request on the controller path.
     */
    private String verifyToken;
    private String verifySecret;

    private ProgressDialog progressDialog;

    /**
     * One title per step, matching setStepCount(4); showStep with a step outside 0..3 throws
     * ArrayIndexOutOfBoundsException here.
     */
    private static final int[] STEP_TITLES={
            R.string.registration,
            R.string.phone_number,
            R.string.signup_code_title,
            R.string.signup_pass_title
    };

    /**
     * Caches the last value so that onCreateOptionsMenu can apply it if the fragment reported
     * before the menu existed.
     */
    private boolean nextEnabled = false;

    /**
     * Handed to the fragments through getNextEnabledCallback. It always stores the flag and
     * updates the menu item only once it exists.
     */
    private Function1<? super Boolean, Unit> nextEnabledCallback = new Function1<Boolean, Unit>() {
        @Override
        public final Unit invoke(Boolean enabled) {
            SignupActivity.this.nextEnabled = enabled;
            if (SignupActivity.this.nextMenuItem == null)
                return null;
            SignupActivity.this.nextMenuItem.setEnabled(enabled);
            return null;
        }
    };

    /**
     * Used for the server code check and for onCompleted. onSuccess does nothing, so the move to
     * the password step happens only in the 1111 branch.
     */
    private void executeRequest(com.renrero.next.api.signup.SignupRequest request){
        request.setCallback(new ApiCallback() {
            public final void onSuccess(Object result) {
            }

            public final void onError(VKApiExecutionException e) {
            	// -1 shows the generic error text, 14 shows nothing, and 1110 reports a wrong
            	// code.
            	switch (e.getCode()) {
                    case -1:
                        showError(getString(R.string.err_text));
                        break;
                    case 14:
                        break;
                    case 1110:
                        showError(getString(R.string.signup_code_incorrect));
                        break;
                    case 1111:
                        showStep(3);
                        smsCode = smsCode;
                        break;
                    default:
                        showError(e.getMessage());
                        break;
                }
            }
        }).wrapProgress(this).execute();
    }

    private void showError(String message){
        String suffix = message;
        // Only the exact message "I/O Error" is swapped for the network description; every other
        // message is shown as given.
        if("I/O Error".equals(message)) {
        	suffix = AppContextHolder.context.getString(R.string.network_error_description);
        }
        new TooltipDialog.TooltipBuilder(this)
                .setTitle(R.string.error)
                .setMessage(suffix)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Sends the profile fields and phone. On success the result is read as a Pair of session id
     * and controller flag, and the callback runs only then. resend carries the voice choice when a
     * code is requested again.
     */
    private void requestCode(final String code, final boolean resend, final Runnable callback, final boolean showProgress){
        new com.renrero.next.api.signup.SignupRegisterRequest(firstName, lastName, sex, locationId, phone, code, resend, showProgress).setCallback(new ApiCallback() {
            public final void onError(VKApiExecutionException e) {
                switch (e.getCode()) {
                    case -1:
                        showError(getString(R.string.err_text));
                        break;
                    case 9:
                    // 9 and 1112 share the flood handling, with the stock flood text used when the
                    // server message is empty.
                    case 1112:
                        if(TextUtils.isEmpty(e.getMessage()))
                            showError(getString(R.string.signup_flood));
                        else
                            showError(e.getMessage());
                        break;
                    case 14:
                        break;
                    case 100:
                        // The message is searched for parameter names. For example, a message
                        // naming last_name shows the invalid-name error and returns to the profile
                        // step; one naming phone stays on the current step.
                        if(e.getMessage().contains("first_name") || e.getMessage().contains("last_name")){
                            showError(getString(R.string.signup_invalid_name));
                            showStep(0);
                        }else if(e.getMessage().contains("phone")){
                            showError(getString(R.string.signup_invalid_phone_format));
                        }else
                            showError(e.getMessage());
                        break;
                    case 1000:
                        showError(getString(R.string.signup_invalid_phone));
                        break;
                    case 1004:
                        // The phone is already taken: the dialog offers a restore button that
                        // opens RestoreFragment over this activity.
                        new TooltipDialog.TooltipBuilder(SignupActivity.this)
                                .setTitle(R.string.error)
                                .setMessage(R.string.signup_phone_already_used)
                                .setPositiveButton(R.string.signup_btn_restore, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        new com.vk.webapp.RestoreFragment.RestoreFragmentBuilder().open(SignupActivity.this);
                                    }
                                })
                                .setNegativeButton(R.string.ok, null)
                                .show();
                        break;
                    default:
                        showError(e.getMessage());
                        break;
                }
            }

            public final void onSuccess(Object result) {
                // The result must be a Pair whose first element is a String and whose second is a
                // Boolean, or these casts throw.
                Pair pair = (Pair) result;
                sid = (String) pair.first;
                useLibVerify = (Boolean) pair.second;
                if (callback != null) {
                    callback.run();
                }
            }
        }).wrapProgress(this).execute();
    }

    private void onRegistrationNext() {
        // Advances only when the fragment reports state 1; any other state leaves the step
        // unchanged.
        if (1 == registrationFragment.getInputState()) {
            // Copied into fields because requestCode and finishSignup read them later, after the
            // profile fragment has been replaced.
            firstName = registrationFragment.getFirstName();
            lastName = registrationFragment.getLastName();
            sex = registrationFragment.getSex();
            locationId = registrationFragment.getLocationId();
            photoPath = registrationFragment.getPhotoPath();
            photoCropLeft = registrationFragment.getCropLeft();
            photoCropTop = registrationFragment.getCropTop();
            photoCropRight = registrationFragment.getCropRight();
            photoCropBottom = registrationFragment.getCropBottom();
            showStep(1);
        }
    }

    private void showStep(int step){
        currentStep=step;
        // The drawable update runs 100 ms later and reads currentStep at that moment, so after
        // quick successive calls it shows the latest step.
        fragmentWrapper.postDelayed(new Runnable() {
            @Override
            public final void run() {
                SignupActivity.this.toolbarBackground.setCurrentStep(SignupActivity.this.currentStep);
            }
        }, 100);

        setTitle(STEP_TITLES[step]);
        if(step==0){
            getFragmentHelper().transaction().replace(R.id.fragment_wrapper, registrationFragment);
            registrationFragment.onShown();
        }
        if(step==1){
            // Fragments for steps 1 to 3 are built on their first visit and reused, so their
            // listeners are attached only once.
            if(phoneFragment==null) {
                phoneFragment = new SignupPhoneFragment();
                phoneFragment.setNextListener(new ItemModel() {
			@Override
			public final void invoke() {
				SignupActivity.this.submitPhone();
			}
		});
            }
            getFragmentHelper().transaction().replace(R.id.fragment_wrapper, phoneFragment);
            phoneFragment.onShown();
        }
        if(step==2){
            // Reading from phoneFragment means step 1 must have been shown before step 2.
            String phone=phoneFragment.getPhone();
            if(codeFragment==null) {
                // Built with the phone and mode current at the first visit; later visits reuse
                // this instance.
                codeFragment = SignupCodeFragment.newInstance(phone, useLibVerify);
                codeFragment.setResendListener(new SignupCodeFragment.ResendListener() {
                    @Override
                    public final void onResend(boolean voice, Runnable callback) {
                        // With the controller, the callback runs right after the resend request.
                        // Otherwise the code is requested again without a progress dialog, and the
                        // callback runs on success.
                        if (useLibVerify) {
                            try {
                                mVerificationController.onResendSms();
                                callback.run();
                            } catch (Exception e) {
                                L.d(e);
                            }
                        } else {
                            requestCode(sid, voice, callback, false);
                        }
                    }
                });
                codeFragment.setNextListener(new ItemModel() {
                    @Override
                    public final void invoke() {
                        submitCode();
                    }
                });
            }
            getFragmentHelper().transaction().replace(R.id.fragment_wrapper, codeFragment);
            // Starts controller verification for the phone just read; its result arrives in
            // onCompleted or onError.
            if (useLibVerify) {
                try {
                    mVerificationController.onStart(phone);
                } catch (Exception e) {
                    L.d(e);
                }
            }
        }
        if(step==3){
            if(passwordFragment == null) {
                passwordFragment = new SignupPasswordFragment();
                passwordFragment.setNextListener(new ItemModel() {
			@Override
			public final void invoke() {
				SignupActivity.this.submitPassword();
			}
		});
            }
            getFragmentHelper().transaction().replace(R.id.fragment_wrapper, passwordFragment);
        }
    }

    private void finishSignup(com.renrero.next.api.signup.SignupRequest request) {
        request.setCallback(new ApiCallback() {
            // The result is the new user id. The activity returns the phone and password as auth
            // state before the optional photo upload is started with the new user id.
            public final void onSuccess(Object result) {
                Integer userId = (Integer) result;
                VkTracker.INSTANCE.onRegistration(userId.intValue());
                Intent intent = new Intent();
                intent.putExtra("auth_state", VKAuthState.fromCredentials(SignupActivity.this.phone, SignupActivity.this.password));
                setResult(RESULT_OK, intent);
                finish();
       
                if (photoPath != null) {
                	// The crop values are the fractions saved by onRegistrationNext.
                	com.renrero.next.upload.UploadManager.start(SignupActivity.this, new ProfilePhotoUploadTask(SignupActivity.this, photoPath, userId.intValue(), true, photoCropLeft, photoCropTop, photoCropRight, photoCropBottom));
                }
            }
            

            public final void onError(VKApiExecutionException e) {
                switch (e.getCode()) {
                    case -1:
                        showError(getString(R.string.err_text));
                        break;
                    case 14:
                        break;
                    case 1110:
                        showError(getString(R.string.signup_code_incorrect));
                        break;
                    case 1111:
                        // Ignored here, unlike in executeRequest, where this code opens the
                        // password step.
                        break;
                    default:
                        showError(e.getMessage());
                        break;
                }
            }
        }).wrapProgress(this).execute();
    }

    private void submitPhone(){
        // An invalid phone does nothing here; a valid one is stored and step 2 opens only after
        // the register request succeeds.
        if(!phoneFragment.isPhoneValid()) return;
        phone=phoneFragment.getPhone();
        requestCode(sid, false, new Runnable() {
            @Override
            public final void run() {
                SignupActivity.this.showStep(2);
            }
        }, true);
    }
 
    private void submitCode(){
        String code=codeFragment.getCode();
        // An empty code shows the wrong-code error without sending anything.
        if(TextUtils.isEmpty(code)){
            showError(getString(R.string.signup_code_incorrect));
        }else{
            if(TextUtils.isEmpty(code))
                return;
            if(useLibVerify){
                try {
                    // Checked locally first; a rejected code is reported through this activity's
                    // own onError as INCORRECT_SMS_CODE.
                    if(!mVerificationController.isValidSmsCode(code)){
                        onError(VerificationApi.FailReason.INCORRECT_SMS_CODE);
                        return;
                    }
                    mVerificationController.onEnterSmsCode(code);
                } catch (Exception e) {
                    L.d(e);
                }
            }else{
                // kept for the password step, which sends the code again
                smsCode=code;
                executeRequest(new com.renrero.next.api.signup.SignupRequest(phone, code, null));
            }
        }
    }

    private void submitPassword(){
        password=passwordFragment.getPassword();
        // Passwords of fewer than six characters are refused; for example, "abc12" (5) shows the
        // too-short error.
        if(password.length()<6){
            showError(getString(R.string.signup_pass_too_short));
        }else{
            // The controller path sends the session id and both verify values, and the server path
            // sends the SMS code stored in submitCode.
            if(useLibVerify)
                finishSignup(new com.renrero.next.api.signup.SignupRequest(phone, password, sid, verifyToken, verifySecret));
            else
                finishSignup(new com.renrero.next.api.signup.SignupRequest(phone, smsCode, password));
        }
    }

    public final Function1<? super Boolean, Unit> getNextEnabledCallback() {
        return nextEnabledCallback;
    }

    public void onBackPressed() {
        try {
            // If the controller accepts the cancel, the only step change is from the code step
            // back to phone, and the method returns.
            if(mVerificationController.onCancel(VerificationApi.CancelReason.CANCELLED_BY_USER)){
                if(currentStep==2)
                    showStep(1);
                return;
            }
        } catch (Exception e) {
            L.d(e);
        }
        // Otherwise the password step goes back to phone, skipping the code step. Step 0 cancels
        // the activity, and any other step goes back one.
        if(currentStep==3)
            showStep(1);
        else if(currentStep==0){
            
            setResult(RESULT_CANCELED);
            finish();
        }
        else
            showStep(currentStep-1);
    }

    public void onCompleted(@NonNull String phone, @NonNull String signupHash, @NonNull String verifyToken) {
        mVerificationController.onConfirmed();
        this.verifyToken = signupHash;
        this.verifySecret = verifyToken;
        // Sends the check only when the hash, the token and the session id are all non-empty; its
        // 1111 reply then opens the password step.
        if (!(TextUtils.isEmpty(signupHash) || TextUtils.isEmpty(verifyToken) || TextUtils.isEmpty(sid))) {
            executeRequest(new com.renrero.next.api.signup.SignupRequest(this.phone, this.smsCode, this.sid, signupHash, verifyToken));
        }
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        try {
            // Created once per instance; a failure is logged and leaves the controller null.
            if(mVerificationController == null)
                mVerificationController = VerificationHelper.create(this);
        } catch (Exception e) {
            L.d(e);
        }
        // Stored before content is set, because the base class applies it to the window in
        // onPostCreate.
        setBackgroundRes(R.color.cards_bg);
        setContentView(R.layout.toolbar_activity);
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);

        // Invalidating the action bar view as well makes step-progress changes redraw the toolbar.
        toolbarBackground = new StepsProgressDrawable(toolbar.getBackground()) {
		public void invalidateSelf() {
			super.invalidateSelf();
			View view = ActionBarHelper.findActionBarView(SignupActivity.this);
			if (view != null) {
				view.postInvalidate();
			}
		}
	};
        setSupportActionBar(toolbar);

        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(toolbarBackground);
        }
        toolbarBackground.setStepCount(4);

        fragmentWrapper=(FrameLayout) findViewById(R.id.fragment_wrapper);

        registrationFragment=new SignupProfileFragment();
        registrationFragment.setNextListener(new ItemModel() {
		@Override
		public final void invoke() {
			SignupActivity.this.onRegistrationNext();
		}
	});
        // Added rather than replaced since the wrapper is empty, and currentStep already starts at
        // 0.
        getFragmentHelper().transaction().add(R.id.fragment_wrapper, registrationFragment);
        registrationFragment.onShown();
    }

    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.registration, menu);
        nextMenuItem=menu.findItem(R.id.next);
        // Applies the state cached by nextEnabledCallback before the menu existed.
        nextMenuItem.setEnabled(nextEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    public void onError(VerificationApi.FailReason reason) {
        // Known reasons map to messages, OK shows nothing, and any other reason throws
        // IllegalArgumentException before the reason is logged.
        switch (reason) {
            case OK:
                break;
            case INCORRECT_PHONE_NUMBER:
                showError(getString(R.string.signup_invalid_phone));
                break;
            case UNSUPPORTED_NUMBER:
                showError(getString(R.string.signup_invalid_phone_format));
                break;
            case NO_NETWORK:
            case NETWORK_ERROR:
            case RATELIMIT:
            case GENERAL_ERROR:
                showError(getString(R.string.err_text));
                break;
            case INCORRECT_SMS_CODE:
                showError(getString(R.string.signup_code_incorrect));
                break;
            default:
                throw new IllegalArgumentException();
        }
        L.e(reason);
    }
    public void onIvrCallCompleted() {}

    public void onIvrCallError(VerificationApi.FailReason reason) {
        showError(getString(R.string.err_text));
        L.e(reason);
    }

    public void onIvrTimeoutUpdated() {}

    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // The up arrow behaves like back, including the step rules in onBackPressed.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.next:
                // Routes next to the same handler the current step's fragment uses.
                switch(currentStep){
                    case 0:
                        onRegistrationNext();
                        break;
                    case 1:
                        submitPhone();
                        break;
                    case 2:
                        submitCode();
                        break;
                    case 3:
                        submitPassword();
                        break;
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void onPause() {
        super.onPause();
        try {
            // Controller callbacks are attached in onResume and detached here, so none arrive
            // while the activity is paused.
            mVerificationController.setListener(null);
        } catch (Exception e) {
            L.d(e);
        }
    }
    public void onPhoneNumberSearchResult(@NonNull String phoneNumber) {
        L.logDebug(phoneNumber);
    }
    public void onProgress(boolean show) {
        // Shows or hides the dialog built in onCreate, as the controller asks.
        if (show) {
            ViewUtils.showDialog(progressDialog);
            return;
        }
        ViewUtils.dismissDialog(progressDialog);
    }

    public void onResume() {
        super.onResume();
        try {
            mVerificationController.setListener(this);
        } catch (Exception e) {
            L.d(e);
        }
    }

    public void onSmsCodeReceived(@NonNull String smsCode) {
    }

    public void onStateChanged(VerificationController.State state) {
        L.e(state);
    }
}
