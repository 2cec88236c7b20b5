/*
 * Custom view that fills a pie slice of its drawing rectangle in fillColor, starting at the top
 * and sweeping clockwise by sweepAngle degrees; a sweep of 360 draws a full disc.
 */
package com.solnefen.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solnefen.views.R;

public class CircleView extends View{

	int fillColor;
	float sweepAngle;
	public CircleView(Context context) {
		super(context);
		fillColor = context.getResources().getColor(R.color.blue_next);
		sweepAngle = 360;
	}
	
	public void setFillColor(int color){
		fillColor = color;
	}
	public void setSweepAngle(float value){
		sweepAngle = value;
	}

	/**
	 * In this and the three-argument constructor sweepAngle stays 0, so nothing shows until
	 * setSweepAngle is called.
	 */
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		fillColor = context.getResources().getColor(R.color.blue_next);

	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fillColor = context.getResources().getColor(R.color.blue_next);
	}


	@Override
	protected synchronized void onDraw(Canvas canvas) {

		try {
			Paint paint = new Paint();

			paint.setColor(fillColor);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			Rect rect = new Rect();
			this.getDrawingRect(rect);

			// Start angle -90 is twelve o'clock, and useCenter true closes the arc into a wedge,
			// so a sweep of 90 fills the top-right quarter.
			canvas.drawArc(new RectF(rect),-90,sweepAngle,true,paint);

			// Invalidating from onDraw schedules the next draw, so setter changes show up although
			// the setters never invalidate.
			invalidate(rect);
		} catch (ArithmeticException ar) {

			ar.printStackTrace();
		}
	}
	

}
