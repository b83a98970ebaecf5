/*
 * Draws its image clipped to a rectangle inset from each edge by its own amount, and skips drawing
 * altogether when its bitmap has been recycled. Each setter invalidates, so a change shows on the
 * next draw. @Keep stops code shrinking from removing or renaming the setters, so callers that
 * find them by name still work.
 */
package com.renrero.next.gifs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;

import com.renrero.next.ui.widget.RatioImageView;

public class ClippingImageView extends RatioImageView {
	private int clipTop;
	private int clipLeft;
	private int clipRight;
	private int clipBottom;

	public ClippingImageView(Context context){
		super(context);
	}

	public ClippingImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public ClippingImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public ClippingImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	public void onDraw(Canvas canvas){
		if(getDrawable() instanceof BitmapDrawable){
			if (((BitmapDrawable) getDrawable()).getBitmap() != null) {
				// Drawing a recycled bitmap throws at draw time, so the whole draw is skipped.
				if (((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
					return;
				}
			}
		}
		int restore=canvas.save();
		// With width 100, clipLeft 10 and clipRight 20, content shows from x 10 to x 80.
		canvas.clipRect(clipLeft, clipTop, getWidth()-clipRight, getHeight()-clipBottom);
		super.onDraw(canvas);
		canvas.restoreToCount(restore);
	}

	public int getClipTop(){
		return clipTop;
	}

	/**
	 * setClipVertical sets top and bottom alike, so this reads the top value.
	 */
	public int getClipVertical(){
		return clipTop;
	}

	public int getClipLeft(){
		return clipLeft;
	}

	public int getClipRight(){
		return clipRight;
	}

	/**
	 * setClipHorizontal sets both sides alike, so this reads the right value.
	 */
	public int getClipHorizontal(){
		return clipRight;
	}

	public int getClipBottom(){
		return clipBottom;
	}

	@Keep
	public void setClipTop(int top){
		clipTop=top;
		invalidate();
	}

	@Keep
	public void setClipVertical(int v){
		clipTop=clipBottom=v;
		invalidate();
	}

	@Keep
	public void setClipLeft(int left){
		clipLeft=left;
		invalidate();
	}

	@Keep
	public void setClipRight(int right){
		clipRight=right;
		invalidate();
	}

	@Keep
	public void setClipHorizontal(int h){
		clipRight=clipLeft=h;
		invalidate();
	}

	@Keep
	public void setClipBottom(int bottom){
		clipBottom=bottom;
		invalidate();
	}
}
