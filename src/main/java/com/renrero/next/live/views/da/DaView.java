/*
 * Builds the donation popup in code and lets a presenter drive it: every part starts hidden, and
 * the presenter's show, hide and set calls reveal one step at a time. The single button reads the
 * fieldsShown flag, which showAmountForm and showFieldsForm set. It either hands the amount and
 * comment to startDonation, or writes the typed field values back into their field objects and
 * calls submitPayment. Radio buttons carry their list position as their id, so a tap reports that
 * position to selectPayin.
 */
package com.renrero.next.live.views.da;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.renrero.next.R;
import com.renrero.next.api.models.DonationAlertsField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The donation form that the live screen shows over a stream, in a popup: the amount and comment, the ways to pay, the
 * fields the chosen way asks for, a progress and an error. DaPresenter leads it from step to step; the button hands
 * the amount and comment on, or, once the fields show, the payment.
 */
public final class DaView extends PopupWindow implements DaContract.DaViewContract {
    private final Context context;
    private final ProgressBar progress;
    private final TextView error;
    private final EditText amount;
    private final EditText comment;
    private final RadioGroup payins;
    private final LinearLayout fields;
    private final TextView mobileConfirmation;
    private final Button submit;
    /**
     * Field objects in the order setFields added them, each with the box that edits its value;
     * cleared whenever the fields are rebuilt.
     */
    private final Map<DonationAlertsField, EditText> fieldInputs = new LinkedHashMap<>();
    private DaContract.Presenter presenter;
    private boolean fieldsShown;

    public DaView(Context context) {
        super(context);
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = Screen.dp(16);
        root.setPadding(padding, padding, padding, padding);
        progress = new ProgressBar(context);
        error = new TextView(context);
        error.setTextColor(Color.RED);
        amount = new EditText(context);
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        comment = new EditText(context);
        payins = new RadioGroup(context);
        fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        mobileConfirmation = new TextView(context);
        mobileConfirmation.setText(R.string.live_da_payin_mobile);
        submit = new Button(context);
        submit.setText(android.R.string.ok);
        // Every child is added hidden, so a freshly built popup shows nothing until the presenter
        // calls a show method.
        for (View view : new View[]{progress, error, amount, comment, payins, fields, mobileConfirmation, submit}) {
            view.setVisibility(View.GONE);
            root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        payins.setOnCheckedChangeListener((group, id) -> {
            // A cleared group reports -1, which is no position, so it is not passed on; any other
            // id is the button's index from setPayins.
            if (presenter != null && id >= 0)
                presenter.selectPayin(id);
        });
        submit.setOnClickListener(v -> onSubmit());
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
    }

    private void onSubmit() {
        if (presenter == null)
            return;
        if (fieldsShown) {
            for (Map.Entry<DonationAlertsField, EditText> input : fieldInputs.entrySet())
                input.getKey().value = input.getValue().getText().toString();
            presenter.submitPayment();
        } else {
            String typed = amount.getText().toString();
            // Anything but one to nine digits becomes 0: "250" gives 250, while "", "12a" or the
            // ten-digit "1234567890" give 0. The length limit keeps parseInt inside an int, since
            // nine digits stay below 2147483647.
            presenter.startDonation(TextUtils.isDigitsOnly(typed) && !typed.isEmpty() && typed.length() < 10 ? Integer.parseInt(typed) : 0, comment.getText().toString());
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setPresenter(DaContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public DaContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideError() {
        error.setVisibility(View.GONE);
    }

    @Override
    public void showError(String text) {
        error.setText(text);
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideInputs() {
        // Only the button goes away here; the boxes and lists stay visible, but their contents can
        // no longer be sent.
        submit.setVisibility(View.GONE);
    }

    @Override
    public void hideForms() {
        // Progress and the error line are left as they are; they have their own calls.
        for (View view : new View[]{amount, comment, payins, fields, mobileConfirmation, submit})
            view.setVisibility(View.GONE);
    }

    @Override
    public void showAmountForm() {
        fieldsShown = false;
        amount.setVisibility(View.VISIBLE);
        comment.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPayinsForm() {
        payins.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFieldsForm() {
        fieldsShown = true;
        fields.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMobileConfirmation() {
        mobileConfirmation.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMaxCommentLength(int length) {
        // Replaces any earlier filters on the comment box, so only this length limit applies.
        comment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    @Override
    public void setAmountState(boolean hasError, boolean focused) {
        amount.setTextColor(hasError ? Color.RED : Color.BLACK);
        if (focused)
            amount.requestFocus();
    }

    @Override
    public void setAmount(int value) {
        amount.setText(String.valueOf(value));
    }

    @Override
    public void setPayins(List<String> titles) {
        // Earlier buttons go first, and ids restart at 0 so they stay equal to list positions.
        payins.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i);
            button.setText(titles.get(i));
            payins.addView(button);
        }
    }

    @Override
    public void setPayinSelection(boolean enabled, int position, boolean animate) {
        for (int i = 0; i < payins.getChildCount(); i++)
            payins.getChildAt(i).setEnabled(enabled);
        // Checking a different button fires the group's listener, so the presenter's selectPayin
        // also hears this position.
        payins.check(position);
    }

    @Override
    public void setFields(DonationAlertsField email, Map<String, DonationAlertsField> extra) {
        fields.removeAllViews();
        fieldInputs.clear();
        List<DonationAlertsField> all = new ArrayList<>();
        if (email != null)
            all.add(email);
        if (extra != null)
            all.addAll(extra.values());
        // Email, when present, comes first, then the other fields in the map's own order.
        for (DonationAlertsField field : all) {
            EditText input = new EditText(context);
            // The hint is the placeholder, else the label. The text is a value already written
            // back, else the default, so fields rebuilt after a submit keep what was typed.
            input.setHint(field.placeholder != null ? field.placeholder : field.label);
            input.setText(field.value != null ? field.value : field.defaultValue);
            fields.addView(input);
            fieldInputs.put(field, input);
        }
    }

    /** Clears what was typed. */
    public void reset() {
        // Only the typed text and the field boxes go; what is visible, the payment list and
        // fieldsShown are left as set.
        amount.setText(null);
        comment.setText(null);
        fields.removeAllViews();
        fieldInputs.clear();
    }
}
