// Stand-in for the Layout annotation of the PlaceHolderView library (com.mindorks.placeholderview),
// which no registry serves: names the layout resource a card class is inflated from.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    int value();
}
