/*
 * Shared helpers: formatting minor units as text and shrinking the currency symbol in a TextView,
 * reading the stored access token, and building the JSON objects that describe the phone and the
 * app build. The two amount helpers work as a pair: the connection screens draw credit with
 * formatToStringAmount and then shrinkCurrencySymbolAndSetInTextView.
 */
package it.garnotix.myapplication.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import it.garnotix.myapplication.BuildConfig;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class Util {

    /**
     * Preference keys; this class only reads them.
     */
    private static final String ACCESS_TOKEN_KEY = "ACCESS_TOKEN";
    private static final String DEVICE_ID_KEY = "DEVICE_ID";

    /**
     * The amount in minor units, shown with the given decimal places in the device's locale and
     * followed by the currency. Example: 1250, 2, "€" gives "12.50 €" in English.
     */
    public static String formatToStringAmount(int amount, int decimalPlaces, String currency) {
        // The default locale at call time decides the separators: in English, 1234567 with 3
        // places prints "1,234.567".
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(decimalPlaces);
        numberFormat.setMaximumFractionDigits(decimalPlaces);
        // valueOf with a scale moves the point left, so 1250 and 2 give 12.50. Minimum and maximum
        // fraction digits both equal decimalPlaces, so nothing is rounded and trailing zeros stay.
        String formattedAmount = numberFormat.format(BigDecimal.valueOf(amount, decimalPlaces));
        // A null currency leaves the bare number with no trailing space.
        return currency == null ? formattedAmount : formattedAmount + " " + currency;
    }

    /**
     * Sets the text with whatever follows its last space, the currency symbol, at half size.
     */
    public static void shrinkCurrencySymbolAndSetInTextView(@NonNull TextView textView, @NonNull String stringAmount) {
        SpannableString spannable = new SpannableString(stringAmount);
        // With no space, lastIndexOf gives -1, so symbolStart is 0 and the text is set with no
        // span.
        int symbolStart = stringAmount.lastIndexOf(' ') + 1;
        if (symbolStart > 0)
            spannable.setSpan(new RelativeSizeSpan(0.5f), symbolStart, stringAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    public static String getStoredAccessToken(@NonNull SharedPreferences preferences) {
        return preferences.getString(ACCESS_TOKEN_KEY, null);
    }

    public static JsonObject createMobileDetailsObjectNode(@NonNull SharedPreferences preferences) {
        JsonObject mobileDetails = new JsonObject();
        // deviceId holds null when no id was stored.
        mobileDetails.addProperty("deviceId", preferences.getString(DEVICE_ID_KEY, null));
        mobileDetails.addProperty("manufacturer", Build.MANUFACTURER);
        mobileDetails.addProperty("model", Build.MODEL);
        mobileDetails.addProperty("osVersion", Build.VERSION.RELEASE);
        mobileDetails.addProperty("sdkVersion", Build.VERSION.SDK_INT);
        return mobileDetails;
    }

    public static JsonObject createAppDetailsObjectNode(@NonNull SharedPreferences preferences) {
        JsonObject appDetails = new JsonObject();
        appDetails.addProperty("namespace", FlavorDependentConstants.APP_NAMESPACE);
        appDetails.addProperty("versionName", BuildConfig.VERSION_NAME);
        appDetails.addProperty("versionCode", BuildConfig.VERSION_CODE);
        appDetails.addProperty("flavor", BuildConfig.FLAVOR);
        appDetails.addProperty("releaseDate", BuildConfig.RELEASE_DATE);
        return appDetails;
    }
}
