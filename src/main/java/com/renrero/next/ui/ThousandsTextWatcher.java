/*
 * Formats the text of one `EditText` as a number grouped by spaces after each edit. The cursor
 * moves by however many characters the reformat added or removed.
 */
package com.renrero.next.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

/**
 * Simple {@link TextWatcher}, which makes user input to be shown in thousands format.
 */
public final class ThousandsTextWatcher implements TextWatcher {
    private DecimalFormat formatter;
    private EditText editText;

    public ThousandsTextWatcher(EditText editText) {
        formatter = new DecimalFormat();
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {

    }

    /**
     * The watcher detaches itself before `setText` and re-attaches after, because `setText` would
     * otherwise call this method again. Separators are stripped and the text is parsed and
     * formatted again. Typing "1234" with the cursor at 4 gives "1 234", and the cursor moves to
     * 5.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        int cursorStartPosition;
        int lengthBeforeCalculate;

        editText.removeTextChangedListener(this);

        try {
            lengthBeforeCalculate = editText.getText().length();
            String s = editable.toString();
            s = s.replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = formatter.parse(s);
            cursorStartPosition = editText.getSelectionStart();
            editText.setText(formatter.format(n));

            cursorStartPosition += (editText.getText().length() - lengthBeforeCalculate);
            // A position of 0 or one past the end falls back to just before the last character.
            if (cursorStartPosition > 0 && cursorStartPosition <= editText.getText().length()) {
                editText.setSelection(cursorStartPosition);
            } else {
                editText.setSelection(editText.getText().length() - 1);
            }
        } catch (NumberFormatException | ParseException ignored) {
        }

        editText.addTextChangedListener(this);
    }
}
