package com.brarezo.myfirstdrawings;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * One page of the app, driven by the ScreenSwitcher: laid out on each size change, loaded while it
 * is shown and unloaded once it is left.
 */
public interface Screen {

	/** Lays the screen out for the switcher's current size. */
	public void init();

	/** Decodes the bitmaps that doDraw needs. */
	public void load();

	public void doDraw(Canvas canvas);

	public boolean onTouchEvent(MotionEvent event);

	/** Frees what load made. */
	public void unload();

}
