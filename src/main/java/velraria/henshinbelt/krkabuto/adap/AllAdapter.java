/*
 * Feeds a GridView from two parallel arrays. The count comes from names alone, so icons must be at
 * least as long or getView throws for the extra positions. getItem hands out the name string.
 */
package velraria.henshinbelt.krkabuto.adap;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import velraria.henshinbelt.krkabuto.R;

/**
 * Grid cells from parallel arrays: cell i shows icon i and name i.
 */
public class AllAdapter extends BaseAdapter {
	int[] icons;
	String[] names;
	LayoutInflater inflater;

	public AllAdapter(int[] icons, Activity activity, String[] names) {
		this.icons = icons;
		this.names = names;
		inflater = activity.getLayoutInflater();
	}

	public int getCount() {
		return names.length;
	}

	public Object getItem(int position) {
		return names[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is refilled on every call, so it never keeps an earlier position's icon
		// or name.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.im_item)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.tv_item)).setText(names[position]);
		return convertView;
	}
}
