/*
 * Compile-time constants giving the flavor's source tag and app namespace.
 */
package it.garnotix.myapplication.util;

public class FlavorDependentConstants {

    public static final String SOURCE_FLAVOR = "rheamote";

    public static final String APP_NAMESPACE = "it.garnotix.selfblue2.rheamote";
}
