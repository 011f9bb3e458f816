/*
 * Binds one IntroScreen model to an intro-screen card layout through PlaceHolderView annotations.
 * The library inflates the @Layout, injects the three @View text views, and then calls the
 * @Resolve method. That method copies heading, message and count from the model into the views.
 */
package obbeno.sn.data.com.appbuilder.customlayout;

import android.support.v7.widget.AppCompatTextView;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.models.IntroScreen;

@Layout(R.layout.layout_intro_screen_info)
public class IntroScreenCard {

    @View(R.id.tvIntroScreenHeader)
    private AppCompatTextView tvIntroScreenHeader;

    @View(R.id.tvIntroScreenMsg)
    private AppCompatTextView tvIntroScreenMsg;

    @View(R.id.tvIntroScreenCount)
    private AppCompatTextView tvIntroScreenCount;

    private IntroScreen introScreen;

    public IntroScreenCard(IntroScreen introScreen) {
        this.introScreen = introScreen;
    }

    /**
     * Runs only after the library has injected the views; the fields are null before that.
     */
    @Resolve
    private void onResolved() {
        tvIntroScreenHeader.setText(introScreen.getIntroHeading());
        tvIntroScreenMsg.setText(introScreen.getIntroMessage());
        // getIntroCount returns a String, so the CharSequence overload of setText is used, not the
        // resource-id one.
        tvIntroScreenCount.setText(introScreen.getIntroCount());
    }
}
