/*
 * Gives every RecyclerView item the same inset on each side. The constructor resolves two
 * dimension resources to pixels once, and getItemOffsets applies them as left/right and top/bottom
 * offsets.
 */
package obbeno.sn.data.com.appbuilder.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space around every item of a RecyclerView grid.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int itemOffsetHorizontal;
    private int itemOffsetVertical;

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetHorizontalId, @DimenRes int itemOffsetVerticalId) {
        itemOffsetHorizontal = context.getResources().getDimensionPixelSize(itemOffsetHorizontalId);
        itemOffsetVertical = context.getResources().getDimensionPixelSize(itemOffsetVerticalId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces whatever the super call set. Neighbours each add their own inset, so 8px per
        // side leaves a 16px gap between two items.
        outRect.set(itemOffsetHorizontal, itemOffsetVertical, itemOffsetHorizontal, itemOffsetVertical);
    }
}
