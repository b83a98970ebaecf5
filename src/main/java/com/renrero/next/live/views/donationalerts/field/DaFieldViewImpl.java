/*
 * A vertical layout with an EditText and a caption TextView that draws one donation form field and
 * asks its presenter whether the input is valid. setPresenter must be called before any focus or
 * text event, since both listeners and getValue read the presenter's field. Each edit copies the
 * cleaned value into the field's defaultValue, records whether the box has text and refreshes the
 * caption. Losing focus puts back the prefilled value or the placeholder as hint. The caption
 * shows the field's hint, its label or its regexValidationError, depending on state.
 */
package com.renrero.next.live.views.donationalerts.field;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.next.R;

public final class DaFieldViewImpl extends LinearLayout implements DaFieldContract.DaFieldView {
    /**
     * True when the box holds at least one character. It is set only in afterTextChanged and
     * passed to validate, so an empty box falls back to the prefilled value.
     */
    private boolean hasText;
    private DaFieldContract.DaFieldPresenter presenter;
    private final TextView hintView;
    private final EditText inputView;

    @Override
    public final void pause() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final void resume() {
    }

    public DaFieldViewImpl(Context context) {
        this(context, null);
    }

    private DaFieldViewImpl(Context context, AttributeSet attributeSet) {
        this(context, null, 0);
    }

    private DaFieldViewImpl(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, 0);
        View inflate = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.da_field, this, true);
        this.hintView = (TextView) inflate.findViewById(R.id.daFieldHint);
        this.inputView = (EditText) inflate.findViewById(R.id.daFieldInput);
        this.inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                // Focus shows the placeholder while typing. On blur, an empty box switches back to
                // the dark prefilled value or the grey placeholder, and the caption returns to the
                // field hint. A non-empty box keeps its label or error caption.
                if (hasFocus) {
                    DaFieldViewImpl.this.showHint(DaFieldViewImpl.this.presenter.getField().placeholder, false);
                } else if (DaFieldViewImpl.this.inputView.getText().length() == 0) {
                    if (TextUtils.isEmpty(DaFieldViewImpl.this.presenter.getField().value)) {
                        DaFieldViewImpl.this.showHint(DaFieldViewImpl.this.presenter.getField().placeholder, false);
                    } else {
                        DaFieldViewImpl.this.showHint(DaFieldViewImpl.this.presenter.getField().value, true);
                    }
                    DaFieldViewImpl.this.updateState(DaFieldViewImpl.this.presenter.validate(DaFieldViewImpl.this.getValue(), DaFieldViewImpl.this.hasText), true, false);
                } else {
                    DaFieldViewImpl.this.updateState(DaFieldViewImpl.this.presenter.validate(DaFieldViewImpl.this.getValue(), DaFieldViewImpl.this.hasText), false, false);
                }
            }
        });
        this.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Each edit, including text rewritten by the phone formatter, mirrors the cleaned
                // value into defaultValue, so any holder of the field object sees the latest
                // input.
                DaFieldViewImpl.this.presenter.getField().defaultValue = DaFieldViewImpl.this.getValue();
                // Non-empty text shows the label or error caption, and empty text shows the field
                // hint again. Errors are not highlighted here; only validateInput passes
                // highlightError as true.
                if (DaFieldViewImpl.this.inputView.getText().length() > 0) {
                    DaFieldViewImpl.this.hasText = true;
                    DaFieldViewImpl.this.updateState(DaFieldViewImpl.this.presenter.validate(DaFieldViewImpl.this.getValue(), DaFieldViewImpl.this.hasText), false, false);
                    return;
                }
                DaFieldViewImpl.this.hasText = false;
                DaFieldViewImpl.this.updateState(DaFieldViewImpl.this.presenter.validate(DaFieldViewImpl.this.getValue(), DaFieldViewImpl.this.hasText), true, false);
            }
        });
        setOrientation(VERTICAL);
    }

    /**
     * Adds a caller's watcher next to the internal one, which stays attached.
     */
    public final void addTextWatcher(TextWatcher textWatcher) {
        this.inputView.addTextChangedListener(textWatcher);
    }

    @Override
    public final void showHint(String hint, boolean isValue) {
        this.inputView.setHint(hint);
        this.inputView.setHintTextColor(ContextCompat.getColor(getContext(), isValue ? R.color.black : R.color.live_donation_grey));
    }

    @Override
    public final void updateState(boolean valid, boolean showFieldHint, boolean highlightError) {
        TextView textView;
        String text;
        // With showFieldHint, the caption is the field's hint in grey whatever the validity.
        // Otherwise it is the label when valid or regexValidationError when not, and it turns the
        // alert colour only if highlightError is also set. For example, invalid input with
        // highlightError false shows the error text in grey.
        if (showFieldHint) {
            this.hintView.setTextColor(ContextCompat.getColor(getContext(), R.color.live_donation_grey));
            textView = this.hintView;
            text = this.presenter.getField().hint;
        } else {
            this.hintView.setTextColor(ContextCompat.getColor(getContext(), (highlightError && !valid) ? R.color.live_donation_alert : R.color.live_donation_grey));
            textView = this.hintView;
            text = valid ? this.presenter.getField().label : this.presenter.getField().regexValidationError;
        }
        textView.setText(text);
    }

    /**
     * Runs the same validation as the listeners and, when showState is true, shows a failing error
     * caption in the alert colour. If the box is empty but a prefilled value exists, that value is
     * restored as a dark hint and the field hint replaces the label or error. Validation then
     * passes, because validate accepts a present value.
     */
    public final boolean validateInput(boolean showState) {
        boolean validate = this.presenter.validate(getValue(), this.hasText);
        boolean usePrefilled = !TextUtils.isEmpty(this.presenter.getField().value) && !this.hasText;
        if (usePrefilled) {
            showHint(this.presenter.getField().value, true);
        }
        if (showState) {
            updateState(validate, usePrefilled, true);
        }
        return validate;
    }

    @Override
    public final void setPresenter(DaFieldContract.DaFieldPresenter daFieldPresenter) {
        this.presenter = daFieldPresenter;
        // Picks the keyboard type from fieldType. Only PHONE also gets a formatting watcher, whose
        // separators getValue strips out again.
        switch (this.presenter.getField().fieldType) {
            case EMAIL:
                this.inputView.setRawInputType(208);
                return;
            case PHONE:
                this.inputView.setRawInputType(8195);
                this.inputView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                return;
            case TEXT:
                this.inputView.setRawInputType(1);
                break;
        }
    }

    public final DaFieldContract.DaFieldPresenter getPresenter() {
        return this.presenter;
    }

    public final String getValue() {
        switch (this.presenter.getField().fieldType) {
            case EMAIL:
            case TEXT:
                return this.inputView.getText().toString();
            case PHONE:
                // Strips the separator characters the phone formatter inserts, e.g. "(123)
                // 456-7890" becomes "1234567890". A leading plus sign is not in the class and is
                // kept.
                return this.inputView.getText().toString().replaceAll("[-() ./_#*,]*", "");
            default:
                // Field types other than the three handled ones give null.
                return null;
        }
    }
}
