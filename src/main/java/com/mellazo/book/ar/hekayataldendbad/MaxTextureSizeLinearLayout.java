/*
 * A LinearLayout that copies the canvas's maximum bitmap width and height into CanvasLimits on a
 * hardware-accelerated draw and then turns drawing off.
 */
package com.mellazo.book.ar.hekayataldendbad;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Without this, a LinearLayout with no background skips onDraw, and the limits would never
		// be read.
		setWillNotDraw(false);
	}
	
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated())
		{
			CanvasLimits.maxWidth = canvas.getMaximumBitmapWidth();
			CanvasLimits.maxHeight = canvas.getMaximumBitmapHeight();
		}

		// Drawing is switched off after the first pass even when nothing was read, so a software
		// canvas leaves CanvasLimits unchanged.
		setWillNotDraw(true);
	}
}
