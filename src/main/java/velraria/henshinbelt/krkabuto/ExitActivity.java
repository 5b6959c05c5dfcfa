/*
 * Calls finish right after the base onCreate, so no layout is ever set and nothing shows.
 */
package velraria.henshinbelt.krkabuto;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the belt screen's Back in a fresh task; it finishes at once so the app ends.
 */
public class ExitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
