/*
 * Static helpers the screens call directly, with no shared state between calls. Both snackbar
 * helpers go through makeSnackBar, which builds the snackbar and styles its message. The calling
 * helper then adds the action when there is one and shows it. applyTypeface is also the base of
 * showErrorTextInputLayout. The rest are independent lookups and conversions from the context,
 * window or activity passed in.
 */
package obbeno.sn.data.com.appbuilder.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

/**
 * Helpers shared by the screens: network state, snackbars, typeface spans and small conversions.
 */
public class AppUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, so the null check comes
        // before isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows a snackbar with the message in the given typeface and returns it.
     *
     * @param isTextCentered true centers the message; the callers pass false where the snackbar
     *                       gets an action button beside the message
     */
    public static Snackbar showSnackBar(boolean isTextCentered, Typeface typeface, String message, View view, int duration) {
        // The snackbar is returned so the caller can dismiss or keep a reference to it.
        Snackbar snackbar = makeSnackBar(isTextCentered, typeface, message, view, duration);
        snackbar.show();
        return snackbar;
    }

    /**
     * Shows a snackbar whose action button, labelled actionText, runs action.
     */
    public static Snackbar showSnackBarWithAction(boolean isTextCentered, Typeface typeface, String message, View view, int duration,
                                                  String actionText, final Runnable action) {
        Snackbar snackbar = makeSnackBar(isTextCentered, typeface, message, view, duration);
        // The listener only forwards the click to action, so action must not be null.
        snackbar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        ((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_action)).setTypeface(typeface);
        snackbar.show();
        return snackbar;
    }

    private static Snackbar makeSnackBar(boolean isTextCentered, Typeface typeface, String message, View view, int duration) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        // snackbar_text is the message view inside the support library's snackbar layout; the cast
        // depends on that layout.
        TextView tvMessage = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        tvMessage.setTypeface(typeface);
        if (isTextCentered) {
            tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
            // Gravity and text alignment are both set so the message is centred whichever of the
            // two the TextView applies.
            tvMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        return snackbar;
    }

    /**
     * Returns the text with the typeface span over its whole length.
     */
    public static SpannableString applyTypeface(String text, CalligraphyTypefaceSpan typefaceSpan) {
        SpannableString spannableString = new SpannableString(text);
        // The span runs from 0 to the full length. With EXCLUSIVE_EXCLUSIVE, text later inserted
        // at either end is not covered by it.
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static boolean emailValidation(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showErrorTextInputLayout(String error, CalligraphyTypefaceSpan typefaceSpan, TextInputLayout textInputLayout) {
        textInputLayout.setError(applyTypeface(error, typefaceSpan));
    }

    public static void hideSoftKeyboard(Context context, Window window) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard without conditions, using the decor view's window token.
        inputMethodManager.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
    }

    /**
     * Screen size in pixels.
     */
    public static Point getScreenDimension(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    public static String parseLongToDateString(long milliseconds, String pattern) {
        // A new SimpleDateFormat on each call, in the device's default locale and time zone.
        // Example: 0 with "dd/MM/yyyy" gives "01/01/1970" in a zone at or ahead of UTC.
        return new SimpleDateFormat(pattern).format(new Date(milliseconds));
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by the display density. Example: 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns "" for null and for the text "null" (the server sends it for empty fields),
     * otherwise the value itself.
     */
    public static String checkStringNull(String value) {
        // The match ignores case, so "NULL" and "Null" also give "".
        return value == null || value.equalsIgnoreCase("null") ? "" : value;
    }
}
