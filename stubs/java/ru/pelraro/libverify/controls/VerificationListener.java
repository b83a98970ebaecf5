/* Stand-in for the phone verification SDK (not served): what a verification tells the app. */
package ru.pelraro.libverify.controls;

import ru.pelraro.libverify.api.VerificationApi;

public interface VerificationListener {
    void onIvrTimeoutUpdated();

    void onIvrCallCompleted();

    void onPhoneNumberSearchResult(String phone);

    void onStateChanged(VerificationController.State state);

    void onCompleted(String source, String validateSession, String validateToken);

    void onProgress(boolean showProgress);

    void onSmsCodeReceived(String code);

    void onError(VerificationApi.FailReason error);

    void onIvrCallError(VerificationApi.FailReason error);
}
