/*
 * Draws the navigation drawer rows from a list of NavItem. Each row shows the item's title and one
 * of its two icons, chosen by the item's click flag. getItemActualPosition maps a row position
 * back to the position stored in the item.
 */
package obbeno.sn.data.com.appbuilder.util.drawer;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import obbeno.sn.data.com.appbuilder.R;

public class DrawerListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NavItem> mNavItems;
    private LayoutInflater inflater;

    public DrawerListAdapter(Context context, ArrayList<NavItem> navItems) {
        mContext = context;
        mNavItems = navItems;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This only swaps the backing list. The rows redraw after notifyDataSetChanged is called.
     */
    public void setNavItems(ArrayList<NavItem> navItems) {
        mNavItems = navItems;
    }

    @Override
    public int getCount() {
        return mNavItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getItemActualPosition(int position) {
        return mNavItems.get(position).getmItemActualPosition();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // A new row is inflated on every call and convertView is ignored, so no view state carries
        // over between rows.
        view = inflater.inflate(R.layout.drawer_item, parent, false);

        final AppCompatTextView title = (AppCompatTextView) view.findViewById(R.id.tvDrawerItemTitle);
        final AppCompatImageView icon = (AppCompatImageView) view.findViewById(R.id.ivDrawerItemIcon);

        // Both branches set the same white text. Only the icon differs: the selected icon is used
        // when the flag is set.
        if (mNavItems.get(position).ismIsClick()) {
            title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            icon.setImageResource(mNavItems.get(position).getmSelectIcon());
        } else {
            title.setTextColor(mContext.getResources().getColor(android.R.color.white));
            icon.setImageResource(mNavItems.get(position).getmIcon());
        }


        title.setText(mNavItems.get(position).getmTitle());

        return view;
    }
}
