/*
 * Landing screen that offers login, registration, or a call to the configured contact number. The
 * bundle this screen received under "BUNDLE_KEY" is passed unchanged to the login or signup
 * screen. This screen then finishes, so Back from those screens does not return here.
 */
package obbeno.sn.data.com.appbuilder.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import obbeno.sn.data.com.appbuilder.BuildConfig;
import obbeno.sn.data.com.appbuilder.R;

public class LoginSignUpActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatButton btnLoginSignUpLogin, btnLoginSignUpRegister;
    private AppCompatTextView tvLoginSignUpContactUs;

    public static Intent getStartIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LoginSignUpActivity.class);
        if (bundle != null) {
            intent.putExtra("BUNDLE_KEY", bundle);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
        initViews();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs the wrapped context before the layout is inflated in onCreate, so that
        // custom fonts apply to the views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initViews() {
        btnLoginSignUpLogin = (AppCompatButton) findViewById(R.id.btnLoginSignUpLogin);
        btnLoginSignUpLogin.setOnClickListener(this);
        btnLoginSignUpRegister = (AppCompatButton) findViewById(R.id.btnLoginSignUpRegister);
        btnLoginSignUpRegister.setOnClickListener(this);
        tvLoginSignUpContactUs = (AppCompatTextView) findViewById(R.id.tvLoginSignUpContactUs);
        tvLoginSignUpContactUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLoginSignUpLogin:
                // Forwards this screen's own "BUNDLE_KEY" bundle, or null when none came in, so
                // whatever the caller passed reaches the next screen.
                startNewActivity(LoginActivity.getStartIntent(this, getIntent().getExtras() != null ? getIntent().getExtras().getBundle("BUNDLE_KEY") : null));
                break;
            case R.id.btnLoginSignUpRegister:
                startNewActivity(SignupActivity.getStartIntent(this, getIntent().getExtras() != null ? getIntent().getExtras().getBundle("BUNDLE_KEY") : null));
                break;
            case R.id.tvLoginSignUpContactUs:
                showContactUsInfo();
                break;
        }
    }

    private void startNewActivity(Intent intent) {
        startActivity(intent);
        // finish removes this screen from the back stack, and overridePendingTransition must
        // follow startActivity/finish to replace the default animation.
        finish();
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }

    private void showContactUsInfo() {
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call,
        // so no call permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + BuildConfig.DOCTOR_MOBILE_NO)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same animation pair as forward navigation.
        overridePendingTransition(R.anim.animation3, R.anim.animation4);
    }
}
