/*
 * A placeholder for empty lists: a frame that inflates a layout holding an image and a text, and
 * shows or hides each one from the setters. The setters store the resource id or text in fields
 * that onMeasure reads to decide whether the image fits, so they must run before measuring for
 * that rule to apply. createViewHolder builds one preset instance and wraps it in a plain
 * RecyclerView holder.
 */
package com.vk.lists;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrero.next.R;

public class EmptyView extends FrameLayout {
    private ImageView imageView;
    /**
     * Zero means no image: setImage hides the image for it, and onMeasure then leaves the image's
     * visibility alone.
     */
    private int imageResId = 0;
    private CharSequence text = null;
    private TextView textView;
    /**
     * Zero means no string resource; onMeasure counts text as present when either this id or the
     * text field is set.
     */
    private int textResId = 0;

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private EmptyView(Context context) {
        super(context);
        initViews(context);
    }

    public static RecyclerView.ViewHolder createViewHolder(Context context, int position, int defaultViewType) {
        EmptyView emptyView = new EmptyView(context);
        emptyView.setImage(R.drawable.placeholder_notifications_160);
        emptyView.setText(R.string.not_empty_desc);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int horizontalPadding = DisplayUtils.dpToPx(context.getResources(), 32);
        int verticalPadding = DisplayUtils.dpToPx(context.getResources(), 60);
        // This replaces the padding initViews set: 32 dp on the sides and 60 dp top and bottom,
        // instead of 32 dp with an extra 56 dp at the bottom.
        emptyView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        return new RecyclerView.ViewHolder(emptyView) {
        };
    }

    private void initViews(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int horizontalPadding = DisplayUtils.dpToPx(context.getResources(), 32);
        int verticalPadding = DisplayUtils.dpToPx(context.getResources(), 32);
        // The bottom gets 32 + 56 = 88 dp, while the other three sides get 32 dp.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding + DisplayUtils.dpToPx(context.getResources(), 56));
        LayoutInflater.from(context).inflate(com.renrero.next.R.layout.view_default_empty, this, true);
        this.imageView = findViewById(com.renrero.next.R.id.image);
        this.textView = findViewById(com.renrero.next.R.id.text);
    }

    // With text present, the image is hidden when the view is at least as wide as it is tall.
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Without text or an image, or with a zero size in either spec, the image keeps whatever
        // visibility the setters last gave it.
        if ((TextUtils.isEmpty(this.text) && this.textResId == 0) || this.imageResId == 0 || width <= 0 || height <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (width >= height) {
            // The image is GONE, so it takes no space. Visibility changes before super.onMeasure so
            // the children are measured with it.
            this.imageView.setVisibility(View.GONE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            this.imageView.setVisibility(View.VISIBLE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void setImage(int resourceId) {
        this.imageResId = resourceId;
        if (this.imageResId != 0) {
            try {
                this.imageView.setImageResource(this.imageResId);
            } catch (OutOfMemoryError e) {
            }
            this.imageView.setVisibility(View.VISIBLE);
            return;
        }
        this.imageView.setVisibility(View.GONE);
    }

    /**
     * Only the resource id is stored; an earlier CharSequence stays in the text field, so
     * onMeasure may still treat text as present after setText(0).
     */
    public final void setText(int textId) {
        this.textResId = textId;
        if (this.textResId != 0) {
            this.textView.setText(textId);
            this.textView.setVisibility(View.VISIBLE);
            return;
        }
        this.textView.setVisibility(View.GONE);
    }

    /**
     * Null or empty text hides the view, even if a resource id was set before.
     */
    public final void setText(CharSequence text) {
        this.text = text;
        if (!TextUtils.isEmpty(this.text)) {
            this.textView.setText(text);
            this.textView.setVisibility(View.VISIBLE);
            return;
        }
        this.textView.setVisibility(View.GONE);
    }
}
