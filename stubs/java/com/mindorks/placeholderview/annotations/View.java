// Stand-in for the View annotation of the PlaceHolderView library (com.mindorks.placeholderview),
// which no registry serves: marks a card field to be bound to the view with this id.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface View {
    int value();
}
