package it.garnotix.myapplication.images_utils;

/**
 * Implemented by every activity that runs a CameraLauncher.
 */
public interface CameraLauncherClientActivity {

    /**
     * Called when no camera app answers the capture intent.
     */
    void noCameraAvailable();
}
