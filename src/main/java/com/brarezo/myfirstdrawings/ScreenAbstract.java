package com.brarezo.myfirstdrawings;

/**
 * Keeps the switcher that draws the screen and the listener that is told of its buttons.
 */
public abstract class ScreenAbstract implements Screen {

	protected ScreenSwitcher mParent;
	protected NavigationListener mListener;

	public ScreenAbstract(ScreenSwitcher parent) {
		mParent = parent;
	}

	public void setListener(NavigationListener listener) {
		mListener = listener;
	}

	public void back() {
		if (mListener != null)
			mListener.onBack();
	}

}
