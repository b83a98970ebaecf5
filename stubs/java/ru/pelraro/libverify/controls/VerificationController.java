/* Stand-in for the phone verification SDK (not served): no verification service can be reached here, so each
   verification started or code entered ends at once as not available. */
package ru.pelraro.libverify.controls;

import android.content.Context;

import ru.pelraro.libverify.api.VerificationApi;

/** One verification of a phone number for a service of the app. */
public final class VerificationController {

    public enum State {
        INITIAL,
        FAILED
    }

    private VerificationListener listener;
    private VerificationApi.VerificationStateDescriptor state;

    public VerificationController(Context context, String service) {
    }

    public void setListener(VerificationListener listener) {
        this.listener = listener;
    }

    public VerificationApi.VerificationStateDescriptor getState() {
        return state;
    }

    public void start(String phone) {
        fail();
    }

    public void enterSmsCode(String code) {
        fail();
    }

    public void resendSms() {
        fail();
    }

    /** Gives up the verification under way; none is (each ends at once here), so there is nothing to cancel. */
    public boolean cancel(VerificationApi.CancelReason reason) {
        return false;
    }

    private void fail() {
        if (listener != null) {
            listener.onStateChanged(State.FAILED);
            listener.onError(VerificationApi.FailReason.NOT_AVAILABLE);
        }
    }
}
