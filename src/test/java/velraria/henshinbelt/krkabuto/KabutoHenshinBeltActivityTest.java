/*
 * Runs the belt screen end to end through BeltScreen. Each test gets a fresh launch and acts
 * through clicks and simulated time. It checks drawables by resource id, sounds by their load
 * order, and ads and analytics through the logs and tracker the stubs keep. The flow checked is:
 * pick a form, let it fly in and stand its parts, cast off with two stag presses, then run an
 * attack with the number buttons. Since time is simulated, timings such as the 250 ms effect
 * frames and the ad delay are pinned exactly.
 */
package velraria.henshinbelt.krkabuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velraria.henshinbelt.krkabuto.BeltScreen.drawableId;
import static velraria.henshinbelt.krkabuto.BeltScreen.idle;
import static velraria.henshinbelt.krkabuto.BeltScreen.idleUntil;
import static velraria.henshinbelt.krkabuto.BeltScreen.watch;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import velraria.henshinbelt.krkabuto.util.AppController;
import velraria.henshinbelt.krkabuto.util.DataCollection;

@RunWith(RobolectricTestRunner.class)
public class KabutoHenshinBeltActivityTest {
	BeltScreen screen;

	@Before
	public void launch() throws Exception {
		screen = new BeltScreen();
	}

	ImageView image(int id) {
		return screen.view(id);
	}

	int visibility(int id) {
		return screen.view(id).getVisibility();
	}

