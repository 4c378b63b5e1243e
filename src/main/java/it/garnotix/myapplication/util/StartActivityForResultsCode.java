/*
 * Gives each activity started for a result its own request code; onActivityResult compares against
 * getCode to tell results apart.
 */
package it.garnotix.myapplication.util;

/**
 * Request codes of the activities started for a result.
 */
public enum StartActivityForResultsCode {

    TAKE_PHOTO_FROM_CAMERA(1);

    private final int code;

    StartActivityForResultsCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
