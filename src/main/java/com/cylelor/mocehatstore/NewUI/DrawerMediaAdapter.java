/*
 * Supplies the navigation drawer list with a fixed set of nine entries, each a title from string
 * resources plus an icon. The constructor builds the entries once. getCount, getItem and getItemId
 * then read them by position, and getView inflates or reuses a row and fills in its icon and
 * title. Rows are recycled through a ViewHolder stored as the view's tag, so findViewById runs
 * only when a new row is inflated.
 */
package com.cylelor.mocehatstore.NewUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelor.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerMediaAdapter extends BaseAdapter {

    private List<DummyModel> mDrawerItems;

    private LayoutInflater mInflater;

    /**
     * This is the same list object that mDrawerItems points to after the constructor runs.
     */
    ArrayList<DummyModel> list = new ArrayList<>();
    //add items related to List view

    private Context mContext;

    public DrawerMediaAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The first argument runs from 0 to 8 in list order, so each entry's id matches its
        // position unless the entries are reordered.
        list.add(new DummyModel(0, "", context.getString(R.string.homeTitle), R.drawable.ic_home_apptheme_24dp));

        list.add(new DummyModel(1, "", context.getString(R.string.profileTitle), R.drawable.ic_person_apptheme_24dp));

        list.add(new DummyModel(2, "", context.getString(R.string.orderReport), R.drawable.ic_bookmark_apptheme_24dp));

        list.add(new DummyModel(3, "", context.getString(R.string.archives), R.drawable.ic_archive_black_24dp));

        list.add(new DummyModel(4, "", context.getString(R.string.chatWithadmin), R.drawable.ic_chat_bubble_app_theme_24dp));

        list.add(new DummyModel(5, "", context.getString(R.string.suggestedProduct), R.drawable.suggested_product));

        list.add(new DummyModel(6, "", context.getString(R.string.knowMed), R.drawable.qrcode));

        list.add(new DummyModel(7, "", context.getString(R.string.action_settings), R.drawable.ic_settings_apptheme_24dp));

        list.add(new DummyModel(8, "", context.getString(R.string.logout), R.drawable.logout_vector));

        mDrawerItems = list;

        mContext = context;
    }

    @Override
    public int getCount() {
        return mDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the entry's own id rather than the position; with the ids assigned in the
        // constructor the two coincide.
        return mDrawerItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;

            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its child views are cached in a ViewHolder tag. Otherwise the cached holder is
            // reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_view_item_navigation_drawer_media, parent, false);
                holder = new ViewHolder();
                //Get the icon
                holder.icon = (ImageView) convertView.findViewById(R.id.list_item_navigation_drawer_media_icon);

                //Get the title
                holder.title = (TextView) convertView.findViewById(R.id.list_item_navigation_drawer_media_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DummyModel item = mDrawerItems.get(position);
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(item.getIconRes()));
            //Set text on the title view
            holder.title.setText(item.getText());
        } catch (Exception ex) {
            // Failures are only printed; if inflation itself failed, the returned convertView can
            // still be null.
            ex.printStackTrace();
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView icon;

        public TextView title;
    }
}
