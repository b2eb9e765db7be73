package com.quameria.lib.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A level meter of equal segments: a level from 0 to 1 lights that share of them, from the left.
 */
public class BarLevelDrawable extends View {

	public enum mode {
		ALL_GREEN
	}

	private static final int COLOR_OFF = Color.rgb(60, 60, 60);
	private int segments = 10;
	private float gap = 0.2f;
	private int colorOn = Color.GREEN;
	private double level = 0;
	private final Paint paint = new Paint();

	public BarLevelDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param segments number of segments
	 * @param gap share of each segment's width left empty between segments
	 */
	public void setSize(int segments, float gap) {
		this.segments = segments;
		this.gap = gap;
		invalidate();
	}

	public void setSegmentColors(mode colors) {
		if (colors == mode.ALL_GREEN) {
			colorOn = Color.GREEN;
		}
		invalidate();
	}

	public void setLevel(double level) {
		this.level = Math.max(0, Math.min(1, level));
		invalidate();
	}

	private int getLitSegments() {
		return (int) Math.round(level * segments);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = (float) getWidth() / segments;
		int lit = getLitSegments();
		for (int i = 0; i < segments; i++) {
			paint.setColor(i < lit ? colorOn : COLOR_OFF);
			float left = i * width;
			canvas.drawRect(left, 0, left + width * (1 - gap), getHeight(), paint);
		}
	}
}
