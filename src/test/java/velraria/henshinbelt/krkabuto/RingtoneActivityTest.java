/*
 * Opens RingtoneActivity as the belt screen does: a click on the ringtone button, checks on the
 * started intent and its slide transition, then a build from that very intent. BeltScreen comes
 * first so its MediaPlayer hooks also record what the ringtone grid plays. The tests cover the 24
 * names, playing and releasing on tap and on pause, and the long press with and without leave to
 * write settings.
 */
package velraria.henshinbelt.krkabuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import velraria.henshinbelt.krkabuto.util.DataCollection;

@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest {
	BeltScreen belt;
	ActivityController<RingtoneActivity> controller;
	RingtoneActivity ringtones;
	GridView grid;

	@Before
	public void openFromTheBeltScreen() throws Exception {
		belt = new BeltScreen();
		belt.view(R.id.rl_ringtone).performClick();
		// getNextStartedActivity gives the intent the click recorded; Robolectric starts nothing
		// until it is built below.
		Intent started = shadowOf(belt.activity).getNextStartedActivity();
		assertEquals(RingtoneActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(R.anim.trans_left_in, shadowOf(belt.activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.trans_left_out, shadowOf(belt.activity).getPendingTransitionExitAnimationResourceId());
		controller = Robolectric.buildActivity(RingtoneActivity.class, started).setup();
		ringtones = controller.get();
		grid = ringtones.findViewById(R.id.gvRingtone);
	}

	Uri soundUri(int position) {
		// Built the same way as getUriRingtone, so the two compare equal.
		return Uri.parse("android.resource://" + ringtones.getPackageName() + "/" + DataCollection.soundRingtone[position]);
	}

	void longPress(int position) {
		// Calls the listener directly with a null view; setRingtone uses only the position.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
	}

	@Test
	public void listsTheSoundsAndPlaysTheOneTapped() {
		assertEquals(24, grid.getAdapter().getCount());
		for (int i = 0; i < 24; i++) {
			assertEquals(DataCollection.nameRingtone[i], grid.getAdapter().getItem(i));
		}
		grid.performItemClick(null, 3, 3);
		// played ends with the raw id the tapped entry named.
		assertEquals(DataCollection.soundRingtone[3], (int) belt.played.get(belt.played.size() - 1));
		MediaPlayer first = ringtones.mpRingtone;
		assertTrue(first.isPlaying());
		grid.performItemClick(null, 23, 23);
		// The second tap released the first player before loading entry 23.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(DataCollection.soundRingtone[23], (int) belt.played.get(belt.played.size() - 1));
		MediaPlayer last = ringtones.mpRingtone;
		controller.pause();
		// onPause released the player of the last tap.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
	}

	@Test
	public void longPressSetsTheDefaultRingtone() {
		longPress(19);
		assertEquals(soundUri(19), RingtoneManager.getActualDefaultRingtoneUri(ringtones, RingtoneManager.TYPE_RINGTONE));
		assertEquals("Dark Kabuto Henshin set as ringtone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressWithoutLeaveOpensTheGrantScreen() {
		AppOpsManager appOps = (AppOpsManager) ringtones.getSystemService(Context.APP_OPS_SERVICE);
		// MODE_ERRORED for WRITE_SETTINGS makes Settings.System.canWrite return false, so
		// setRingtone opens the grant screen.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), ringtones.getPackageName(),
				AppOpsManager.MODE_ERRORED);
		longPress(0);
		Intent grant = shadowOf(ringtones).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
		assertEquals(Uri.parse("package:" + ringtones.getPackageName()), grant.getData());
		// Nothing was written, so the default ringtone is still unset.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(ringtones, RingtoneManager.TYPE_RINGTONE));
	}
}
