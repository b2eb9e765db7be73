/*
 * A horizontal ProgressBar that draws a white, centred text over the bar after the bar itself.
 * setText stores the text and redraws, so callers change the label without touching the progress.
 */
package com.quameria.lib.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws a text over its middle.
 */
public class TextProgressBar extends ProgressBar {

	private String text = "";
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		// Passes the horizontal style attribute on every inflation, so a layout cannot turn the
		// bar into a spinner.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 14 scaled pixels are converted to pixels, so the label follows the user's font size
		// setting.
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public synchronized void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the middle of the glyphs sits on the middle of the bar.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, getWidth() / 2f, y, textPaint);
	}
}
