/*
 * Runs a donation flow for a video as a small state machine. `start` fetches the configuration
 * into `alerts` and shows the amount and payin forms (FORM_ONE). `startDonation` creates a
 * donation and, on success, moves to the email and field form (FORM_TWO). `submitPayment` then
 * either opens a payment screen at the returned redirect URL or shows a mobile confirmation. The
 * async observers and `showState` share `state`, `errors`, `message`, `alerts`, `selectedPayin`,
 * `currentField`, `amount` and `comment`, and every request first disposes the previous one.
 * `start` must succeed before any method that reads `alerts`, and `startDonation` must run before
 * `submitPayment`.
 */
package com.renrero.next.live.views.da;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vk.core.util.AppContextHolder;
import com.vk.core.widget.LifecycleHandler;
import com.vk.dto.common.VideoFile;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.DonationAlertsField;
import com.renrero.next.api.models.DonationAlertsPayin;
import com.renrero.next.api.models.DonatonAlerts;
import com.renrero.next.api.models.DonatonAlertsError;
import com.renrero.next.live.events.DonationAlertsClient;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public final class DaPresenter implements DaContract.Presenter {
    /**
     * One shared client instance performs every network call made here.
     */
    private final DonationAlertsClient repository = DonationAlertsClient.getInstance();
    /**
     * Configuration from the last successful fetch; it is assigned only in `start`'s `onNext`.
     */
    DonatonAlerts alerts;
    /**
     * The `errors` and `message` fields come from the most recent response and are read only by
     * the GLOBAL_ERROR branch of `showState`.
     */
    Map<String, DonatonAlertsError> errors;
    String message;
    /**
     * Chooses what `showState` renders; callers assign it before calling `showState`.
     */
    State state;
    /**
     * The payin whose extra fields FORM_TWO shows and `submitPayment` sends.
     */
    DonationAlertsPayin selectedPayin;
    DaContract.View view;
    VideoFile videoFile;
    /**
     * Holds the one request in flight; it is disposed before each new request and in `stop`, so
     * late callbacks from an old request cannot overwrite state.
     */
    private Disposable disposable;
    /**
     * Redirect URL returned by `createPayin`, which opens the payment screen.
     */
    private String paymentUrl;
    /**
     * Email field built each time FORM_TWO is rendered and then sent by `submitPayment`.
     */
    private DonationAlertsField currentField;
    /**
     * The `comment` and `amount` fields are stored by `startDonation` and reused by FORM_TWO and
     * by `submitPayment`.
     */
    private String comment;
    private int amount;
    private UserProfile userProfile;
    /**
     * Optional; when set, the payment screen starts from its activity instead of the view's
     * context.
     */
    private LifecycleHandler lifecycleHandler;

    public DaPresenter(VideoFile videoFile, UserProfile userProfile, DaContract.View view){
        this.view = view;
        this.videoFile = videoFile;
        this.userProfile = userProfile;
    }

    /**
     * Restarts the flow from the fetch; `retry` calls it too.
     */
    @Override
    public void start() {

        view.hideError();
        view.showProgress(true);

        // Clears results of an earlier attempt so GLOBAL_ERROR cannot show a stale error or
        // message.
        errors = null;
        paymentUrl = null;
        message = null;

        if (disposable != null){
            disposable.dispose();
            disposable = null;
        }

        // With donations disabled there is no request; since `errors` and `message` were just
        // cleared, the generic network error is shown.
        if (videoFile.donationsEnabled)
            disposable = repository
                    .fetchAlerts(videoFile.donationAlertsKey)
                    .subscribeWith(new DisposableObserver() {
                        // Runs after `onNext` has stored the response in `alerts`.
                        @Override
                        public void onComplete() {
                            if (alerts.status == DonatonAlerts.Status.SUCCESS) {
                                state = State.FORM_ONE;
                                view.setMaxCommentLength(alerts.maxCommentLength);
                                if (alerts.donationMins.get("RUB") != null)
                                    view.setAmountState(false, false);
                                // Rewrites the PHONE fields of two payins in place, matched by
                                // payin name and not by map key. The first case clears the value,
                                // the second prefills it with `videoFile.donationPhone`, and both
                                // take their name from `donationPhoneName` and their texts from
                                // resources.
                                for (Map.Entry<String, DonationAlertsPayin> entry : alerts.payinCurrencies.entrySet()){
                                    for (Map.Entry<String, DonationAlertsField> fieldEntry : entry.getValue().additionalFields.entrySet()){
                                        DonationAlertsField field = fieldEntry.getValue();
                                        switch (entry.getValue().name){
                                            case "QIWI_MYCOM": {
                                                if (field.fieldType == DonationAlertsField.Type.PHONE) {
                                                    Context context = AppContextHolder.context;
                                                    field.value = null;
                                                    field.name = videoFile.donationPhoneName;
                                                    field.label = context.getString(R.string.live_da_enter_qiwi_ok);
                                                    field.regexValidationError = context.getString(R.string.live_da_enter_qiwi_error);
                                                    field.hint = context.getString(R.string.live_da_enter_qiwi);
                                                    field.placeholder = context.getString(R.string.live_da_enter_qiwi_placeholder);
                                                }
                                                break;
                                            }
                                            case "MOBILE_FAKE": {
                                                if (field.fieldType == DonationAlertsField.Type.PHONE) {
                                                    Context context = AppContextHolder.context;
                                                    field.value = videoFile.donationPhone;
                                                    field.name = videoFile.donationPhoneName;
                                                    field.label = context.getString(R.string.live_da_enter_phone_ok);
                                                    field.regexValidationError = context.getString(R.string.live_da_enter_phone_error);
                                                    field.hint = context.getString(R.string.live_da_enter_phone);
                                                    field.placeholder = context.getString(R.string.live_da_enter_phone_placeholder);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Preselects position 0. Title positions match keySet order,
                                // because getPayinTitles adds one title per key.
                                view.setPayinSelection(true, 0, false);
                                // Takes the first key to match preselected position 0; at least
                                // one payin is needed, or this index throws
                                // ArrayIndexOutOfBoundsException.
                                String currency = (String) alerts.payinCurrencies.keySet().toArray()[0];
                                selectedPayin = alerts.payinCurrencies.get(currency);
                                view.setPayins(getPayinTitles());
                                showState();
                                return;
                            }

                            // A non-success status reports the `errors` and `message` that
                            // `onNext` stored.
                            state = State.GLOBAL_ERROR;
                            showState();
                        }

                        @Override
                        public void onError(Throwable e) {
                            state = State.GLOBAL_ERROR;
                            showState();
                        }

                        @Override
                        public void onNext(Object o) {
                            // Stores the whole response; `onComplete` decides the state from it.
                            DonatonAlerts response = (DonatonAlerts) o;
                            alerts = response;
                            errors = response.errors;
                            message = response.text;
                        }
                    });
        else {
            state = State.GLOBAL_ERROR;
            showState();
        }
    }

    /**
     * Titles follow map iteration order, and keys not listed here are titled with the key itself.
     */
    private List<String> getPayinTitles() {
        // Titles are matched by map key here, while `start` matches payins by their name field.
        Context context = AppContextHolder.context;
        List<String> titles = new LinkedList<>();
        for (Map.Entry<String, DonationAlertsPayin> entry : alerts.payinCurrencies.entrySet()) {
            // For keys CPGCRDPW then X, the result is the credit title string followed by "X".
            switch (entry.getKey()) {
                case "CPGCRDPW":
                    titles.add(context.getString(R.string.live_da_payin_credit));
                    break;
                case "YD_MYCOM":
                    titles.add(context.getString(R.string.live_da_payin_yandex));
                    break;
                case "QIWI_MYCOM":
                    titles.add(context.getString(R.string.live_da_payin_qiwi));
                    break;
                case "MOBILE_FAKE":
                    titles.add(context.getString(R.string.live_da_payin_mobile));
                    break;
                case "WMR2":
                    titles.add(context.getString(R.string.live_da_payin_wm));
                    break;
                default:
                    titles.add(entry.getKey());
                    break;
            }
        }
        return titles;
    }

    /**
     * Posts the donation in RUB with the full name cut to at most 39 characters; a 50-character
     * name sends its first 39, and a 10-character name is sent whole. A SUCCESS status leads to
     * FORM_TWO, and anything else leads to GLOBAL_ERROR.
     */
    @Override
    public void startDonation(final int amount, final String comment) {
        view.hideInputs();
        view.showProgress(true);
        this.comment = comment;
        this.amount = amount;

        if (disposable != null){
            disposable.dispose();
            disposable = null;
        }

        disposable = repository
                .createDonation(
                        alerts.formApiSslUrl,
                        this.amount,
                        this.comment,
                        userProfile.fullName.substring(0, Math.min(userProfile.fullName.length(), 39)),
                        "RUB"
                )
                .subscribeWith(new DisposableObserver() {
                    // Empty, because the state change happens in `onNext`.
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        state = State.GLOBAL_ERROR;
                        showState();
                    }

                    @Override
                    public void onNext(Object o) {
                        DonatonAlerts response = (DonatonAlerts) o;
                        state = response.status == DonatonAlerts.Status.SUCCESS ? State.FORM_TWO : State.GLOBAL_ERROR;
                        errors = response.errors;
                        message = response.text;
                        showState();
                    }
                });
    }

    /**
     * Resets the error, forms and progress, then shows only the parts for the current state.
     */
    void showState() {

        view.hideError();
        view.hideForms();
        view.showProgress(false);

        switch (state) {

            case FORM_ONE:{
                view.showAmountForm();
                view.showPayinsForm();
                break;
            }

            // This state is reached only from the mobile branch of `submitPayment`.
            case FORM_THREE_MOBILE:{
                view.showMobileConfirmation();
                break;
            }

            case FORM_TWO:{
                // A new email field is made on every render, prefilled from the video's donation
                // email.
                currentField = new DonationAlertsField("email");
                Context context = AppContextHolder.context;
                currentField.value = videoFile.donationEmail;
                currentField.name = videoFile.donationEmailName;
                currentField.regexValidation = ".+@.+\\..+";
                currentField.label = context.getString(R.string.live_da_enter_email_ok);
                currentField.regexValidationError = context.getString(R.string.live_da_enter_email_error);
                currentField.hint = context.getString(R.string.live_da_enter_email);
                currentField.placeholder = context.getString(R.string.live_da_enter_email_placeholder);
                view.setAmount(amount);
                // Shows the email field together with the selected payin's extra fields, which
                // `start` may have rewritten.
                view.setFields(currentField, selectedPayin.additionalFields);
                view.showFieldsForm();
                break;
            }

            // Field errors take priority, then the response text, then the generic network error.
            case GLOBAL_ERROR:{
                if (errors != null && errors.size() > 0) {
                    StringBuilder errorLog = new StringBuilder();
                    for (DonatonAlertsError error : errors.values()){
                        // Each entry is formatted from the error's field name and text.
                        String fieldError = view.getContext().getString(R.string.live_da_error_in_field, error.fieldName, error.text);
                        // Prefixes a comma to every entry except the first, so two errors read
                        // "e1,e2".
                        if (errorLog.length() != 0)
                            fieldError = "," + fieldError;
                        errorLog.append(fieldError);
                    }
                    if (TextUtils.isEmpty(errorLog.toString()))
                        view.showError(view.getContext().getString(R.string.common_network_error));
                    else
                        view.showError(errorLog.toString());
                } else if (!TextUtils.isEmpty(message)){
                    view.showError(message);
                } else {
                    view.showError(view.getContext().getString(R.string.common_network_error));
                }
                break;
            }
        }
    }

    public void setLifecycleHandler(LifecycleHandler lifecycleHandler) {
        this.lifecycleHandler = lifecycleHandler;
    }

    /**
     * Returns false when there are no minimums or no RUB minimum; otherwise, with a minimum of 10,
     * 9 is invalid and 10 is valid.
     */
    @Override
    public boolean isAmountValid(int amount) {
        return !(alerts.donationMins == null
                || alerts.donationMins.get("RUB") == null) && amount >= alerts.donationMins.get("RUB");
    }

    /**
     * The limit is inclusive: with a maximum of 300, a length of 300 passes and 301 fails. A null
     * comment throws NullPointerException.
     */
    @Override
    public boolean isCommentValid(String comment) {
        return !(comment.length() > alerts.maxCommentLength);
    }

    /**
     * Only cancels the request; state and `alerts` stay for a later `showState`.
     */
    @Override
    public void stop() {
        if (disposable != null){
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Positions index the `keySet` order, which matches the titles from `getPayinTitles`; an index
     * out of range throws. The current state is then redrawn with the new payin.
     */
    @Override
    public void selectPayin(int position) {
        String currency = (String) alerts.payinCurrencies.keySet().toArray()[position];
        selectedPayin = alerts.payinCurrencies.get(currency);
        showState();
    }

    @Override
    public void retry() {
        start();
    }

    /**
     * Returns 0 when there is no RUB minimum.
     */
    @Override
    public int getMinAmount() {
        return alerts.donationMins.get("RUB") != null
                ? alerts.donationMins.get("RUB").intValue()
                : 0;
    }

    @Override
    public int getMaxCommentLength() {
        return alerts.maxCommentLength;
    }

    /**
     * Sends the `amount` and `comment` stored by `startDonation`, the email field from FORM_TWO
     * and the selected payin to the video's receiver.
     */
    @Override
    public void submitPayment() {
        view.hideInputs();
        view.showProgress(true);

        if (disposable != null){
            disposable.dispose();
            disposable = null;
        }

        new StringBuilder().append(userProfile.uid);
        disposable = repository
                .createPayin(
                        alerts.formApiSslUrl,
                        videoFile.donationAlertsReceiver,
                        amount,
                        comment,
                        "RUB",
                        userProfile.fullName.substring(0, Math.min(userProfile.fullName.length(), 39)),
                        currentField,
                        selectedPayin
                )
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        state = State.GLOBAL_ERROR;
                        showState();
                    }

                    // Stores the response, then branches on the selected payin's name to decide
                    // between a redirect, a mobile confirmation or an error.
                    @Override
                    public void onNext(Object o) {
                        DonatonAlerts response = (DonatonAlerts) o;
                        errors = response.errors;
                        message = response.text;
                        paymentUrl = response.redirectUrl;

                        switch (selectedPayin.name) {
                            case "CPGCRDPW":
                            case "YD_MYCOM":
                            case "WMR2":
                            case "QIWI_MYCOM": {
                                // On success the state becomes FORM_TWO without redrawing, because
                                // the view is dismissed and the payment screen opens at
                                // `paymentUrl` with request code 163.
                                state = response.status == DonatonAlerts.Status.SUCCESS ? State.FORM_TWO : State.GLOBAL_ERROR;
                                if (state == State.GLOBAL_ERROR)
                                    showState();
                                else {
                                    view.dismiss();
                                    if (lifecycleHandler != null) {
                                        // Registers that code under a name with the handler before
                                        // starting for a result.
                                        lifecycleHandler.registerRequestCode("DONATION_MONEY_REQUEST_CODE", 163);
                                        new DaPaymentFragment.Builder(paymentUrl)
                                                .startForResult(lifecycleHandler.getActivity(), 163);
                                    } else {
                                        // Without a handler, the view's context must be an
                                        // Activity for this cast to work.
                                        new DaPaymentFragment.Builder(paymentUrl)
                                                .startForResult((Activity) view.getContext(), 163);
                                    }
                                }
                                break;
                            }
                            case "MOBILE_FAKE": {
                                // Mobile payins need no redirect and show a confirmation instead.
                                state = response.status == DonatonAlerts.Status.SUCCESS ? State.FORM_THREE_MOBILE : State.GLOBAL_ERROR;
                                showState();
                                break;
                            }
                            default: {
                                // A payin name not listed above is an error, even when the status
                                // is SUCCESS.
                                state = State.GLOBAL_ERROR;
                                showState();
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * GLOBAL_ERROR shows error text, FORM_ONE shows the amount and payins, FORM_TWO shows the
     * email and payin fields, and FORM_THREE_MOBILE shows the mobile confirmation.
     */
    enum State {
        GLOBAL_ERROR, FORM_ONE, FORM_TWO, FORM_THREE_MOBILE
    }
}
