package com.brarezo.myfirstdrawings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawing over a faint template, or colouring under the lines of a saved drawing. The lines and the
 * colours are two canvas-sized layers, saved as "DRAWING" and "COLORING" files of the slot.
 */
public class DrawingScreen extends ScreenAbstract {

	private static final int[] COLORS = new int[] {
		0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
		0xFF1E88E5, 0xFF8E24AA, 0xFF6D4C41, 0xFFF48FB1,
	};

	private boolean mDrawingMode;
	private int mIndex;

	private float mScale;
	private Rect mBackBounds;
	private Rect mModelBounds;
	private Rect[] mColorsBounds;
	private int mColor;

	private Bitmap mBack;
	private Bitmap mModel;
	private Bitmap mDrawing;
	private Bitmap mColoring;
	// Draws on the layer that the mode edits
	private Canvas mCanvas;

	private Paint mGuidePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mSwatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastX;
	private float mLastY;

	public DrawingScreen(ScreenSwitcher parent) {
		super(parent);
		mGuidePaint.setAlpha(64);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setModel(boolean drawingMode, int index) {
		mDrawingMode = drawingMode;
		mIndex = index;
	}

	public void init() {
		final int cvWidth = mParent.getActualWidth();
		final int cvHeight = mParent.getActualHeight();

		// Layout is designed for a 768x1024 reference canvas
		mScale = Math.min(cvWidth / 768.0F, cvHeight / 1024.0F);
		final int deltaX = (Math.round(cvWidth / mScale - 768.0F)) / 2;
		final int deltaY = (Math.round(cvHeight / mScale - 1024.0F)) / 2;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mParent.getResources(), R.drawable.bouton_retour, opt);
		// Top left, as on the selection screen
		mBackBounds = new Rect(0, 0, opt.outWidth, opt.outHeight);
		mBackBounds.offset(deltaX + 10, 0);

		// The guide is a square filling the width, centered in the height
		mModelBounds = new Rect(0, 0, 768, 768);
		mModelBounds.offset(deltaX, deltaY + 128);

		// Swatches in a row along the bottom edge
		mColorsBounds = new Rect[COLORS.length];
		for (int i = 0; i < COLORS.length; i++) {
			mColorsBounds[i] = new Rect(0, 0, 80, 80);
			mColorsBounds[i].offset(deltaX + 16 + 96 * i, 1024 + 2 * deltaY - 100);
		}
	}

	public void load() {
		final Resources res = mParent.getResources();
		mBack = BitmapFactory.decodeResource(res, R.drawable.bouton_retour);
		if (mDrawingMode)
			mModel = BitmapFactory.decodeResource(res, SelectionScreen.ITEMS[mIndex]);
		// Saved work goes on where it was left
		mDrawing = loadLayer("DRAWING" + mIndex);
		mColoring = loadLayer("COLORING" + mIndex);
		mCanvas = new Canvas(mDrawingMode ? mDrawing : mColoring);

		// Lines stay thin and dark, colours are wide so a child fills shapes quickly
		mStrokePaint.setColor(mDrawingMode ? Color.BLACK : COLORS[mColor]);
		mStrokePaint.setStrokeWidth((mDrawingMode ? 6 : 40) * mScale);
	}

	private Bitmap loadLayer(String name) {
		final Bitmap layer = Bitmap.createBitmap(mParent.getActualWidth(),
				mParent.getActualHeight(), Bitmap.Config.ARGB_8888);
		try {
			final FileInputStream in = mParent.getContext().openFileInput(name);
			final Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			new Canvas(layer).drawBitmap(bmp, null,
					new Rect(0, 0, layer.getWidth(), layer.getHeight()), mParent.mPaint);
			bmp.recycle();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return layer;
	}

	public void save() {
		final String name = (mDrawingMode ? "DRAWING" : "COLORING") + mIndex;
		try {
			final FileOutputStream out = mParent.getContext().openFileOutput(name,
					Context.MODE_PRIVATE);
			(mDrawingMode ? mDrawing : mColoring).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void doDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		int sc = canvas.save();
		canvas.scale(mScale, mScale);
		if (mDrawingMode)
			canvas.drawBitmap(mModel, null, mModelBounds, mGuidePaint);
		canvas.restoreToCount(sc);
		// The colours go under the lines, both over the guide
		canvas.drawBitmap(mColoring, 0, 0, mParent.mPaint);
		canvas.drawBitmap(mDrawing, 0, 0, mParent.mPaint);

		sc = canvas.save();
		canvas.scale(mScale, mScale);
		if (!mDrawingMode) {
			mSwatchPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < COLORS.length; i++) {
				mSwatchPaint.setColor(COLORS[i]);
				canvas.drawRect(mColorsBounds[i], mSwatchPaint);
			}
			// The chosen colour is outlined
			mSwatchPaint.setStyle(Paint.Style.STROKE);
			mSwatchPaint.setStrokeWidth(8);
			mSwatchPaint.setColor(Color.BLACK);
			canvas.drawRect(mColorsBounds[mColor], mSwatchPaint);
		}
		canvas.drawBitmap(mBack, null, mBackBounds, mParent.mPaint);
		canvas.restoreToCount(sc);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Buttons are hit in reference units, strokes go on the layers in canvas pixels.
		final int x = Math.round(event.getX() / mScale);
		final int y = Math.round(event.getY() / mScale);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mBackBounds.contains(x, y)) {
				back();
				return true;
			}
			if (!mDrawingMode) {
				for (int i = 0; i < COLORS.length; i++) {
					if (mColorsBounds[i].contains(x, y)) {
						mColor = i;
						mStrokePaint.setColor(COLORS[i]);
						// Not consumed, so the rest of this touch paints no stroke
						return false;
					}
				}
			}
			mLastX = event.getX();
			mLastY = event.getY();
			// A tap leaves a dot
			mCanvas.drawPoint(mLastX, mLastY, mStrokePaint);
			break;
		case MotionEvent.ACTION_MOVE:
			mCanvas.drawLine(mLastX, mLastY, event.getX(), event.getY(), mStrokePaint);
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		return true;
	}

	public void unload() {
		// The null checks let unload run twice. load must run again before doDraw.
		if (mBack != null) {
			mBack.recycle();
			mBack = null;
		}
		if (mModel != null) {
			mModel.recycle();
			mModel = null;
		}
		if (mDrawing != null) {
			mDrawing.recycle();
			mDrawing = null;
		}
		if (mColoring != null) {
			mColoring.recycle();
			mColoring = null;
		}
		mCanvas = null;
	}

}
