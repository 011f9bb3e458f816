/*
 * An immutable value object: a heading, a description, two int color ids and a TimeInterpolator.
 * Public final fields replace getters.
 */
package obbeno.sn.data.com.appbuilder.models;

import android.animation.TimeInterpolator;

public class ItemModel {

    public final String heading;
    public final String description;
    public final int colorId1;
    public final int colorId2;
    /**
     * Holds the given interpolator reference as is; the object is not copied.
     */
    public final TimeInterpolator interpolator;

    public ItemModel(String heading, String description, int colorId1, int colorId2, TimeInterpolator interpolator) {
        this.heading = heading;
        this.description = description;
        this.colorId1 = colorId1;
        this.colorId2 = colorId2;
        this.interpolator = interpolator;
    }
}
