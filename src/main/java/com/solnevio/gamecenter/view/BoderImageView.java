/*
 * ImageView that draws a light grey frame over its image. After normal image drawing, four lines
 * trace the edges with a stroke 5 dp wide, converted to pixels once in the constructor.
 */
package com.solnevio.gamecenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnevio.gamecenter.utils.DpiConvert;

public class BoderImageView extends ImageView{

	private int linewidth;

	public BoderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linewidth = DpiConvert.dp2px(context, 5);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing after super.onDraw puts the frame on top of the image. Each line is centred on
		// the outermost pixel row or column, so about half the stroke lies outside the view.
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(218, 218, 218));
		paint.setStrokeWidth(linewidth);
		canvas.drawLine(0, 0, getWidth()-1, 0, paint);
		canvas.drawLine(0, 0, 0, getHeight()-1, paint);
		canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, paint);
		canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paint);
	}
	
}
