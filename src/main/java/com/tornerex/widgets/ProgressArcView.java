/*
 * Draws a filled pie wedge that grows clockwise from the top as progress goes from 0 to 100,
 * inside a view that measures itself square. setPrimaryColor is the only place the paint is
 * created, so it must be called before the first draw. The arc rectangle comes from onSizeChanged
 * and lies inside the padding.
 */
package com.tornerex.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ProgressArcView extends View {
	
	private int primaryColor;
	
	private int progress;
	
	private RectF bounds;
	
	private Paint paint;
	
	public ProgressArcView(Context context) {
		super(context);
	}
	
	public ProgressArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ProgressArcView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ProgressArcView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void setPrimaryColor(int primaryColor) {
		this.primaryColor = primaryColor;
		
		this.paint = new Paint();
		this.paint.setDither(true);
		this.paint.setAntiAlias(true);
		this.paint.setColor(this.primaryColor);
		this.paint.setStyle(Paint.Style.FILL);
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		
		invalidate();
		requestLayout();
	}
	
	public int getProgress() {
		return this.progress;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Progress is read as a percentage: 25 gives 360 * 0.25 = 90 degrees, a quarter wedge.
		// Values are not clamped.
		float sweepAngle = 360 * (this.progress / 100f);
		
		// 270 degrees is the top of the oval in Android's angle convention, and useCenter=true
		// closes the wedge to the center.
		canvas.drawArc(this.bounds, 270, sweepAngle, true, this.paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int measuredWidth = this.getMeasuredWidth();
		int measuredHeight = this.getMeasuredHeight();
		
		// A zero measured side borrows the other one, so a view given only a width still comes out
		// square.
		int outerHeight = (measuredHeight == 0) ? measuredWidth : measuredHeight;
		int outerWidth = (measuredWidth == 0) ? outerHeight : measuredWidth;
		
		int innerWidth = outerWidth - getPaddingLeft() - getPaddingRight();
		int innerHeight = outerHeight - getPaddingTop() - getPaddingBottom();
		
		// Takes the smaller inner side: 300x200 with 10 px padding all round gives an inner
		// 280x180, a dimension of 180 and a final size of 200x200.
		int dimension = (innerWidth > innerHeight) ? innerHeight : innerWidth;
		
		int width = dimension + getPaddingLeft() + getPaddingRight();
		int height = dimension + getPaddingTop() + getPaddingBottom();
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
	}
}
