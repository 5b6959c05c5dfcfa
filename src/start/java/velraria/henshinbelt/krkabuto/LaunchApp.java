/*
 * Boots the app as the home screen would, through the launch intent the package manager gives. It
 * then prints the content view tree and draws the window's decor view into a PNG. print walks the
 * tree depth first, naming each view by its resource entry name, or by its class when it has no
 * id.
 */
package velraria.henshinbelt.krkabuto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: launches the app through its MAIN/LAUNCHER entry in Robolectric, prints
 * what the first screen shows and writes a screenshot to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start, postCreate, resume and visible, so the views are laid out
		// before drawing.
		Activity activity = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
		System.out.println("Started " + main.getComponent().getClassName());
		print(activity.findViewById(android.R.id.content), "");

		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target folder must exist, or opening the file throws.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launch.png");
	}

	static void print(View view, String indent) {
		String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
				: view.getResources().getResourceEntryName(view.getId());
		if (view.getVisibility() != View.VISIBLE) {
			System.out.println(indent + name + " (hidden)");
		} else {
			System.out.println(indent + name + (view.isEnabled() ? "" : " (disabled)")
					+ (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
			// An AdapterView's children are only the cells laid out at that moment, so its entries
			// come from the adapter below instead.
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent + "  ");
				}
			}
		}
		// This sits outside the visibility check, so a hidden grid still lists every entry, such
		// as the two forms of the GONE grid at launch.
		if (view instanceof AdapterView) {
			AdapterView<?> grid = (AdapterView<?>) view;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				System.out.println(indent + "  entry " + i + ": " + grid.getAdapter().getItem(i));
			}
		}
	}
}
