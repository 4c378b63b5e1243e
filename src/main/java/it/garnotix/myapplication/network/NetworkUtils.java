/*
 * Builds the headers that requests share.
 */
package it.garnotix.myapplication.network;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NetworkUtils {

    /**
     * JSON headers in the device's language, with the access token as bearer when there is one.
     */
    public static Map<String, String> createDefaultHeadersWithLocale(String accessToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The language tag comes from the default locale at call time.
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        // With a null token no Authorization header is added.
        if (accessToken != null)
            headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }
}
