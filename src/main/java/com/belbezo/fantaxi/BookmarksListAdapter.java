/*
 * Fills an adapter view from a list of BookmarksList entries, one row per entry showing a title
 * and a comma-joined address. Rows are inflated once and then recycled, with their text views
 * cached in a ViewHolder kept in the row's tag. The adapter keeps the caller's list reference, so
 * removals through onClick or remove change that list; onClick also refreshes the view, while
 * remove does not.
 */
package com.belbezo.fantaxi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BookmarksListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<BookmarksList> listBookmarks;

    public BookmarksListAdapter(Context context,
                                ArrayList<BookmarksList> listBookmarks) {
        this.context = context;
        this.listBookmarks = listBookmarks;
    }

    @Override
    public int getCount() {
        return listBookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return listBookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final BookmarksList entry = listBookmarks.get(position);

        ViewHolder holder;

        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_row_view_bookmark,
                    null);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.adresa = (TextView) convertView.findViewById(R.id.adresa);



            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Titles longer than 30 characters are cut to 30 and end in "...".
        holder.title.setText(truncate(listBookmarks.get(position).getTitle(), 30));

        // The address getters must return non-null strings, because length() is called on each.
        // With street "Main", number "12", building "" and details "Apt 4", the row reads "Main,
        // 12, Apt 4"; an empty street with number "12" gives ", 12".
        String adresa_txt = "";
        if (listBookmarks.get(position).getStreet().length() >0) { adresa_txt = adresa_txt + listBookmarks.get(position).getStreet();}
        if (listBookmarks.get(position).getStreetNo().length() >0) { adresa_txt = adresa_txt + ", " +listBookmarks.get(position).getStreetNo();}
        if (listBookmarks.get(position).getBuilding().length() >0) { adresa_txt = adresa_txt + ", " +listBookmarks.get(position).getBuilding(); }
        if (listBookmarks.get(position).getDetails().length() >0) { adresa_txt = adresa_txt + ", " +listBookmarks.get(position).getDetails(); }
        holder.adresa.setText(truncate(adresa_txt, 80));



        return convertView;

    }

    // static to save the reference to the outer class and to avoid access to
    // any of its members
    static class ViewHolder {

        TextView title;
        TextView adresa;
        ImageView delete;
    }

    /**
     * Null, or any text no longer than length, comes back unchanged; otherwise the first length
     * characters plus "..." come back, so "abcdef" with 3 gives "abc...", which is length+3
     * characters.
     */
    public static String truncate(String value, int length)
    {

        if (value != null && value.length() > length)
        {

            value = value.substring(0, length) + "...";

        }

        return value;

    }

    @Override
    public void onClick(View v) {

        // The clicked view's tag must hold the BookmarksList entry; the first equal entry is
        // removed, and the view is redrawn.
        BookmarksList entry = (BookmarksList) v.getTag();
        listBookmarks.remove(entry);
        notifyDataSetChanged();

    }

    public void remove(int position)
    {

        // Removes the entry at that position but sends no change notice, so the caller must call
        // notifyDataSetChanged for the view to update.
        BookmarksList entry = listBookmarks.get(position);
        listBookmarks.remove(entry);

    }

}
