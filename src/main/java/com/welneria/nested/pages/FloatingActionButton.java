/*
 * Draws a round clickable button in one colour with an icon centred in it, darkening the colour
 * while it is pressed. The Builder makes it 56dp square, sets its gravity and its margins in dp,
 * and create() adds it to the activity's content frame after removing any earlier button of this
 * class. onDraw uses the colour and drawable that create() copies in, and drawableStateChanged
 * redraws on each press change.
 */
package com.welneria.nested.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A round button drawn in one colour with an icon in its middle (darker while pressed). The
 * Builder puts it on top of the activity's content.
 */
public class FloatingActionButton extends View {

	Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Drawable mDrawable;
	/**
	 * Both this and mDrawable are set only by Builder.create.
	 */
	int mColor;

	public FloatingActionButton(Context context) {
		super(context);
		// Makes touches set the pressed state that onDraw reads and deliver clicks to listeners.
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float[] hsv = new float[3];
		Color.colorToHSV(mColor, hsv);
		if (isPressed()) {
			// Scales only the brightness and keeps the alpha, so a brightness of 1.0 becomes 0.8.
			hsv[2] *= 0.8f;
		}
		mButtonPaint.setColor(Color.HSVToColor(Color.alpha(mColor), hsv));
		// The radius is half the shorter side, so the circle fits a view that is not square.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mButtonPaint);
		// The icon is never larger than the view; a 24px icon in a 154px view gets left = (154 -
		// 24) / 2 = 65.
		int w = Math.min(mDrawable.getIntrinsicWidth(), getWidth());
		int h = Math.min(mDrawable.getIntrinsicHeight(), getHeight());
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		mDrawable.setBounds(left, top, left + w, top + h);
		mDrawable.draw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Without this the pressed colour would not appear until something else redraws the view.
		invalidate();
	}

	public static class Builder {
		private final Activity activity;
		private FrameLayout.LayoutParams params;
		private Drawable drawable;
		private int color;
		private float scale;

		public Builder(Activity context) {
			activity = context;
			scale = context.getResources().getDisplayMetrics().density;
			// Converts 56dp to pixels by density; a density of 2.75 gives 154px, cut down to an
			// int.
			params = new FrameLayout.LayoutParams((int) (56 * scale), (int) (56 * scale));
		}

		public Builder withGravity(int gravity) {
			params.gravity = gravity;
			return this;
		}

		// margins in dp
		public Builder withMargins(int left, int top, int right, int bottom) {
			params.setMargins((int) (left * scale), (int) (top * scale), (int) (right * scale), (int) (bottom * scale));
			return this;
		}

		public Builder withDrawable(Drawable drawable) {
			this.drawable = drawable;
			return this;
		}

		public Builder withButtonColor(int color) {
			this.color = color;
			return this;
		}

		// adds the button to android.R.id.content, in place of one added there before
		public FloatingActionButton create() {
			FloatingActionButton button = new FloatingActionButton(activity);
			button.mColor = color;
			button.mDrawable = drawable;
			FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
			// Goes backwards because removeViewAt shifts the later children down.
			for (int i = root.getChildCount() - 1; i >= 0; i--) {
				if (root.getChildAt(i) instanceof FloatingActionButton) {
					root.removeViewAt(i);
				}
			}
			root.addView(button, params);
			return button;
		}
	}
}
