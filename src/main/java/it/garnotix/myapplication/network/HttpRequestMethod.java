/*
 * The request methods the HTTP parameters can carry; only POST is defined.
 */
package it.garnotix.myapplication.network;

public enum HttpRequestMethod {
    POST
}
