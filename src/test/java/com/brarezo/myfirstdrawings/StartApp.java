package com.brarezo.myfirstdrawings;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric, the host here, and writes the screen it shows to target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MyFirstDrawings activity = Robolectric.buildActivity(MyFirstDrawings.class).setup().get();
		ScreenSwitcher switcher = activity.findViewById(R.id.switcher);
		Bitmap screen = Bitmap.createBitmap(switcher.getWidth(), switcher.getHeight(),
				Bitmap.Config.ARGB_8888);
		// The first frame starts the intro's slide; the one after it ends shows the screen at rest.
		switcher.draw(new Canvas(screen));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		switcher.draw(new Canvas(screen));

		File out = new File("target/start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("The app's screen is in " + out.getAbsolutePath());
	}

}