	/**
	 * The AdBuddiz stub logs each call as a message starting with the call's name, which is what
	 * this matches.
	 */
	static boolean logged(String tag, String start) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
	}

	@Test
	public void launchShowsHiddenEffectsAndTheTwoForms() {
		for (int id : new int[] {R.id.im_full_part, R.id.im_part_a, R.id.im_part_b1, R.id.im_part_b2, R.id.im_part_b3,
				R.id.im_stag, R.id.im_fly, R.id.im_siluet_center, R.id.im_siluet_1, R.id.im_siluet_2, R.id.im_siluet_3,
				R.id.im_efect_bg, R.id.rl_one, R.id.rl_two, R.id.rl_three, R.id.lvGrid, R.id.adView}) {
			// Every part, effect, number button, the grid and the banner start GONE.
			assertEquals(View.GONE, visibility(id));
		}
		assertFalse(screen.view(R.id.rl_stag).isEnabled());
		ListAdapter forms = screen.grid().getAdapter();
		assertEquals(2, forms.getCount());
		assertEquals("Dark Kabuto", forms.getItem(1));
		Tracker tracker = ((AppController) screen.activity.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		// The only hit is the launch screen view; the stub copies fields set before send, so &cd
		// carries the screen name.
		assertEquals(1, tracker.hits.size());
		assertEquals("Kabuto Belt", tracker.hits.get(0).get("&cd"));
	}

	@Test
	public void choosingAFormFliesItInAndStandsItsParts() {
		screen.pick(0);
		assertEquals(R.drawable.ic_kabuto, drawableId(image(R.id.ic_kabuto)));
		assertEquals(R.drawable.im_kabuto_fly, drawableId(image(R.id.im_fly)));
		// Compared by identity with the activity's own animation field, not by type.
		assertSame(screen.activity.alphaFly, image(R.id.im_fly).getAnimation());

		idleUntil(() -> visibility(R.id.im_full_part) == View.VISIBLE);
		assertTrue(screen.playedInOrder(R.raw.click, R.raw.intro_fly, R.raw.intro_fly_kabuto_01, R.raw.henshin_kabuto));
		assertEquals(R.drawable.im_kabuto_full, drawableId(image(R.id.im_full_part)));
		// Frame k must show after (k + 1) × 250 ms from the full suit appearing, give or take the
		// 10 ms polling step of idleUntil.
		for (int frame = 0; frame < 6; frame++) {
			idle(250);
			assertEquals(View.VISIBLE, visibility(R.id.im_efect_bg));
			assertEquals(DataCollection.efectBackgroud[frame], drawableId(image(R.id.im_efect_bg)));
		}
		idle(250);
		// The seventh step hides the effect layer again.
		assertEquals(View.GONE, visibility(R.id.im_efect_bg));

		idleUntil(() -> visibility(R.id.im_stag) == View.VISIBLE);
		assertEquals(R.drawable.im_body_kabuto_b3, drawableId(image(R.id.im_part_b3)));
		assertEquals(R.drawable.im_body_kabuto_c1, drawableId(image(R.id.im_stag)));
		assertEquals(R.drawable.im_siluet_kabuto_red_center, drawableId(image(R.id.im_siluet_center)));
		assertSame(screen.activity.siluetCenter, image(R.id.im_siluet_center).getAnimation());
		assertTrue(screen.view(R.id.rl_stag).isEnabled());
	}

	@Test
	public void castingOffStepsTheStagAndLoadsTheAttacks() {
		screen.transform(1);
		screen.view(R.id.rl_stag).performClick();
		assertEquals(R.drawable.im_body_dark_c2, drawableId(image(R.id.im_stag)));
		assertEquals(R.drawable.im_siluet_dark_red_center, drawableId(image(R.id.im_siluet_center)));
		// Waiting 50 ms past the 400 ms clip lets change_stag end, so the sounds chained after it
		// are loaded.
		idle(BeltScreen.SOUND_MS + 50);
		assertTrue(screen.playedInOrder(R.raw.change_stag, R.raw.intro_case_off_dark_kabuto, R.raw.waiting_kabuto_dark));

		screen.view(R.id.rl_stag).performClick();
		assertEquals(R.drawable.im_body_dark_c3, drawableId(image(R.id.im_stag)));
		// The second press disables the button while the stag steps on by itself.
		assertFalse(screen.view(R.id.rl_stag).isEnabled());
		idle(300);
		assertEquals(R.drawable.im_body_dark_c4, drawableId(image(R.id.im_stag)));
		assertEquals(R.drawable.im_body_dark_b3_move, drawableId(image(R.id.im_part_b3)));
		assertSame(screen.activity.moveBody, image(R.id.im_part_b3).getAnimation());
		assertEquals(R.raw.attack_kabuto_dark_intro, (int) screen.played.get(screen.played.size() - 1));

		// The attack entries arrive only once the 400 ms attack intro ends.
		assertEquals(2, screen.grid().getAdapter().getCount());
		idle(BeltScreen.SOUND_MS);
		GridView grid = screen.grid();
		assertEquals(4, grid.getAdapter().getCount());
		// getView with no cell to reuse inflates a fresh one, so the icon comes straight from the
		// adapter.
		assertEquals(R.drawable.ic_dark_kabuto, drawableId(grid.getAdapter().getView(2, null, grid).findViewById(R.id.im_item)));
		assertEquals("Clock Up", grid.getAdapter().getItem(3));
		assertTrue(screen.view(R.id.rl_kabuto).isEnabled());
		int loaded = screen.played.size();
		// 1200 ms with no new load shows that the waiting loop was stopped, not just paused
		// between clips.
		idle(3 * BeltScreen.SOUND_MS);
		assertEquals("the waiting loop has stopped", loaded, screen.played.size());
		for (MediaPlayer player : screen.players) {
			ShadowMediaPlayer.State state = shadowOf(player).getState();
			// END is a released player; IDLE is one that was reset or never given a source.
			assertTrue("each finished or stopped player is released", state == ShadowMediaPlayer.State.END || state == ShadowMediaPlayer.State.IDLE);
		}
	}

	@Test
	public void attackTwoCountsReversesFinishesAndAsksForAnAd() {
		screen.transform(0);
		screen.castOff();
		// Lets the timers started by cast-off run out, so the log cleared next holds only what the
		// attack does.
		idle(7000);
		ShadowLog.clear();
		screen.pick(2);
		assertEquals(R.drawable.im_siluet_kabuto_green_center, drawableId(image(R.id.im_siluet_center)));
		assertEquals(R.drawable.im_siluet_kabuto_red_1, drawableId(image(R.id.im_siluet_1)));
		assertFalse(screen.view(R.id.rl_kabuto).isEnabled());
		assertEquals(View.VISIBLE, visibility(R.id.rl_one));

		ListAdapter attacks = screen.grid().getAdapter();
		screen.pressNumbers();
		List<Integer> frames = watch(image(R.id.im_stag), 4000);
		// The stag steps down from c4 to c1 and back up to c4, with each change counted once.
		assertEquals(Arrays.asList(R.drawable.im_body_kabuto_c4, R.drawable.im_body_kabuto_c3, R.drawable.im_body_kabuto_c2,
				R.drawable.im_body_kabuto_c1, R.drawable.im_body_kabuto_c2, R.drawable.im_body_kabuto_c3,
				R.drawable.im_body_kabuto_c4), frames);
		// resetAll swaps in a new adapter, so a changed reference marks the end of the attack.
		idleUntil(() -> screen.grid().getAdapter() != attacks);
		assertTrue(screen.playedInOrder(R.raw.number_1, R.raw.number_2, R.raw.number_3, R.raw.number_rev,
				R.raw.intro_case_off_kabuto, R.raw.attack_finish_intro, R.raw.attack_finish));
		// clock_over belongs only to the Clock Up path.
		assertFalse(screen.played.contains(R.raw.clock_over));
		assertTrue(screen.view(R.id.rl_kabuto).isEnabled());

		// The interstitial is asked for between 6900 and 7000 ms after the reset.
		idle(6900);
		assertFalse(logged("AdBuddiz", "showAd"));
		idle(100);
		assertTrue(logged("AdBuddiz", "showAd"));
	}

	@Test
	public void attackThreeClocksUpFirstAndOverAfterTheFinish() {
		screen.transform(1);
		screen.castOff();
		screen.pick(3);
		assertEquals(R.drawable.im_siluet_dark_green_center, drawableId(image(R.id.im_siluet_center)));
		// clock_up is loaded on the pick itself, before any number.
		assertEquals(R.raw.clock_up, (int) screen.played.get(screen.played.size() - 1));
		// Unlike entry 2, Clock Up starts with the first number button hidden; pressNumbers waits
		// for it to show.
		assertEquals(View.GONE, visibility(R.id.rl_one));

		screen.pressNumbers();
		idleUntil(() -> screen.played.contains(R.raw.attack_finish));
		ListAdapter attacks = screen.grid().getAdapter();
		idle(BeltScreen.SOUND_MS);
		// For one clip length after attack_finish the list stays. Then clock_over loads, and only
		// after that is the list reset.
		assertSame("no resetAll before clock-over", attacks, screen.grid().getAdapter());
		assertEquals(R.raw.clock_over, (int) screen.played.get(screen.played.size() - 1));
		idle(BeltScreen.SOUND_MS);
		assertNotSame(attacks, screen.grid().getAdapter());
		assertTrue(screen.playedInOrder(R.raw.clock_up, R.raw.number_1, R.raw.number_rev, R.raw.attack_finish, R.raw.clock_over));
	}

	@Test
	public void changingFormPutsTheOldSuitOnAndFliesTheNewIn() {
		screen.transform(0);
		// Cleared so the last-loaded checks below refer to this second pick only.
		screen.played.clear();
		screen.pick(1);
		// The old form's parts are hidden and its full suit is shown again before the swap.
		for (int id : new int[] {R.id.im_part_a, R.id.im_part_b3, R.id.im_stag, R.id.im_siluet_center, R.id.im_siluet_2}) {
			assertEquals(View.GONE, visibility(id));
		}
		assertEquals(View.VISIBLE, visibility(R.id.im_full_part));
		assertEquals(R.drawable.im_kabuto_full, drawableId(image(R.id.im_full_part)));
		assertEquals(R.raw.put_on, (int) screen.played.get(screen.played.size() - 1));

		idle(BeltScreen.SOUND_MS);
		// Once put_on ends, the old full suit leaves with out_kabuto before the new form flies in.
		assertSame(screen.activity.moveFullBodyOut, image(R.id.im_full_part).getAnimation());
		assertEquals(R.raw.out_kabuto, (int) screen.played.get(screen.played.size() - 1));
		idleUntil(() -> screen.played.contains(R.raw.intro_fly));
		assertEquals(R.drawable.im_dark_kabuto_fly, drawableId(image(R.id.im_fly)));
		idleUntil(() -> screen.played.contains(R.raw.henshin_kabuto_dark));
		assertEquals(R.drawable.im_dark_kabuto_full, drawableId(image(R.id.im_full_part)));
	}

	@Test
	public void shareOffersTheTextThroughAChooser() {
		screen.view(R.id.rl_share).performClick();
		Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The exact text is compared, spacing included.
		assertEquals("Check out ~ Kamen Rider Kabuto Henshin Belt ~  in http://beltapps.example",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Kabuto Henshin Belt", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void backClosesTheGridThenStopsSoundsAndExits() {
		screen.view(R.id.rl_kabuto).performClick();
		// With the grid open, Back only closes it.
		screen.activity.onBackPressed();
		assertEquals(View.GONE, visibility(R.id.lvGrid));
		assertFalse(screen.activity.isFinishing());

		screen.pick(0);
		MediaPlayer intro = screen.activity.mpIntro;
		assertTrue(intro.isPlaying());
		// A second Back, with the grid closed, must stop the intro mid-play: its player ends
		// released and the field becomes null.
		screen.activity.onBackPressed();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(intro).getState());
		assertNull(screen.activity.mpIntro);
		assertTrue(screen.activity.isFinishing());
		Intent exit = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		// The mask checks that the three flags are set while allowing any others.
		assertEquals(flags, exit.getFlags() & flags);
		assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
	}

	@Test
	public void finishAllFinishesTheOpenBeltScreen() {
		// finishAll is static, yet it must reach the instance on screen.
		KabutoHenshinBeltActivity.finishAll();
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void crashHandlerPrintsTheTraceAndBannerShowsOnLoad() throws Exception {
		List<Throwable> ended = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> ended.add(error));
		// Two launches install the app's handler twice. The checks below need the trace printed
		// once, and the recording handler, set before either launch, reached exactly once.
		new BeltScreen();
		new BeltScreen();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof KabutoHenshinBeltActivity.MyUncaughtExceptionHandler);
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes the trace land in the buffer before it is read.
		System.setErr(new PrintStream(printed, true));
		OutOfMemoryError error = new OutOfMemoryError("heap");
		handler.uncaughtException(Thread.currentThread(), error);
		System.setErr(err);
		// split with limit -1 keeps trailing empties, so n matches give n + 1 pieces; one match
		// gives 2, hence the minus one.
		assertEquals("printed once", 1, printed.toString().split("OutOfMemoryError: heap", -1).length - 1);
		assertEquals("the handler before the app's still ends the process", Arrays.asList(error), ended);

		AdView banner = screen.view(R.id.adView);
		// The AdView stub never loads an ad, so the load is signalled through the listener it
		// kept.
		banner.getAdListener().onAdLoaded();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void bannerAndInterstitialFollowTheScreensLifecycle() {
		ShadowLog.clear();
		// One pass through pause, resume and destroy: the banner must log each call in that order,
		// and the interstitial SDK must log its onDestroy.
		screen.controller.pause().resume().destroy();
		List<String> calls = ShadowLog.getLogsForTag("AdView").stream().map(item -> item.msg).collect(Collectors.toList());
		assertEquals(Arrays.asList("pause", "resume", "destroy"), calls);
		assertTrue(logged("AdBuddiz", "onDestroy"));
	}

	@Test
	public void destroyingTheScreenStopsItsSoundsAndSteps() {
		screen.transform(1);
		screen.view(R.id.rl_stag).performClick();
		idleUntil(() -> screen.played.contains(R.raw.waiting_kabuto_dark));
		// The second press starts the attack intro; destroying right after must cancel it and the
		// waiting loop.
		screen.view(R.id.rl_stag).performClick();
		screen.controller.pause().stop().destroy();
		int loaded = screen.played.size();
		idle(3 * BeltScreen.SOUND_MS);
		assertEquals("no waiting loop and no attack intro after destroy", loaded, screen.played.size());
	}

	@Test
	public void aSoundThatCannotLoadStopsOnlyItsOwnChain() {
		// Refusing intro_fly ends its own chain, so intro_fly_kabuto_01 never loads.
		// henshin_kabuto, on another chain, still loads and the form stands.
		screen.refused.add(R.raw.intro_fly);
		screen.transform(0);
		assertFalse(screen.played.contains(R.raw.intro_fly_kabuto_01));
		assertTrue(screen.played.contains(R.raw.henshin_kabuto));
	}
}
