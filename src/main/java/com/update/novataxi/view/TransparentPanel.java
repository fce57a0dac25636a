/*
 * Paints a translucent grey rounded rectangle with a white two-pixel border behind the layout's
 * children, then lets LinearLayout draw the children over it.
 */
package com.update.novataxi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The address panel over the map: a LinearLayout that paints itself as a translucent rounded
 * panel behind its children.
 */
public class TransparentPanel extends LinearLayout {
	private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An alpha of 225 out of 255 leaves the grey fill slightly see-through.
		innerPaint.setARGB(225, 75, 75, 75);
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The measured size is used, so the panel always fills the whole view.
		RectF drawRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(drawRect, 5, 5, innerPaint);
		canvas.drawRoundRect(drawRect, 5, 5, borderPaint);
		// The panel is drawn first, so the children appear on top of it.
		super.dispatchDraw(canvas);
	}
}
