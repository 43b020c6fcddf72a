/*
 * Lays out twenty template thumbnails on a 768 by 1024 design canvas scaled to fit the screen,
 * paints them into an offscreen bitmap, and maps touches back to design units to report the back
 * button or a tapped tile. init builds every layout rectangle and must run before touches arrive;
 * load allocates the bitmaps doDraw needs; unload releases them. The offscreen bitmap is repainted
 * only after setDrawingMode flags it, showing either the plain templates or each slot's saved
 * coloring and drawing files.
 */
package com.brarezo.myfirstdrawings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SelectionScreen extends ScreenAbstract {

	// Shared with DrawingScreen, which shows the chosen template as a guide
	static final int[] ITEMS = new int[] {
		R.drawable.vignette_01,
		R.drawable.vignette_02,
		R.drawable.vignette_03,
		R.drawable.vignette_04,
		R.drawable.vignette_05,
		R.drawable.vignette_06,
		R.drawable.vignette_07,
		R.drawable.vignette_08,
		R.drawable.vignette_09,
		R.drawable.vignette_10,
		R.drawable.vignette_11,
		R.drawable.vignette_12,
		R.drawable.vignette_13,
		R.drawable.vignette_14,
		R.drawable.vignette_15,
		R.drawable.vignette_16,
		R.drawable.vignette_17,
		R.drawable.vignette_18,
		R.drawable.vignette_19,
		R.drawable.vignette_20,
	};

	private Rect mBackBounds;
	private Rect mModeBounds;
	private Rect[] mItemsBounds;
	private Rect[] mSubItemsBounds;
	private Bitmap mBackground;
	private Canvas mBackgroundCanvas;
	private float mScale;
	private boolean mRedrawNeeded;
	private boolean mDrawingMode;
	private Bitmap mBack;
	private boolean[] mIsAvailable;

	public SelectionScreen(ScreenSwitcher parent) {
		super(parent);
	}

	public void init() {
		final int cvWidth = mParent.getActualWidth();
		final int cvHeight = mParent.getActualHeight();

		// Uniform fit scale, e.g. 1080x1920 gives min(1.406, 1.875) = 1.40625.
		mScale = Math.min(cvWidth / 768.0F, cvHeight / 1024.0F);
		// Extra design units on each side when aspect ratios differ; with 1080x1920, deltaX = 0
		// and deltaY = round(1365.33 - 1024) / 2 = 170.
		final int deltaX = (Math.round(cvWidth / mScale - 768.0F)) / 2;
		final int deltaY = (Math.round(cvHeight / mScale - 1024.0F)) / 2;

		final int width = 768 + deltaX * 2;
		final int height = 1024 + deltaY * 2;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only sizes are read, no pixels are allocated; the same options object is reused for all
		// three decodes.
		opt.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(mParent.getResources(), R.drawable.bouton_retour, opt);
		mBackBounds = new Rect(0, 0, opt.outWidth, opt.outHeight);
		mBackBounds.offset(deltaX + 10, 0);

		BitmapFactory.decodeResource(mParent.getResources(), R.drawable.bouton_menu_01, opt);
		mModeBounds = new Rect(0, 0, opt.outWidth, opt.outHeight);
		// Right-aligned 20 units inside the widened design width, not the bare 768.
		mModeBounds.offset(width - 20 - mModeBounds.right, 0);

		mItemsBounds = new Rect[ITEMS.length];
		mSubItemsBounds = new Rect[mItemsBounds.length];
		BitmapFactory.decodeResource(mParent.getResources(), ITEMS[0], opt);
		final int itemSpace = width / 4;
		// Four columns; every tile takes the size of ITEMS[0] and is centred in its quarter of the
		// width.
		final int itemShift = (itemSpace - opt.outWidth) / 2;
		for (int i = 0; i < mItemsBounds.length; i++) {
			mItemsBounds[i] = new Rect(0, 0, opt.outWidth, opt.outHeight);
			// The row step uses bottom before the offset, which still equals the tile height, so
			// tile 5 lands in column 1, row 1, at 200 + deltaY + height.
			mItemsBounds[i].offset(i % 4 * itemSpace + itemShift, mItemsBounds[i].bottom * (i / 4) + 200 + deltaY);
			// Inset by 8 units so saved pictures sit inside the frame drawn around them.
			mSubItemsBounds[i] = new Rect(mItemsBounds[i].left + 8,
					mItemsBounds[i].top + 8,
					mItemsBounds[i].right - 8, 
					mItemsBounds[i].bottom - 8);
		}
		mIsAvailable = new boolean[ITEMS.length];
	}

	public void load() {
		// Full screen size in pixels; no alpha channel, so every redraw first covers it with the
		// page background.
		mBackground = Bitmap.createBitmap(mParent.getActualWidth(), mParent.getActualHeight(), Bitmap.Config.RGB_565);
		mBackgroundCanvas = new Canvas(mBackground);
		mBack = BitmapFactory.decodeResource(mParent.getResources(), R.drawable.bouton_retour);
	}

	public void setDrawingMode(boolean mode) {
		mDrawingMode = mode;
		// Only flags the change; the repaint happens on the next doDraw.
		mRedrawNeeded = true;
	}

	private void redraw() {
		final Resources res = mParent.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.fond_page_gallerie);
		// Drawn before scaling so the background also fills the margins around the design area.
		mBackgroundCanvas.drawBitmap(bmp, null, new Rect(0, 0, mBackground.getWidth(), mBackground.getHeight()), mParent.mPaint);
		bmp.recycle();
		// Everything until the restore below is drawn in design units, matching the stored
		// rectangles.
		final int sc = mBackgroundCanvas.save();
		mBackgroundCanvas.scale(mScale, mScale);
		mBackgroundCanvas.drawBitmap(mBack, null, mBackBounds, mParent.mPaint);
		if (mDrawingMode) {
			bmp = BitmapFactory.decodeResource(res, R.drawable.bouton_menu_01);
			mBackgroundCanvas.drawBitmap(bmp, null, mModeBounds, mParent.mPaint);
			bmp.recycle();
			for (int i = 0; i < ITEMS.length; i++) {
				bmp = BitmapFactory.decodeResource(res, ITEMS[i]);
				mBackgroundCanvas.drawBitmap(bmp, null, mItemsBounds[i], mParent.mPaint);
				bmp.recycle();
			}
		} else {
			bmp = BitmapFactory.decodeResource(res, R.drawable.bouton_menu_02);
			mBackgroundCanvas.drawBitmap(bmp, null, mModeBounds, mParent.mPaint);
			bmp.recycle();
			final Bitmap frame1 = BitmapFactory.decodeResource(res, R.drawable.vignette_vide);
			final Bitmap frame2 = BitmapFactory.decodeResource(res, R.drawable.vignette_vide_2);
			for (int i = 0; i < ITEMS.length; i++) {
				try {
					// Reset first so a slot whose file has vanished stops accepting taps.
					mIsAvailable[i] = false;
					// existence check: throws FileNotFoundException when no drawing was saved
					mParent.getContext().openFileInput("DRAWING" + i).close();
					mIsAvailable[i] = true;
					mBackgroundCanvas.drawBitmap(frame1, null, mItemsBounds[i], mParent.mPaint);
					try {
						// The coloring layer goes under the drawing and frame2 on top; a missing
						// coloring file is skipped and the slot still counts as available.
						final FileInputStream in = mParent.getContext().openFileInput("COLORING" + i);
						bmp = BitmapFactory.decodeStream(in);
						mBackgroundCanvas.drawBitmap(bmp, null, mSubItemsBounds[i], mParent.mPaint);
						bmp.recycle();
						in.close();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
						e.printStackTrace();
					}
					final FileInputStream in = mParent.getContext().openFileInput("DRAWING" + i);
					bmp = BitmapFactory.decodeStream(in);
					mBackgroundCanvas.drawBitmap(bmp, null, mSubItemsBounds[i], mParent.mPaint);
					bmp.recycle();
					in.close();
					mBackgroundCanvas.drawBitmap(frame2, null, mItemsBounds[i], mParent.mPaint);
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			frame1.recycle();
			frame2.recycle();
		}
		mBackgroundCanvas.restoreToCount(sc);
	}

	public void doDraw(Canvas canvas) {
		if (mRedrawNeeded) {
			redraw();
			// Cleared only after a successful repaint; setDrawingMode is what sets it, so the
			// screen stays blank until that call.
			mRedrawNeeded = false;
		}
		canvas.drawBitmap(mBackground, 0, 0, mParent.mPaint);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;
		// Screen pixels divided by the scale give design units comparable with the rectangles.
		final int x = Math.round(event.getX() / mScale);
		final int y = Math.round(event.getY() / mScale);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mBackBounds.contains(x, y)) {
				if (mListener != null)
					mListener.onBack();
				break;
			}
			for (int i = 0; i < ITEMS.length; i++) {
				// In drawing mode every tile responds; otherwise only slots found on the last
				// repaint.
				if (mDrawingMode || mIsAvailable[i]) {
					if (mItemsBounds[i].contains(x, y)) {
						if (mListener != null)
							mListener.onButtonPressed(i);
						return consumed;
					}
				}
			}
			// no item hit: falls through and reports the event as not consumed
		default:
			// Any action other than a press, and a press that misses everything, is reported as
			// not consumed.
			consumed = false;
			break;
		}
		return consumed;
	}

	/**
	 * After this, load must run again before the next doDraw, since the canvas still targets the
	 * released bitmap.
	 */
	public void unload() {
		if (mBackground != null) {
			mBackground.recycle();
			mBackground = null;
		}
		if (mBack != null) {
			mBack.recycle();
			mBack = null;
		}
	}

}
