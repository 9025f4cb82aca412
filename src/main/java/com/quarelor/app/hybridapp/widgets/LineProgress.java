/*
 * Custom View that draws a rounded background strip, a rounded fill sized by progress over
 * totalSize, and a "done/total" size label. Colors come only from setUpload, so until it is called
 * both stay 0 and the strips are transparent.
 */
package com.quarelor.app.hybridapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quarelor.app.hybridapp.R;
import com.quarelor.app.uilib.tool.Utils;

public class LineProgress extends View {
	private long progress, totalSize;
	private int radius, height, lineHeight;

	private Paint mPaint,textPaint;
	private RectF mRect;

	private int backgroundColor, progressColor;

	/**
	 * true picks the upload color pair and false the download pair; no redraw is requested here.
	 */
	public void setUpload(boolean is) {
		if (is) {
			backgroundColor = ContextCompat.getColor(getContext(), R.color.oa_upload_line_gray);
			progressColor = ContextCompat.getColor(getContext(), R.color.oa_upload_line_green);
		} else {
			backgroundColor = ContextCompat.getColor(getContext(), R.color.oa_download_line_gray);
			progressColor = ContextCompat.getColor(getContext(), R.color.oa_download_line_green);
		}
	}

	public LineProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LineProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineProgress(Context context) {
		super(context);
		init();
	}

	private void init() {
		height = Utils.convertDIP2PX(getContext(), 20);
		lineHeight = Utils.convertDIP2PX(getContext(), 10);
		radius = Utils.convertDIP2PX(getContext(), 3);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(lineHeight);
		mRect = new RectF();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(ContextCompat.getColor(getContext(), R.color.oa_text_dark));
		// Paint text size is in pixels, so this 10 is not scaled by screen density like the sizes
		// above.
		textPaint.setTextSize(10);
	}

	public void setProgress(long progress) {
		this.progress = progress;
		this.invalidate();
	}
	/**
	 * Unlike the one-argument form, this does not invalidate; call validate afterwards to redraw.
	 */
	public void setProgress(long progress,long total){
		this.progress = progress;
		this.totalSize = total;
	}

	public void validate(){
		this.postInvalidate();
	}

	public void setTotalSize(long totalSize){
		this.totalSize= totalSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skipping when totalSize is not positive also keeps the division below from dividing by
		// zero.
		if(totalSize <= 0){
			return;
		}
		mRect.set(0, 0, getWidth(), lineHeight);
		mPaint.setColor(backgroundColor);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(progressColor);
		// The fill width is that fraction of the full width; for example, progress 250 of total
		// 1000 on a 400 px view gives 100 px.
		mRect.set(0, 0, ((float)progress) / totalSize * mRect.width(), lineHeight);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		String msg = Utils.formatFileSize(progress)+"/"+Utils.formatFileSize(totalSize);
		// With the default left alignment, the label starts at the horizontal centre, with its
		// baseline at lineHeight.
		canvas.drawText(msg, getWidth()/2, lineHeight, textPaint);
	}

}
