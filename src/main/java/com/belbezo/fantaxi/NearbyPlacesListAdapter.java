/*
 * Supplies rows for a list of NearbyPlacesList entries, each showing a title cut to 30 characters
 * and an address cut to 50. Row views are inflated once and recycled, with a ViewHolder tag
 * caching their two TextViews. As a click listener it removes the entry held in the clicked view's
 * tag and refreshes the list.
 */
package com.belbezo.fantaxi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NearbyPlacesListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<NearbyPlacesList> listPlaces;

	public NearbyPlacesListAdapter(Context context, ArrayList<NearbyPlacesList> listPlaces) {
		this.context = context;
		this.listPlaces = listPlaces;
	}

	@Override
	public int getCount() {
		return listPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		return listPlaces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;

		//check to see if the reused view is null or not, if is not null then reuse it
		NearbyPlacesList list = listPlaces.get(position);
		// A recycled view keeps its ViewHolder tag, so findViewById runs only when a row is first
		// inflated.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custom_row_view, null);

			holder = new ViewHolder();
			holder.titlu = (TextView) convertView.findViewById(R.id.Title);
			holder.adresa = (TextView) convertView.findViewById(R.id.Address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titlu.setText(truncate(listPlaces.get(position).getTitlu(),30));
		holder.adresa.setText(truncate(listPlaces.get(position).getAdresa(),50));
		
		return convertView;
	}
	
	/**
	 * Cuts to length characters then appends "...", so a cut result is length plus 3 long, e.g.
	 * ("abcdef", 3) gives "abc...". Null and strings of at most length characters come back
	 * unchanged.
	 */
	public static String truncate(String value, int length)
	  {
	     if (value != null && value.length() > length)
	       value = value.substring(0, length) + "...";
	    return value;
	  }

	static class ViewHolder {
		TextView titlu;
		TextView adresa;
	}

	@Override
	public void onClick(View view) {
		NearbyPlacesList entry = (NearbyPlacesList) view.getTag();
		// Removes by equals; when the tag matches no entry the list stays the same, yet
		// notifyDataSetChanged still redraws.
		listPlaces.remove(entry);
		notifyDataSetChanged();
	}
}
