package com.vk.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import com.renrero.next.R;
import com.vk.core.util.Screen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A search bar: a back button, the query field and a button on the right (voice search), whose
 * actions its screen sets. The query's changes come as text change events, the current text first.
 */
public class ModernSearchView extends LinearLayout {
    private final ImageView leftView;
    private final EditText queryView;
    private final ImageView rightView;
    /** The filters' button, left of the right one: its picture marks that filters are chosen. */
    private final ImageView paramsView;

    public ModernSearchView(Context context) {
        this(context, null);
    }

    public ModernSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = Screen.dp(48);
        leftView = new ImageView(context);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        leftView.setImageResource(R.drawable.ic_back_24);
        addView(leftView, new LayoutParams(size, size));
        queryView = new EditText(context);
        queryView.setSingleLine(true);
        queryView.setInputType(InputType.TYPE_CLASS_TEXT);
        queryView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryView.setBackground(null);
        addView(queryView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        paramsView = new ImageView(context);
        paramsView.setScaleType(ImageView.ScaleType.CENTER);
        paramsView.setImageResource(R.drawable.ic_params_24);
        paramsView.setContentDescription(context.getString(R.string.discover_search_filters));
        paramsView.setVisibility(GONE);
        addView(paramsView, new LayoutParams(size, size));
        rightView = new ImageView(context);
        rightView.setScaleType(ImageView.ScaleType.CENTER);
        rightView.setImageResource(R.drawable.ic_voice_24);
        rightView.setContentDescription(context.getString(R.string.music_search_voice));
        rightView.setVisibility(GONE);
        addView(rightView, new LayoutParams(size, size));
    }

    /** The view only opens the search: its field takes no text, and a tap anywhere on it runs onClick. */
    public void setStaticMode(final Function0<Unit> onClick) {
        queryView.setFocusable(false);
        queryView.setOnClickListener(v -> onClick.invoke());
        setOnClickListener(v -> onClick.invoke());
    }

    public String getQuery() {
        return queryView.getText().toString();
    }

    /** Puts the text into the field, the cursor at its end. */
    public void setQuery(String query) {
        queryView.setText(query);
        queryView.setSelection(queryView.length());
    }

    public void clearQuery() {
        setQuery("");
    }

    public void setHint(int hint) {
        queryView.setHint(hint);
    }

    public void requestQueryFocus() {
        queryView.requestFocus();
    }

    public void showKeyboard() {
        requestQueryFocus();
        inputMethods().showSoftInput(queryView, 0);
    }

    public void hideKeyboard() {
        inputMethods().hideSoftInputFromWindow(queryView.getWindowToken(), 0);
    }

    /** Shows the voice button on the right, or hides it. */
    public void setRightIconVoice(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** What the back button and the right button do; without a right action its button is hidden. */
    public void setActions(final Function0<Unit> left, final Function0<Unit> right) {
        leftView.setOnClickListener(v -> left.invoke());
        rightView.setOnClickListener(right == null ? null : (View.OnClickListener) v -> right.invoke());
        setRightIconVoice(right != null);
    }

    /** Shows the filters' button or hides it; applied, it is drawn activated. */
    public void setParamsState(boolean visible, boolean applied) {
        paramsView.setVisibility(visible ? VISIBLE : GONE);
        paramsView.setActivated(applied);
    }

    /** A picture the filters' button shows instead of its own. */
    public void setParamsDrawable(Drawable drawable) {
        paramsView.setImageDrawable(drawable);
    }

    public void clearParamsDrawable() {
        paramsView.setImageResource(R.drawable.ic_params_24);
    }

    public void setParamsClickListener(final Function0<Unit> listener) {
        paramsView.setOnClickListener(v -> listener.invoke());
    }

    public InitialValueObservable<TextViewTextChangeEvent> queryChangeEvents() {
        return RxTextView.textChangeEvents(queryView);
    }

    private InputMethodManager inputMethods() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
