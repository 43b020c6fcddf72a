package com.brarezo.myfirstdrawings;

/**
 * Told by a screen when one of its buttons or its back button is pressed.
 */
public interface NavigationListener {

	/** type is the button's index, or -1 for the "more games" image. */
	public void onButtonPressed(int type);

	public void onBack();

}
