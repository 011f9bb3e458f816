// Stand-in for ItemRemovedListener of the PlaceHolderView library (com.mindorks.placeholderview),
// which no registry serves.
package com.mindorks.placeholderview.listeners;

public interface ItemRemovedListener {
    /**
     * Called after a card has been swiped away.
     *
     * @param count the number of cards still left
     */
    void onItemRemoved(int count);
}
