/*
 * A SurfaceView whose measured height is computed from its width alone, ignoring the offered
 * height, to frame a portrait camera preview.
 */
package com.calreren.hackerdic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.calreren.hackerdic.util.Log;

public class CameraSurfaceView extends SurfaceView {

	public CameraSurfaceView(Context context) {
		super(context);
		// SurfaceView skips drawing by default; clearing willNotDraw lets onDraw run.
		setWillNotDraw(false );
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false );
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false );
	}

	// height is always forced to a 3:4 aspect of the width
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// Integer math truncates: width 1080 gives 1440 and width 1000 gives 1333. The result can
		// exceed the height the parent offered.
		int temp_height = width*4/3;
		setMeasuredDimension(width, temp_height);

		Log.d("cameara : widthMeasureSpec : " + View.MeasureSpec.getSize(widthMeasureSpec) + ", heightMeasureSpec : " + temp_height);
	}
}
