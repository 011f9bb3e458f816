/*
 * Runs a three-card swipe intro whose indicator dots follow how many cards are left. Swiping away
 * the last card or pressing Skip both lead to startNextActivity. That method records the
 * doctor-profile drawer position in DataHandler, opens MyDoctorDetailsActivity and finishes the
 * intro, so Back does not return to it.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.listeners.ItemRemovedListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import obbeno.sn.data.com.appbuilder.R;
import obbeno.sn.data.com.appbuilder.constant.AppConstants;
import obbeno.sn.data.com.appbuilder.constant.DataHandler;
import obbeno.sn.data.com.appbuilder.customlayout.IntroScreenCard;
import obbeno.sn.data.com.appbuilder.models.IntroScreen;
import obbeno.sn.data.com.appbuilder.util.AppUtil;

public class MedsyIntroActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatButton btnSkipIntro;
    private AppCompatImageView ivIntroScreenIndicator1, ivIntroScreenIndicator2, ivIntroScreenIndicator3;
    private SwipePlaceHolderView swipePlaceholderIntroMedsy;

    public static Intent getStartIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MedsyIntroActivity.class);
        if (bundle != null) {
            intent.putExtra("BUNDLE_KEY", bundle);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medsy_intro);
        initViews();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initViews() {
        ivIntroScreenIndicator1 = (AppCompatImageView) findViewById(R.id.ivIntroScreenIndicator1);
        ivIntroScreenIndicator2 = (AppCompatImageView) findViewById(R.id.ivIntroScreenIndicator2);
        ivIntroScreenIndicator3 = (AppCompatImageView) findViewById(R.id.ivIntroScreenIndicator3);
        // Lights the first dot before any card exists, matching the state where no card has been
        // removed.
        switchPageIndicatorSelection(0);
        btnSkipIntro = (AppCompatButton) findViewById(R.id.btnSkipIntro);
        btnSkipIntro.setOnClickListener(this);
        swipePlaceholderIntroMedsy = (SwipePlaceHolderView) findViewById(R.id.swipePlaceholderIntroMedsy);
        // Configures the builder and registers the removal listener before
        // initSwipePlaceholderData adds the cards.
        setupSwipePlaceHolderView();
        initSwipePlaceholderData();
    }

    private void setupSwipePlaceHolderView() {
        // Cards are sized from the screen: 90% of the width and 60% of the height, so a 1080x1920
        // screen gives a 972x1152 card after the int casts.
        Point point = AppUtil.getScreenDimension(this);
        swipePlaceholderIntroMedsy.getBuilder()
                .setDisplayViewCount(3)
                .setHeightSwipeDistFactor(10)
                .setWidthSwipeDistFactor(5)
                .setSwipeDecor(new SwipeDecor()
                        .setViewWidth((int) (point.x * 0.9))
                        .setViewHeight((int) (point.y * 0.6))
                        .setPaddingTop(-40)
                        .setSwipeRotationAngle(10)
                        .setRelativeScale(0.05f));
        swipePlaceholderIntroMedsy.addItemRemoveListener(new ItemRemovedListener() {
            @Override
            public void onItemRemoved(int count) {
                // count is the number of cards still in the stack, so 3 - count is the index of
                // the card now on top. For example, after the first swipe count is 2, which lights
                // dot index 1. At 0 the index becomes 3, which falls to the default branch and
                // clears all dots just before leaving. The 3 must match the number of cards added.
                switchPageIndicatorSelection(3 - count);
                if (count == 0) {
                    startNextActivity();
                }
            }
        });
    }

    private void initSwipePlaceholderData() {
        // Add views.
        swipePlaceholderIntroMedsy.addView(new IntroScreenCard(new IntroScreen(getString(R.string.intro_screen_connecting_patients_with_doctors_heading),
                getString(R.string.intro_screen_connecting_patients_with_doctors_msg), getString(R.string.intro_screen_one_by_three))));
        swipePlaceholderIntroMedsy.addView(new IntroScreenCard(new IntroScreen(getString(R.string.intro_screen_book_appointments_heading),
                getString(R.string.intro_screen_book_appointments_msg), getString(R.string.intro_screen_two_by_three))));
        swipePlaceholderIntroMedsy.addView(new IntroScreenCard(new IntroScreen(getString(R.string.intro_screen_manage_appointments_heading),
                getString(R.string.intro_screen_manage_appointments_msg), getString(R.string.intro_screen_three_by_three))));
    }

    /**
     * Positions 0 to 2 activate exactly one dot. Any other value, including the 3 that arrives
     * after the last swipe, deactivates all three dots.
     */
    private void switchPageIndicatorSelection(int selectionPosition) {
        switch (selectionPosition) {
            case 0:
                ivIntroScreenIndicator1.setActivated(true);
                ivIntroScreenIndicator2.setActivated(false);
                ivIntroScreenIndicator3.setActivated(false);
                break;
            case 1:
                ivIntroScreenIndicator1.setActivated(false);
                ivIntroScreenIndicator2.setActivated(true);
                ivIntroScreenIndicator3.setActivated(false);
                break;
            case 2:
                ivIntroScreenIndicator1.setActivated(false);
                ivIntroScreenIndicator2.setActivated(false);
                ivIntroScreenIndicator3.setActivated(true);
                break;
            default:
                ivIntroScreenIndicator1.setActivated(false);
                ivIntroScreenIndicator2.setActivated(false);
                ivIntroScreenIndicator3.setActivated(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSkipIntro:
                // Skip goes straight to the same exit as removing the last card.
                startNextActivity();
                break;
            default:
                break;
        }
    }

    private void startNextActivity() {
        // Open the "My Doctor" screen directly.
        DataHandler.getInstance().setCurrentDrawerItemPosition(AppConstants.DOCTOR_PROFILE_POSITION_NAV_DRAWER);
        startActivity(MyDoctorDetailsActivity.getStartIntent(this, null));
        // Finishing removes the intro from the back stack.
        finish();
    }
}
