// Stand-in for SwipeDecor of the PlaceHolderView library (com.mindorks.placeholderview), which no
// registry serves: the card size and the stacking look used by SwipePlaceHolderView.
package com.mindorks.placeholderview;

import android.view.ViewGroup;

public class SwipeDecor {

    int viewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    int viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /** Vertical shift, in pixels, of each card below the top one relative to the card above it. */
    int paddingTop;
    /** Rotation in degrees of the top card when dragged sideways by its own width. */
    int swipeRotationAngle;
    /** Scale lost by each card below the top one relative to the card above it. */
    float relativeScale;

    public SwipeDecor setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        return this;
    }

    public SwipeDecor setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        return this;
    }

    public SwipeDecor setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public SwipeDecor setSwipeRotationAngle(int swipeRotationAngle) {
        this.swipeRotationAngle = swipeRotationAngle;
        return this;
    }

    public SwipeDecor setRelativeScale(float relativeScale) {
        this.relativeScale = relativeScale;
        return this;
    }
}
