package com.weltevan.tap.screen.onandoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): plays the phone's part under Robolectric, the host here. It starts the app
 * through its manifest, as a launcher would, draws the main screen into target/main-screen.png
 * and prints the texts and switches it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	/** Starts the launcher activity of the installed app and returns it, drawn with its GIF. */
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Ion fetches the GIF once its view is drawn, on its own threads, and hands it to the main
		// looper; the screen is drawn until the GIF's frame is in.
		for (int i = 0; i < 400 && !gifShown(activity); i++) {
			draw(activity);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** Whether the drawn screen shows the demo GIF's green (its one colour besides white) in img_gif. */
	static boolean gifShown(Activity activity) {
		View gif = activity.findViewById(R.id.img_gif);
		int[] at = new int[2];
		gif.getLocationInWindow(at);
		return draw(activity).getPixel(at[0] + gif.getWidth() / 2, at[1] + gif.getHeight() / 2) == 0xFF2E7D32;
	}

	static Bitmap draw(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		return picture;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
			draw(activity).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		print(activity.getWindow().getDecorView());
		System.out.println("Picture of the main screen: target/main-screen.png");
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof Switch)
			System.out.println("[" + (((Switch) view).isChecked() ? "on" : "off") + "] "
					+ view.getResources().getResourceEntryName(view.getId()));
		else if (view instanceof TextView)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
