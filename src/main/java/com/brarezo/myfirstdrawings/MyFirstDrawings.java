/*
 * Activity that hosts the screen switcher view with its four screens, plus a web view and a
 * loading indicator from the layout. onCreate wires a listener into each screen; each one plays
 * the click sound and moves between screens by index into mScreens. A choice made on one screen is
 * passed on to the next: the menu sets the drawing mode and the selection sets the model. Sound is
 * muted on pause and unmuted on resume only when the keyguard is not locking input. A user-present
 * broadcast re-runs that check after unlock. The back key is routed to the drawing or selection
 * screen, whichever is current.
 */
package com.brarezo.myfirstdrawings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

public class MyFirstDrawings extends Activity {

	private static final boolean AMAZON = false;
	private static final String AMAZON_PREFIX = "http://www.amazon.com/gp/mas/dl/android?p=";

	private static final boolean FUHU = false;

	private static final boolean INTERNAL_MORE_GAMES = false;

	private static final boolean CISCO = false;

	/**
	 * Positions in the mScreens array built in onCreate; they must follow that array's order.
	 */
	private static final int MENU_IDX = 1;
	private static final int SELECT_IDX = 2;
	private static final int DRAW_IDX = 3;

	/**
	 * True when menu item 0 was chosen, false for item 1; it is kept so returning from drawing
	 * restores the same selection mode.
	 */
	private boolean mDrawingMode = true;

	private int mButtonClickedSnd;

	private ScreenSwitcher mSwitcher;

	private IntroScreen mIntro;
	private MenuScreen mMenu;
	private SelectionScreen mSelection;
	private DrawingScreen mDrawing;

	private WebView mMore;
	private ProgressBar mLoading;
	private Handler mMoreHandler;

	private BroadcastReceiver mUnlockedReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Resume sound once the device gets unlocked
		mUnlockedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onResume();
			}
		};
		
		SoundManager.init(this);
		mButtonClickedSnd = SoundManager.load(getApplicationContext(),
				R.raw.button);

		mSwitcher = findViewById(R.id.switcher);
		mMore = findViewById(R.id.more);
		mLoading = findViewById(R.id.loading);

		WebViewClient cl = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean consumed = false;
				Uri uri = Uri.parse(url);
				// Links to that host are rewritten to a market: URI using the id query parameter,
				// and are opened only if some activity can handle it; otherwise a toast is shown.
				// The link is consumed either way, and other URLs load in the web view.
				if (uri.getHost().equals("market.android.com")) {
					String app = uri.getQueryParameter("id");
					Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse("market://details?id=" + app));
					List<ResolveInfo> l = getPackageManager()
							.queryIntentActivities(i,
									PackageManager.MATCH_DEFAULT_ONLY);
					if (l.size() > 0) {
						startActivity(i);
					} else {
						Toast
								.makeText(MyFirstDrawings.this,
										R.string.marketNotFound, 1000).show();
					}
					consumed = true;
				}
				return consumed;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoading.setVisibility(View.INVISIBLE);
			}
		};
		setupWebView();
		mMore.setWebViewClient(cl);
		mMoreHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Reads the wanted visibility from the message bundle and loads the website first
				// when the view becomes visible.
				int viz = msg.getData().getInt("viz");
				if (viz == View.VISIBLE) {
					mMore.loadUrl(getString(R.string.website_uri));
				}
				mMore.setVisibility(viz);
			}
		};

		// Array order sets the screen indices: intro 0, menu 1, selection 2, drawing 3.
		mSwitcher.mScreens = new Screen[] {
				mIntro = new IntroScreen(mSwitcher),
				mMenu = new MenuScreen(mSwitcher),
				mSelection = new SelectionScreen(mSwitcher),
				mDrawing = new DrawingScreen(mSwitcher)
		};

		mIntro.setListener(new NavigationListener() {
			public void onButtonPressed(int type) {
				SoundManager.play(mButtonClickedSnd);
				// Rechecks saved drawings and restarts the menu animations before switching, so
				// the second item reflects the current files.
				mMenu.checkModelAvailability();
				mSwitcher.switchScreen(MENU_IDX);
			}

			public void onBack() {
			}
		});
		mMenu.setListener(new NavigationListener() {
			public void onButtonPressed(int type) {
				SoundManager.play(mButtonClickedSnd);
				// Type -1 comes from the menu's bottom image; types 0 and 1 pick the mode for the
				// selection screen.
				if (type == -1) {
					showMoreGames();
				} else {
					mDrawingMode = type == 0;
					mSelection.setDrawingMode(mDrawingMode);
					mSwitcher.switchScreen(SELECT_IDX);
				}
			}

			public void onBack() {
			}
		});
		mSelection.setListener(new NavigationListener() {
			public void onButtonPressed(int type) {
				SoundManager.play(mButtonClickedSnd);
				// The selection's button type is passed on as the model index, together with the
				// current mode.
				mDrawing.setModel(mDrawingMode, type);
				mSwitcher.switchScreen(DRAW_IDX);
			}

			public void onBack() {
				SoundManager.play(mButtonClickedSnd);
				mMenu.checkModelAvailability();
				mSwitcher.switchScreen(MENU_IDX);
			}
		});
		mDrawing.setListener(new NavigationListener() {
			public void onButtonPressed(int type) {
			}

			public void onBack() {
				SoundManager.play(mButtonClickedSnd);
				// The drawing is saved before leaving, so a return to the menu finds a file for
				// the second item.
				mDrawing.save();
				mSelection.setDrawingMode(mDrawingMode);
				mSwitcher.switchScreen(SELECT_IDX);
			}
		});
	}

	@Override
	protected void onStart() {
		registerReceiver(mUnlockedReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
		
		unregisterReceiver(mUnlockedReceiver);
	}

	protected void onPause() {
		super.onPause();
		SoundManager.mute();
	}

	protected void onResume() {
		super.onResume();
		if (SoundManager.isMuted()) {
			// Sound stays muted while the lock screen restricts input; the user-present receiver
			// brings it back afterwards.
			boolean isLocked = ((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
			if (!isLocked)
				SoundManager.unmute();
		}
	}

	protected void onDestroy() {
		SoundManager.unload(mButtonClickedSnd);
		SoundManager.stopMusic();
		// Caught so that a failing release cannot skip super.onDestroy.
		try {
			mSwitcher.release();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// While the switcher animates, keys are neither handled nor passed to the default
		// handling.
		if (mSwitcher.isAnimating()) {
			consumed = false;
		} else {
			// The click sound plays for any key, not only back.
			SoundManager.play(mButtonClickedSnd);

			consumed = false;
			// Repeats are ignored, so holding back triggers only one step. An open web view is
			// handled first, then the current screen; on intro or menu the key falls through to
			// Activity's default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				Screen sc = mSwitcher.getCurrentScreen();
				if (mMore.getVisibility() == View.VISIBLE) {
					hideMoreGames();
					consumed = true;
				} else if (sc == mDrawing) {
					mDrawing.back();
					consumed = true;
				} else if (sc == mSelection) {
					mSelection.back();
					consumed = true;
				}
			}
			if (!consumed)
				consumed = super.onKeyDown(keyCode, event);

		}
		return consumed;
	}

	private void showMoreGames() {
		// The website opens in an external viewer through a VIEW intent rather than in the
		// embedded web view.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(getString(R.string.website_uri)));
		startActivity(intent);
	}

	private void hideMoreGames() {
	}

	@TargetApi(7)
	private void setupWebView() {
	}

}
