/*
 * Holds one drawer entry: its title, its normal and selected icon resource ids, a click flag that
 * picks between the two icons, and a position value that DrawerListAdapter returns from
 * getItemActualPosition.
 */
package obbeno.sn.data.com.appbuilder.util.drawer;

public class NavItem {

    private String mTitle;
    private int mIcon;
    private int mSelectIcon;
    private boolean mIsClick;
    private int mItemActualPosition;

    /**
     * The arguments come in the order title, icon, selected icon, click flag, position. This
     * differs from the order in which the fields are assigned below.
     */
    public NavItem(String title, int icon,int selectIcon,boolean isClick,int itemPosition) {
        mTitle = title;
        mIcon = icon;
        mIsClick=isClick;
        mSelectIcon=selectIcon;

        mItemActualPosition=itemPosition;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getmIcon() {
        return mIcon;
    }

    public void setmIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    public int getmSelectIcon() {
        return mSelectIcon;
    }

    public void setmSelectIcon(int mSelectIcon) {
        this.mSelectIcon = mSelectIcon;
    }

    public boolean ismIsClick() {
        return mIsClick;
    }

    public void setmIsClick(boolean mIsClick) {
        this.mIsClick = mIsClick;
    }

    public int getmItemActualPosition() {
        return mItemActualPosition;
    }

    public void setmItemActualPosition(int mItemActualPosition) {
        this.mItemActualPosition = mItemActualPosition;
    }
}
