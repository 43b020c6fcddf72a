package com.brarezo.myfirstdrawings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as a device would, on Robolectric's default 320x470 screen. Screens lay out in
 * 768x1024 reference units scaled by 320/768; the intro, gallery and drawing screens gain 104
 * reference units of height, the gallery and drawing screens center theirs (52 above).
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirstDrawingsTest {

	private static final float SCALE = 320 / 768.0F;

	private ActivityController<MyFirstDrawings> mController;
	private MyFirstDrawings mActivity;
	private ScreenSwitcher mSwitcher;

	@Before
	public void start() {
		mController = Robolectric.buildActivity(MyFirstDrawings.class).setup();
		mActivity = mController.get();
		mSwitcher = mActivity.findViewById(R.id.switcher);
	}

	// Touches in reference units, as the screens lay out.
	private void tap(float x, float y) {
		stroke(x, y, x, y);
	}

	private void stroke(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 4; i++)
			touch(t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		touch(t, MotionEvent.ACTION_UP, x1, y1);
	}

	private void touch(long downTime, int action, float x, float y) {
		mActivity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
				x * SCALE, y * SCALE, 0));
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int pixel(Bitmap bmp, float x, float y) {
		return bmp.getPixel(Math.round(x * SCALE), Math.round(y * SCALE));
	}

	// Screens that draw through RGB_565 round colours off, so channels are compared loosely.
	private void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 9
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 9
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 9);
	}

	private Bitmap frame() {
		Bitmap bmp = Bitmap.createBitmap(mSwitcher.getWidth(), mSwitcher.getHeight(),
				Bitmap.Config.ARGB_8888);
		mSwitcher.draw(new Canvas(bmp));
		return bmp;
	}

	private boolean key(int code) {
		return mActivity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private int clicks() {
		return shadowOf(SoundManager.mPool).getResourcePlaybacks(R.raw.button).size();
	}

	private void toMenu() {
		frame();
		tap(384, 962);
		idle(2000);
	}

	// From the menu, whose buttons lie in canvas pixels: DRAW left of the center, COLOR right of it,
	// from 700 * 470/1024 down.
	private void toGallery(boolean drawing) {
		tap(drawing ? 260 : 500, 780);
		idle(600);
		frame();
	}

	private Bitmap saved(String name) throws Exception {
		return BitmapFactory.decodeStream(mActivity.openFileInput(name));
	}

	// Slot i of the gallery, at its center: 4 columns of 192, rows of 160 from 252.
	private float slotX(int i) {
		return i % 4 * 192 + 96;
	}

	private float slotY(int i) {
		return i / 4 * 160 + 332;
	}

	/** From the menu, draws a horizontal line on template 5 and leaves with the BACK button. */
	private void drawOnTemplate5() {
		toGallery(true);
		tap(slotX(5), slotY(5));
		idle(600);
		stroke(200, 500, 560, 500);
		tap(70, 60);
		idle(600);
	}

	@Test
	public void startTapShowsMenuWithClick() {
		assertTrue(mSwitcher.getCurrentScreen() instanceof IntroScreen);
		toMenu();
		assertEquals(1, clicks());
		assertTrue(mSwitcher.getCurrentScreen() instanceof MenuScreen);
		// Once slid in: DRAW shown, COLOR hidden without a saved drawing
		frame();
		idle(2000);
		Bitmap bmp = frame();
		assertColor(0xFF1565C0, pixel(bmp, 100, 860));
		assertColor(0xFF8FD3F4, pixel(bmp, 560, 860));
	}

	@Test
	public void drawButtonOpensGalleryOfTemplates() {
		toMenu();
		toGallery(true);
		assertTrue(mSwitcher.getCurrentScreen() instanceof SelectionScreen);
		Bitmap bmp = frame();
		// Every template shows: slot 0 in its colour, and the DRAW mode sign top right
		assertColor(0xFFE57373, pixel(bmp, 30, 260));
		assertColor(0xFF1565C0, pixel(bmp, 700, 20));
	}

	@Test
	public void galleryBackButtonAndBackKeyReturnToMenu() {
		toMenu();
		toGallery(true);
		tap(70, 60);
		idle(600);
		assertTrue(mSwitcher.getCurrentScreen() instanceof MenuScreen);

		toGallery(true);
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		idle(600);
		assertTrue(mSwitcher.getCurrentScreen() instanceof MenuScreen);
	}

	@Test
	public void backOnIntroLeavesAppButKeysWaitForTransitions() {
		frame();
		tap(384, 962);
		// During the slide a key is neither played nor handled
		assertTrue(mSwitcher.isAnimating());
		assertFalse(key(KeyEvent.KEYCODE_BACK));
		assertEquals(1, clicks());
		idle(600);

		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(2, clicks());
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void touchDuringTransitionReachesNoScreen() {
		frame();
		tap(384, 962);
		// DRAW's place on the menu, tapped while the menu slides in
		tap(260, 780);
		idle(2000);
		assertTrue(mSwitcher.getCurrentScreen() instanceof MenuScreen);
	}

	@Test
	public void soundMutesOnPauseAndWaitsForUnlock() {
		mController.pause();
		assertTrue(SoundManager.isMuted());
		mController.resume();
		assertFalse(SoundManager.isMuted());

		mController.pause();
		shadowOf(mActivity.getSystemService(KeyguardManager.class))
				.setinRestrictedInputMode(true);
		mController.resume();
		assertTrue(SoundManager.isMuted());
		toMenu();
		assertEquals(0, clicks());

		shadowOf(mActivity.getSystemService(KeyguardManager.class))
				.setinRestrictedInputMode(false);
		mActivity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(10);
		assertFalse(SoundManager.isMuted());
	}

	@Test
	public void moreGamesOpensWebsite() {
		toMenu();
		frame();
		idle(2000);
		assertColor(0xFF6A1B9A, pixel(frame(), 216, 1109));
		// Beside the image, then on it (bottom center)
		mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 450, 0));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 450, 0));
		Intent i = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse(mActivity.getString(R.string.website_uri)), i.getData());
	}

	@Test
	public void drawingOnTemplateIsSavedOnBack() throws Exception {
		toMenu();
		drawOnTemplate5();
		assertTrue(mSwitcher.getCurrentScreen() instanceof SelectionScreen);
		Bitmap bmp = saved("DRAWING5");
		assertEquals(Color.BLACK, pixel(bmp, 380, 500));
		assertEquals(0, pixel(bmp, 380, 600));
	}

	@Test
	public void colorButtonOpensSavedDrawingsOnly() {
		// Without a saved drawing COLOR does not answer
		toMenu();
		toGallery(false);
		assertTrue(mSwitcher.getCurrentScreen() instanceof MenuScreen);

		drawOnTemplate5();
		tap(70, 60);
		idle(600);
		toGallery(false);
		assertTrue(mSwitcher.getCurrentScreen() instanceof SelectionScreen);
		tap(slotX(0), slotY(0));
		idle(600);
		assertTrue(mSwitcher.getCurrentScreen() instanceof SelectionScreen);
		tap(slotX(5), slotY(5));
		idle(600);
		assertTrue(mSwitcher.getCurrentScreen() instanceof DrawingScreen);
	}

	@Test
	public void colouringIsSavedUnderTheLines() throws Exception {
		toMenu();
		drawOnTemplate5();
		tap(70, 60);
		idle(600);
		toGallery(false);
		tap(slotX(5), slotY(5));
		idle(600);
		// Third swatch (yellow) in the row along the bottom, then a wide stroke across the line
		tap(16 + 96 * 2 + 40, 1068);
		stroke(380, 400, 380, 600);
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		idle(600);

		assertColor(0xFFFDD835, pixel(saved("COLORING5"), 380, 450));
		// The gallery shows the colour in slot 5, scaled into its frame
		Bitmap bmp = frame();
		float x = 192 + 24 + 144 * 380 / 768.0F;
		float y = 412 + 8 + 144 * 450 / 1128.0F;
		assertColor(0xFFFDD835, pixel(bmp, x, y));
	}

	@Test
	public void reopenedTemplateShowsSavedLines() {
		toMenu();
		drawOnTemplate5();
		tap(slotX(5), slotY(5));
		idle(600);
		assertColor(Color.BLACK, pixel(frame(), 380, 500));
	}
}
