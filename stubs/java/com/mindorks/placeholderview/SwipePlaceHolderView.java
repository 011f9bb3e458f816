// Stand-in for SwipePlaceHolderView of the PlaceHolderView library (com.mindorks.placeholderview),
// which no registry serves. A FrameLayout that shows card objects (classes annotated with @Layout,
// @View and @Resolve) as a stack: the top card follows a drag and is removed once it is let go far
// enough from its place, and the ItemRemovedListeners are told how many cards are left.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.listeners.ItemRemovedListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SwipePlaceHolderView extends FrameLayout {

    private final Builder builder = new Builder();
    /** The inflated cards not yet swiped away; index 0 is the top card. */
    private final List<android.view.View> cardViews = new ArrayList<>();
    private final List<ItemRemovedListener> itemRemovedListeners = new ArrayList<>();

    public SwipePlaceHolderView(Context context) {
        super(context);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Builder getBuilder() {
        return builder;
    }

    public void addItemRemoveListener(ItemRemovedListener itemRemovedListener) {
        itemRemovedListeners.add(itemRemovedListener);
    }

    /**
     * Inflates the card from its @Layout resource, sets its @View fields to the views with those
     * ids, calls its @Resolve methods and puts it at the bottom of the stack.
     */
    public void addView(Object resolver) {
        Class<?> cardClass = resolver.getClass();
        int layoutId = cardClass.getAnnotation(Layout.class).value();
        android.view.View cardView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        try {
            for (Field field : cardClass.getDeclaredFields()) {
                com.mindorks.placeholderview.annotations.View bind = field.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
                if (bind != null) {
                    field.setAccessible(true);
                    field.set(resolver, cardView.findViewById(bind.value()));
                }
            }
            for (Method method : cardClass.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Resolve.class)) {
                    method.setAccessible(true);
                    method.invoke(resolver);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot bind card " + cardClass.getName(), e);
        }
        cardViews.add(cardView);
        layoutCards();
    }

    /**
     * Shows the top displayViewCount cards, each centred at the decor's size. Each card below the
     * top one is shifted by paddingTop and shrunk by relativeScale from the card above it.
     */
    private void layoutCards() {
        SwipeDecor decor = builder.swipeDecor;
        removeAllViews();
        int shown = Math.min(builder.displayViewCount, cardViews.size());
        // Deepest card first, so the top card is drawn above the others.
        for (int depth = shown - 1; depth >= 0; depth--) {
            android.view.View cardView = cardViews.get(depth);
            float scale = 1 - depth * decor.relativeScale;
            cardView.animate().cancel();
            cardView.setTranslationX(0);
            cardView.setTranslationY(depth * decor.paddingTop);
            cardView.setRotation(0);
            cardView.setScaleX(scale);
            cardView.setScaleY(scale);
            cardView.setOnTouchListener(depth == 0 ? cardTouchListener : null);
            super.addView(cardView, new LayoutParams(decor.viewWidth, decor.viewHeight, Gravity.CENTER));
        }
    }

    private void removeTopCard() {
        cardViews.remove(0);
        layoutCards();
        for (ItemRemovedListener itemRemovedListener : new ArrayList<>(itemRemovedListeners)) {
            itemRemovedListener.onItemRemoved(cardViews.size());
        }
    }

    /**
     * Moves the top card with the finger, tilting it by swipeRotationAngle per card width moved
     * sideways. Let go further than width / widthSwipeDistFactor sideways or height /
     * heightSwipeDistFactor up or down, the card is removed; otherwise it goes back.
     */
    private final OnTouchListener cardTouchListener = new OnTouchListener() {
        private float downX, downY;

        @Override
        public boolean onTouch(android.view.View cardView, MotionEvent event) {
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    cardView.setTranslationX(dx);
                    cardView.setTranslationY(dy);
                    if (cardView.getWidth() > 0) {
                        cardView.setRotation(builder.swipeDecor.swipeRotationAngle * dx / cardView.getWidth());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(dx) > cardView.getWidth() / (float) builder.widthSwipeDistFactor
                            || Math.abs(dy) > cardView.getHeight() / (float) builder.heightSwipeDistFactor) {
                        removeTopCard();
                        break;
                    }
                    cardView.animate().translationX(0).translationY(0).rotation(0).setDuration(200);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cardView.animate().translationX(0).translationY(0).rotation(0).setDuration(200);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * The settings the stack is laid out and swiped with.
     */
    public class Builder {
        int displayViewCount = 3;
        int widthSwipeDistFactor = 3;
        int heightSwipeDistFactor = 3;
        SwipeDecor swipeDecor = new SwipeDecor();

        public Builder setDisplayViewCount(int displayViewCount) {
            this.displayViewCount = displayViewCount;
            layoutCards();
            return this;
        }

        public Builder setWidthSwipeDistFactor(int widthSwipeDistFactor) {
            this.widthSwipeDistFactor = widthSwipeDistFactor;
            return this;
        }

        public Builder setHeightSwipeDistFactor(int heightSwipeDistFactor) {
            this.heightSwipeDistFactor = heightSwipeDistFactor;
            return this;
        }

        public Builder setSwipeDecor(SwipeDecor swipeDecor) {
            this.swipeDecor = swipeDecor;
            layoutCards();
            return this;
        }
    }
}
