package com.brarezo.myfirstdrawings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Draws one Screen at a time and hands it the touches. A switch slides the new screen in from the
 * right over the old one, which is unloaded once the slide ends.
 */
public class ScreenSwitcher extends View {

	private static final int TRANSITION_MS = 500;

	/** Set by the activity: 0 intro, 1 menu, 2 selection, 3 drawing. */
	public Screen[] mScreens;

	/** Shared by the screens to draw their bitmaps. */
	public Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private int mCurrent;
	// The screen being left, or -1 when no transition runs.
	private int mPrevious = -1;

	private Animation mAnim;
	private Transformation mAnimtrans = new Transformation();

	// Ends the transition on time, so isAnimating does not wait for frames to be drawn.
	private final Runnable mEndTransition = new Runnable() {
		public void run() {
			mScreens[mPrevious].unload();
			mPrevious = -1;
			mAnim = null;
			invalidate();
		}
	};

	public ScreenSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getActualWidth() {
		return getWidth();
	}

	public int getActualHeight() {
		return getHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The screens' bitmaps are sized to the canvas, so a new size means a new layout and load.
		if (oldw > 0 && oldh > 0)
			mScreens[mCurrent].unload();
		for (int i = 0; i < mScreens.length; i++) {
			mScreens[i].init();
		}
		mScreens[mCurrent].load();
	}

	public void switchScreen(int index) {
		mPrevious = mCurrent;
		mCurrent = index;
		mScreens[mCurrent].load();

		mAnim = new TranslateAnimation(getWidth(), 0, 0, 0);
		mAnim.setDuration(TRANSITION_MS);
		mAnim.initialize(0, 0, 0, 0);
		mAnim.startNow();
		postDelayed(mEndTransition, TRANSITION_MS);
		invalidate();
	}

	public boolean isAnimating() {
		return mAnim != null;
	}

	public Screen getCurrentScreen() {
		return mScreens[mCurrent];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAnim != null) {
			mScreens[mPrevious].doDraw(canvas);
			mAnim.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
					mAnimtrans);
			int sc = canvas.save();
			canvas.concat(mAnimtrans.getMatrix());
			mScreens[mCurrent].doDraw(canvas);
			canvas.restoreToCount(sc);
		} else {
			mScreens[mCurrent].doDraw(canvas);
		}
		// The screens animate on the clock, so keep asking for frames.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches during a transition reach no screen.
		return !isAnimating() && mScreens[mCurrent].onTouchEvent(event);
	}

	public void release() {
		removeCallbacks(mEndTransition);
		if (mPrevious >= 0)
			mScreens[mPrevious].unload();
		mScreens[mCurrent].unload();
	}

}
