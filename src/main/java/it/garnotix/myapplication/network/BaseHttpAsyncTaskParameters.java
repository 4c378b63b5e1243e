/*
 * Holds the values of one request, set once in the constructor and only read afterwards.
 */
package it.garnotix.myapplication.network;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * One HTTP request: where it goes, how, its headers and body, and the type its JSON response is
 * read into.
 */
public class BaseHttpAsyncTaskParameters {

    private final String url;
    private final HttpRequestMethod method;
    /**
     * The type the JSON response is read into; because it is a reflect Type, generic types such as
     * lists can be given.
     */
    private final Type responseType;
    /**
     * Kept as given and not copied, so later changes to the caller's map show up here.
     */
    private final Map<String, String> headers;
    private final String body;

    public BaseHttpAsyncTaskParameters(String url, HttpRequestMethod method, Type responseType,
                                       Map<String, String> headers, String body) {
        this.url = url;
        this.method = method;
        this.responseType = responseType;
        this.headers = headers;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public HttpRequestMethod getMethod() {
        return method;
    }

    public Type getResponseType() {
        return responseType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
