/*
 * Checks that UserInfoWithWalletTaskParameters turns the access token and device id kept in the
 * "login" preferences, together with the default locale and the build's model and SDK level, into
 * an authorized JSON POST. The test writes the preferences, builds the request object once and
 * reads its BaseHttpAsyncTaskParameters. It then changes only the token and reads the parameters
 * again, which shows that each call reads the preferences afresh instead of keeping the values
 * from construction.
 */
package it.garnotix.myapplication.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Map;

import it.garnotix.myapplication.dto.UserInfoWithWalletResponseDTO;
import it.garnotix.myapplication.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myapplication.network.HttpRequestMethod;

@RunWith(RobolectricTestRunner.class)
public class UserInfoWithWalletTaskParametersTest {

    @Test
    public void buildsThePostWithTheStoredTokenLocaleAndDetails() {
        SharedPreferences preferences = ApplicationProvider.getApplicationContext()
                .getSharedPreferences("login", Context.MODE_PRIVATE);
        // commit() writes synchronously, so both values are in place before the request object is
        // built and reads them.
        preferences.edit().putString("ACCESS_TOKEN", "token-1").putString("DEVICE_ID", "device-9").commit();
        // Accept-Language is expected to follow the default locale, so it is fixed here;
        // Locale.ITALY gives the tag "it-IT" asserted below.
        Locale.setDefault(Locale.ITALY);
        UserInfoWithWalletTaskParameters request = new UserInfoWithWalletTaskParameters(preferences);

        BaseHttpAsyncTaskParameters parameters = request.getHttpAsyncTaskParameters();
        assertEquals("https://vending-api.example/wallet/v8/userInfoWithWallets", parameters.getUrl());
        assertEquals(HttpRequestMethod.POST, parameters.getMethod());
        assertEquals(UserInfoWithWalletResponseDTO.class, parameters.getResponseType());
        Map<String, String> headers = parameters.getHeaders();
        assertEquals("Bearer token-1", headers.get("Authorization"));
        assertEquals("it-IT", headers.get("Accept-Language"));
        assertEquals("application/json", headers.get("Content-Type"));

        // The body is parsed rather than compared as text, so key order and spacing do not affect
        // the test.
        JsonObject body = JsonParser.parseString(parameters.getBody()).getAsJsonObject();
        assertEquals("rheamote", body.get("source").getAsString());
        JsonObject mobile = body.getAsJsonObject("mobileDetails");
        assertEquals("device-9", mobile.get("deviceId").getAsString());
        // The expected model and SDK level are read from Build in the test itself, so the check
        // holds for whatever device Robolectric simulates.
        assertEquals(Build.MODEL, mobile.get("model").getAsString());
        assertEquals(Build.VERSION.SDK_INT, mobile.get("sdkVersion").getAsInt());
        JsonObject app = body.getAsJsonObject("appDetails");
        assertEquals("MediaStorebackup", app.get("versionName").getAsString());
        assertEquals(131, app.get("versionCode").getAsInt());

        // Only the token changes, after the request was built; the next assertion passes only if
        // getHttpAsyncTaskParameters reads the preferences on every call.
        preferences.edit().putString("ACCESS_TOKEN", "token-2").commit();
        assertEquals("Bearer token-2", request.getHttpAsyncTaskParameters().getHeaders().get("Authorization"));
    }
}
