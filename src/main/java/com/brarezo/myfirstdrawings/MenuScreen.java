/*
 * Draws the main menu: a stretched background, two item buttons side by side, a bottom-centred
 * image that reports type -1, and a separator band drawn over everything else. All bounds are in
 * device pixels, and load pre-scales each bitmap to its bounds, so drawing and touch tests need no
 * canvas scale. init must run before load, because load sizes bitmaps from the bounds. The second
 * item is shown and clickable only when the app's private file list holds a name starting with
 * "DRAWING". checkModelAvailability recomputes this and restarts both slide-in animations.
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

public class MenuScreen extends ScreenAbstract {

	private Bitmap mBackground;
	private Bitmap[] mItems;
	private Rect[] mItemsBounds;	
	private Bitmap mSepMask;
	private Rect mSepMaskBounds;	
	private Bitmap mMore;
	private Rect mMoreBounds;

	private boolean[] mAvailable;


	private float mScale;

	private Animation mAnim1;
	private Animation mAnim2;
	private Transformation mAnimtrans = new Transformation();

	public MenuScreen(ScreenSwitcher parent) {
		super(parent);
	}

	public void init() {
		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();

		Resources res = mParent.getResources();

		// Layout is designed for a 768x1024 reference canvas
		float scaleX = cvWidth / 768.0F;
		float scaleY = cvHeight / 1024.0F;
		// Buttons keep their aspect by using the smaller factor, while the separator band and the
		// vertical positions use scaleY alone, following the stretched background.
		mScale = Math.min(scaleX, scaleY);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, R.drawable.masque_menu, opt);
		// The band spans the full canvas width; for an 800-pixel-high canvas, scaleY is 0.78125,
		// so its top lands at round(345.3125) = 345.
		mSepMaskBounds = new Rect(0, 0, cvWidth,
				Math.round(opt.outHeight * scaleY));
		mSepMaskBounds.offset(0, Math.round(442 * scaleY));
		
		// Use only first one for bounds
		BitmapFactory.decodeResource(res, R.drawable.bouton_menu_01, opt);
		mItemsBounds = new Rect[2];
		for (int i = 0; i < mItemsBounds.length; i++) {
			mItemsBounds[i] = new Rect(0, 0,
					Math.round(opt.outWidth * mScale),
					Math.round(opt.outHeight * mScale));
		}
		// Before the offset each rectangle starts at 0, so right equals the width; item 0 ends
		// exactly at the centre line and item 1 starts there.
		int itemY = Math.round(700 * scaleY);
		mItemsBounds[0].offset(cvWidth / 2 - mItemsBounds[0].right, itemY);
		mItemsBounds[1].offset(cvWidth / 2, itemY);

		// Item 0 is always available; item 1 is decided in checkModelAvailability.
		mAvailable = new boolean[mItemsBounds.length];
		mAvailable[0] = true;
		
		BitmapFactory.decodeResource(res, R.drawable.moregames, opt);
		mMoreBounds = new Rect(0, 0, Math.round(mScale * opt.outWidth), Math.round(mScale * opt.outHeight));
		// Centred horizontally, with its bottom flush with the canvas bottom.
		int moreX = (cvWidth - mMoreBounds.right) / 2;
		int moreY = cvHeight - mMoreBounds.bottom;
		mMoreBounds.offset(moreX, moreY);

		// Called last because it reads mItemsBounds and mMoreBounds and writes mAvailable, which
		// must already exist.
		checkModelAvailability();
	}

	public void load() {
		Resources res = mParent.getResources();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		Bitmap bmp;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmp = BitmapFactory.decodeResource(res, R.drawable.intro, opt);
		
		// The background is stretched to the exact canvas size, ignoring its aspect, so doDraw can
		// blit it at 0,0.
		mBackground = Bitmap.createBitmap(mParent.getActualWidth(),
				mParent.getActualHeight(), Bitmap.Config.RGB_565);
		Canvas backgroundCanvas = new Canvas(mBackground);

		backgroundCanvas.drawBitmap(bmp, null,
				new Rect(0, 0, mBackground.getWidth(), mBackground.getHeight()), mParent.mPaint);
		
		bmp.recycle();
		
		mItems = new Bitmap[] {
				BitmapFactory.decodeResource(res, R.drawable.bouton_menu_01),
				BitmapFactory.decodeResource(res, R.drawable.bouton_menu_02)
		};
		for (int i = 0; i < mItems.length; i++) {
			bmp = mItems[i];

			// Each item is scaled to its own rectangle. The source is recycled only when a
			// different bitmap comes back, so a returned source is never destroyed.
			mItems[i] = Bitmap.createScaledBitmap(bmp, mItemsBounds[i]
					.width(), mItemsBounds[i].height(), true);
			if (mItems[i] != bmp) {
				bmp.recycle();
			}
		}

		// This reuses opt, so the separator image decodes as ARGB_8888 like the background.
		bmp = BitmapFactory.decodeResource(res, R.drawable.masque_menu, opt);
		mSepMask = Bitmap.createScaledBitmap(bmp,
				mSepMaskBounds.width(), mSepMaskBounds.height(), true);
		if (mSepMask != bmp) {
			bmp.recycle();
		}
		
		bmp = BitmapFactory.decodeResource(res, R.drawable.moregames);
		mMore = Bitmap.createScaledBitmap(bmp,
				mMoreBounds.width(), mMoreBounds.height(), true);
		if (mMore != bmp) {
			bmp.recycle();
		}
	}

	public void checkModelAvailability() {
		// Items slide down from one item height above their place, and the bottom image slides up
		// from its own height below. Each waits 1000 ms after its first frame and then moves for
		// 800 ms. New instances restart both animations on every call.
		mAnim1 = new TranslateAnimation(0, 0, -mItemsBounds[0].height(), 0);
		mAnim1.setDuration(800);
		mAnim1.setStartOffset(1000);
		mAnim1.initialize(0, 0, 0, 0);
		mAnim2 = new TranslateAnimation(0, 0, mMoreBounds.height(), 0);
		mAnim2.setDuration(800);
		mAnim2.setStartOffset(1000);
		mAnim2.initialize(0, 0, 0, 0);
		
		// Second item is only available once a drawing has been saved
		mAvailable[1] = false;
		String[] fl = mParent.getContext().fileList();
		if (fl != null) {
			for (int i = 0; i < fl.length; i++) {
				if (fl[i].startsWith("DRAWING")) {
					mAvailable[1] = true;
					break;
				}
			}
		}
	}

	public void doDraw(Canvas canvas) {

		canvas.drawBitmap(mBackground, 0, 0, null);

		int sc = canvas.save();
		// Both items share one animation matrix; the bottom image gets its own, so each group
		// moves independently.
		if (mAnim1 != null && !mAnim1.hasEnded()) {
			mAnim1.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
					mAnimtrans);
			canvas.concat(mAnimtrans.getMatrix());
		}
		for (int i = 0; i < mItemsBounds.length; i++) {
			if (mAvailable[i]) {
				canvas.drawBitmap(mItems[i], null, mItemsBounds[i], null);
			}
		}
		canvas.restoreToCount(sc);

		sc = canvas.save();
		if (mAnim2 != null && !mAnim2.hasEnded()) {
			mAnim2.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
					mAnimtrans);
			canvas.concat(mAnimtrans.getMatrix());
		}
		canvas.drawBitmap(mMore, null, mMoreBounds, null);
		canvas.restoreToCount(sc);

		// Drawn last and without animation, so it lies on top of the items and the bottom image.
		canvas.drawBitmap(mSepMask, null, mSepMaskBounds, null);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;

		// Raw coordinates suffice because all bounds are in device pixels; the final rectangles
		// are tested even while the buttons are still sliding in.
		int x = Math.round(event.getX());
		int y = Math.round(event.getY());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < mItemsBounds.length; i++) {
				if (mAvailable[i]) {
					// The first available item containing the point wins, and its array index is
					// reported as the type.
					if (mItemsBounds[i].contains(x, y)) {
		
						if (mListener != null)
							mListener.onButtonPressed(i);
						
						consumed = true;
						break;
						
					}
				}
			}
			// The "more games" image reports type -1
			if (!consumed && mMoreBounds.contains(x, y)) {
				if (mListener != null)
					mListener.onButtonPressed(-1);
				consumed = true;
			}
			break;
		}
		return consumed;
	}

	public void unload() {
		if (mBackground != null) {
			mBackground.recycle();
			mBackground = null;
		}
		
		if (mSepMask != null) {
			mSepMask.recycle();
			mSepMask = null;
		}

		if (mItems != null) {
			// Every element is recycled; load fills both entries, so none is null here.
			for (int i = 0; i < mItems.length; i++) {
				mItems[i].recycle();				
			}
			mItems = null;
		}
		
		if (mMore != null) {
			mMore.recycle();
			mMore = null;
		}		
	}


}
