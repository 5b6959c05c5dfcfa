/*
 * Shows DataCollection's ringtone entries in a grid through AllAdapter, and plays or installs the
 * sound of the touched entry. Both actions turn a grid position into an android.resource URI for
 * the raw resource soundRingtone[position], so the three ringtone arrays must share indexes. At
 * most one MediaPlayer lives in mpRingtone, because each play and each onPause release the old one
 * first.
 */
package velraria.henshinbelt.krkabuto;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import velraria.henshinbelt.krkabuto.adap.AllAdapter;
import velraria.henshinbelt.krkabuto.util.DataCollection;

/**
 * Lists the ringtone sounds. A tap plays entry i, a long press sets it as the default ringtone.
 */
public class RingtoneActivity extends Activity {
	GridView gvRingtone;
	MediaPlayer mpRingtone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ringtone);

		gvRingtone = (GridView) findViewById(R.id.gvRingtone);
		// The grid's size follows nameRingtone.length, so icRingtone needs at least that many
		// entries.
		gvRingtone.setAdapter(new AllAdapter(DataCollection.icRingtone, this, DataCollection.nameRingtone));

		gvRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				soundRingtone(position);
			}
		});

		gvRingtone.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				setRingtone(position);
				// Returning true marks the long press as handled, so the tap listener does not
				// also play the entry.
				return true;
			}
		});
	}

	@Override
	public void onPause() {
		clearSound();
		super.onPause();
	}

	private Uri getUriRingtone(int position) {
		// The path part is the decimal resource id, which Android resolves to that raw sound of
		// this package.
		return Uri.parse("android.resource://" + getPackageName() + "/" + DataCollection.soundRingtone[position]);
	}

	private void clearSound() {
		if(mpRingtone != null) {
			mpRingtone.stop();
			mpRingtone.release();
			mpRingtone = null;
		}
	}

	private void soundRingtone(int position) {
		// Releasing first means a tap on a second entry cuts the first sound off instead of mixing
		// the two.
		clearSound();
		mpRingtone = new MediaPlayer();
		try {
			mpRingtone.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mpRingtone.setDataSource(getApplicationContext(), getUriRingtone(position));
			mpRingtone.prepare();
			mpRingtone.start();
		} catch (Exception e) {}
	}

	/**
	 * Without leave to write system settings, the screen that grants it opens instead.
	 */
	private void setRingtone(int position) {
		if(!Settings.System.canWrite(this)) {
			Intent grant = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
			startActivity(grant);
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, getUriRingtone(position));
		Toast.makeText(this, DataCollection.nameRingtone[position] + " set as ringtone", Toast.LENGTH_SHORT).show();
	}
}
