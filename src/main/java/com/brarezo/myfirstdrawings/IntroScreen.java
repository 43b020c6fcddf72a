/*
 * Draws the intro screen: a background stretched to the whole canvas and a start button placed in
 * a 768x1024 reference layout that is scaled evenly to fit. init works out the scale, the button
 * rectangle and a slide-up animation. load decodes the bitmaps. doDraw and onTouchEvent both
 * depend on init having run. Touching the button reports index 0 to the listener, and unload
 * recycles both bitmaps.
 */
package com.brarezo.myfirstdrawings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class IntroScreen extends ScreenAbstract {

	private Bitmap mBackground;
	private Bitmap mStart;
	
	/**
	 * Start button rectangle in reference units, not device pixels: drawing places it under the
	 * canvas scale, and touch testing first divides the touch point by mScale.
	 */
	private Rect mStartBounds;

	private float mScale;

	private Animation mAnim;
	private Transformation mAnimtrans = new Transformation();

	public IntroScreen(ScreenSwitcher parent) {
		super(parent);
	}

	public void init() {
		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();

		Resources res = mParent.getResources();

		// Layout is designed for a 768x1024 reference canvas
		float scaleX = cvWidth / 768.0F;
		float scaleY = cvHeight / 1024.0F;
		// The smaller factor keeps the whole reference layout visible; for a 480x800 canvas the
		// factors are 0.625 and 0.78125, so mScale is 0.625.
		mScale = Math.min(scaleX, scaleY);

		// Extra reference units on the longer axis once the canvas is scaled back; for 480x800,
		// deltaX = round(768 - 768) = 0 and deltaY = round(1280 - 1024) = 256.
		int deltaX = Math.round(cvWidth / mScale
				- 768.0F);
		int deltaY = Math.round(cvHeight / mScale
				- 1024.0F);

		// Halving and doubling drops an odd delta to even, so 257 also gives 1024 + 256 = 1280.
		int width = 768 + 2 * (deltaX / 2);
		int height = 1024 + 2 * (deltaY / 2);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, R.drawable.bouton_start, opt);
		// Only the size is decoded here, in the same way load decodes mStart, so the rectangle
		// matches the bitmap drawn into it.
		mStartBounds = new Rect(0, 0, opt.outWidth, opt.outHeight);
		// Centred horizontally, with its top at four fifths of the extended height; in the 480x800
		// case the top is 1024 of 1280.
		mStartBounds.offset((width - opt.outWidth) / 2,
				4 * height / 5);

		// Starts shifted down by the gap to the bottom edge, so the button rises from below the
		// canvas over 800 ms; with no start time set, it begins on the first getTransformation
		// call in doDraw.
		mAnim = new TranslateAnimation(0, 0, height - mStartBounds.top, 0);
		mAnim.setDuration(800);
		// Absolute offsets make the sizes irrelevant, but the animation must be initialized before
		// getTransformation is used.
		mAnim.initialize(0, 0, 0, 0);
	}

	public void load() {
		Resources res = mParent.getResources();

		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.intro);
		
		mBackground = Bitmap.createBitmap(mParent.getActualWidth(),
				mParent.getActualHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(mBackground);
		c.drawBitmap(bmp, null,
				new Rect(0, 0, mBackground.getWidth(), mBackground.getHeight()), mParent.mPaint);

		mStart = BitmapFactory.decodeResource(res, R.drawable.bouton_start);
	}

	public void doDraw(Canvas canvas) {
		// The background is already canvas-sized in device pixels, so it is drawn before the scale
		// is applied.
		canvas.drawBitmap(mBackground, 0, 0, mParent.mPaint);

		int sc = canvas.save();
		canvas.scale(mScale, mScale);
		// Once ended, no matrix is concatenated and the button stays at its resting place.
		if (mAnim != null && !mAnim.hasEnded()) {
			mAnim.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
					mAnimtrans);
			canvas.concat(mAnimtrans.getMatrix());
		}
		canvas.drawBitmap(mStart, null, mStartBounds, mParent.mPaint);
		canvas.restoreToCount(sc);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		// Undoes the drawing scale so the touch can be compared with the reference-unit rectangle.
		int x = Math.round(event.getX() / mScale);
		int y = Math.round(event.getY() / mScale);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mStartBounds.contains(x, y)) {
				if (mListener != null)
					mListener.onButtonPressed(0);
				// The press counts as consumed even when no listener is set.
				consumed = true;
			}
			break;
		}
		return consumed;
	}

	public void unload() {
		// Nulling after recycle lets unload run twice without touching a recycled bitmap.
		if (mBackground != null) {
			mBackground.recycle();
			mBackground = null;
		}
		
		if (mStart != null) {
			mStart.recycle();
			mStart = null;
		}		
	}

}
