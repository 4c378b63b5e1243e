/*
 * Each implementation packages one request's URL, method, headers, body and response type.
 */
package it.garnotix.myapplication.network;

/**
 * Builds everything that one HTTP request needs, for whoever sends it.
 */
public interface HttpAsyncTaskParametersBuilder {

    BaseHttpAsyncTaskParameters getHttpAsyncTaskParameters();
}
