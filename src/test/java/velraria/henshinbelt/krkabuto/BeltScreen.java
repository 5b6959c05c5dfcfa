/*
 * Starts the launcher activity as LaunchApp does but keeps its controller, so tests can drive the
 * lifecycle, and hooks every MediaPlayer that Robolectric creates. Each data source URI ends in a
 * raw resource id. The provider records that id in played and answers with a SOUND_MS clip, or
 * with no media info for ids in refused, so loading those fails. Simulated time moves only through
 * idle. The helpers build on each other: transform stands a form, castOff loads the attacks, and
 * pressNumbers runs an attack.
 */
package velraria.henshinbelt.krkabuto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Test helper: the app started from its launcher entry, with every sound it loads recorded. */
class BeltScreen {
	static final int SOUND_MS = 400;
	final List<Integer> played = new ArrayList<>();
	final Set<Integer> refused = new HashSet<>();
	final List<MediaPlayer> players = new ArrayList<>();
	ActivityController<? extends Activity> controller;
	KabutoHenshinBeltActivity activity;

	BeltScreen() throws Exception {
		// Frames wait for the clock, so animations take their own durations as time goes on.
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// DataSource keeps its string in a private field, hence the reflection.
			String uri = ReflectionHelpers.getField(source, "dataSource");
			// The id is the text after the last slash, so .../42 gives 42; a source without a
			// numeric tail throws here.
			int id = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
			played.add(id);
			// MediaInfo takes a duration and a preparation delay, so every sound lasts 400 ms and
			// is ready at once.
			return refused.contains(id) ? null : new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0);
		});
		Context app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup();
		activity = (KabutoHenshinBeltActivity) controller.get();
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void idleUntil(BooleanSupplier done) {
		// Polls in 10 ms steps and fails after 20000 ms of simulated time, that is, after 2000
		// steps.
		for (int ms = 0; !done.getAsBoolean(); ms += 10) {
			assertTrue("timed out", ms < 20000);
			idle(10);
		}
	}

	static int drawableId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The drawables a view shows over the next ms, each change once. */
	static List<Integer> watch(ImageView view, long ms) {
		List<Integer> frames = new ArrayList<>();
		for (long t = 0; t < ms; t += 10) {
			int id = drawableId(view);
			// Keeps a frame only when it differs from the last kept one, so ids A, A, B, A give
			// [A, B, A].
			if (frames.isEmpty() || frames.get(frames.size() - 1) != id) frames.add(id);
			idle(10);
		}
		return frames;
	}

	GridView grid() {
		return view(R.id.lvGrid);
	}

	void pick(int position) {
		// The kabuto button opens the grid; the item click then goes straight to the grid's
		// listener with no cell view.
		view(R.id.rl_kabuto).performClick();
		grid().performItemClick(null, position, position);
	}

	/** Picks a form and waits until its parts stand and the stag button is enabled. */
	void transform(int form) {
		pick(form);
		idleUntil(() -> view(R.id.im_stag).getVisibility() == View.VISIBLE && view(R.id.rl_stag).isEnabled());
	}

	/** Two stag presses, then waits until resetAll has loaded the attack entries. */
	void castOff() {
		view(R.id.rl_stag).performClick();
		idle(100);
		view(R.id.rl_stag).performClick();
		// Four entries means the attack list has loaded; at launch there are two.
		idleUntil(() -> grid().getAdapter().getCount() == 4);
	}

	/** Presses each number button as it shows, until the last has hidden. */
	void pressNumbers() {
		for (int id : new int[] {R.id.rl_one, R.id.rl_two, R.id.rl_three}) {
			idleUntil(() -> view(id).getVisibility() == View.VISIBLE);
			view(id).performClick();
		}
		idleUntil(() -> view(R.id.rl_three).getVisibility() == View.GONE);
	}

	/** True when the expected sounds were loaded in this order, others possibly between. */
	boolean playedInOrder(int... expected) {
		int next = 0;
		for (int id : played) {
			// A greedy subsequence match: played 1, 5, 2 matches (1, 2) but not (2, 1).
			if (next < expected.length && id == expected[next]) next++;
		}
		return next == expected.length;
	}
}
