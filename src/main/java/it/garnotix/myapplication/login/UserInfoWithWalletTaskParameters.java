/*
 * Builds the request description for a POST to the user-info-with-wallets endpoint. The JSON body
 * carries mobile details, app details and the flavor's source tag. The default headers carry the
 * stored access token and locale. A Gson TypeToken makes the response deserialize into
 * UserInfoWithWalletResponseDTO. Everything is read from preferences anew on each call, so every
 * request reflects the values stored at that moment.
 */
package it.garnotix.myapplication.login;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.garnotix.myapplication.dto.UserInfoWithWalletResponseDTO;
import it.garnotix.myapplication.network.BaseHttpAsyncTaskParameters;
import it.garnotix.myapplication.network.HttpAsyncTaskParametersBuilder;
import it.garnotix.myapplication.network.HttpRequestMethod;
import it.garnotix.myapplication.network.NetworkUtils;
import it.garnotix.myapplication.util.FlavorDependentConstants;
import it.garnotix.myapplication.util.Util;

public class UserInfoWithWalletTaskParameters implements HttpAsyncTaskParametersBuilder {

    private final SharedPreferences preferences;

    UserInfoWithWalletTaskParameters(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters() {

        // Read on every call, so a token refreshed since construction is the one sent.
        String tokenSource = Util.getStoredAccessToken(preferences);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("mobileDetails", Util.createMobileDetailsObjectNode(preferences));
        jsonObject.add("appDetails", Util.createAppDetailsObjectNode(preferences));
        jsonObject.addProperty("source", FlavorDependentConstants.SOURCE_FLAVOR);

        return new BaseHttpAsyncTaskParameters(
                "https://vending-api.example/wallet/v8/userInfoWithWallets",
                HttpRequestMethod.POST,
                new TypeToken<UserInfoWithWalletResponseDTO>() {}.getType(),
                NetworkUtils.createDefaultHeadersWithLocale(tokenSource),
                jsonObject.toString());
    }
}
