/*
 * Launches an external camera app that writes a photo into a new file in the app's private files
 * directory. The file's path is recorded in SharedPreferences under the caller's key, so the photo
 * can be found once the camera returns. The activity is held weakly and must implement
 * CameraLauncherClientActivity, which is told when no camera app can handle the request. Without
 * the camera permissions, a permission request is made instead of a launch. deleteFileOnPath
 * removes a file off the calling thread.
 */
package it.garnotix.myapplication.images_utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import it.garnotix.myapplication.util.PermissionsUtil;
import it.garnotix.myapplication.util.StartActivityForResultsCode;
import it.garnotix.myapplication.util.ToastManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class CameraLauncher {

    private final static String LOG_TAG = "CameraLauncher";

    /**
     * Weak, so this launcher does not keep a finished activity alive; every method re-reads it and
     * stops if it has been collected.
     */
    private final WeakReference<AppCompatActivity> activityWeakReference;
    private final SharedPreferences sharedPreferences;
    private final String sharedPreferencesSavePhotoPathKey;

    public CameraLauncher(@NonNull final AppCompatActivity activity,
                          @NonNull final SharedPreferences sharedPreferences,
                          @NonNull final String sharedPreferencesSavePhotoPathKey) throws IllegalArgumentException {
        // Checked up front because safelyLaunchCameraIntent later casts the activity to
        // CameraLauncherClientActivity to report a missing camera app.
        if (!(activity instanceof CameraLauncherClientActivity))
            throw new IllegalArgumentException("Calling activity is not a CameraLauncherClientActivity");

        this.sharedPreferences = sharedPreferences;
        this.sharedPreferencesSavePhotoPathKey = sharedPreferencesSavePhotoPathKey;
        this.activityWeakReference = new WeakReference<>(activity);
    }

    public void safelyLaunchCameraIntent() {

        final AppCompatActivity launchActivity = activityWeakReference.get();
        if (launchActivity == null) {
            Log.e(LOG_TAG, "Errore in safelyLaunchCameraIntent(): launcher activity = null");
            return;
        }

        // When any permission is missing, the else branch only requests them and no camera is
        // started in this call.
        if (PermissionsUtil.hasPermissions(launchActivity, PermissionsUtil.CAMERA_LAUNCHER_PERMISSIONS)) {

            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // True when no installed activity resolves ACTION_IMAGE_CAPTURE, or when the activity
            // is gone.
            if (isNotIntentSafe(cameraIntent)) {
                ((CameraLauncherClientActivity) launchActivity).noCameraAvailable();
            } else {

                // The name comes from Date.toString(), which has one-second resolution, so two
                // launches in the same second produce the same path.
                final String photoAbsolutePath = launchActivity.getFilesDir().getAbsolutePath() + "/" + new Date().toString() + ".jpg";
                final File photoFileToCreate = new File(photoAbsolutePath);

                boolean fileCreated = false;
                try {
                    // createNewFile returns false rather than throwing when the file already
                    // exists, which is handled by the branch below.
                    fileCreated = photoFileToCreate.createNewFile();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Errore nella creazione del file: " + e.getMessage());
                    ToastManager.showCustomToastForUnexpectedException(LOG_TAG, launchActivity);
                    return;
                }

                if (!fileCreated) {
                    Log.e(LOG_TAG, "Can't create new File: " + photoFileToCreate.getName() + " in path: " + photoFileToCreate.getPath());
                    ToastManager.showCustomToastForUnexpectedException(LOG_TAG, launchActivity);
                } else {

                    // Save photoFile path to sharedPreferences
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Stored before launching, so the path is already saved when the camera result
                    // arrives; apply() writes to disk asynchronously.
                    editor.putString(sharedPreferencesSavePhotoPathKey, photoFileToCreate.getPath());
                    editor.apply();

                    // A plain file Uri is kept only below API 24; from API 24 it is replaced by a
                    // FileProvider content Uri.
                    Uri photoURI = Uri.fromFile(photoFileToCreate);

                    // For SDK >= 24 a Content URI (FileProvider Uri) is needed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        // The authority string must match a provider declared by the app, or
                        // getUriForFile throws.
                        photoURI = FileProvider.getUriForFile(launchActivity,
                                "it.garnotix.myapplication.rheamote.provider",
                                photoFileToCreate);

                        // setFlags replaces any earlier flags with the read grant, then addFlags
                        // adds the write grant, so the camera app may write into the content Uri.
                        cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    // EXTRA_OUTPUT makes the camera app write the full-size image to this Uri
                    // instead of returning only a thumbnail.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    // Extras asking the various vendor camera apps to open the front camera
                    cameraIntent.putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", true);
                    cameraIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                    cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    cameraIntent.putExtra("camerafacing", "front");
                    cameraIntent.putExtra("previous_mode", "front");
                    cameraIntent.putExtra("default_camera", "1");
                    cameraIntent.putExtra("default_mode", "com.huawei.camera2.mode.photo.PhotoMode");

                    try {
                        // The result comes back through the activity's onActivityResult with the
                        // TAKE_PHOTO_FROM_CAMERA request code; a SecurityException from the launch
                        // is logged and shown as a toast.
                        launchActivity.startActivityForResult(cameraIntent, StartActivityForResultsCode.TAKE_PHOTO_FROM_CAMERA.getCode());
                    } catch (SecurityException e) {
                        Log.e(LOG_TAG, "startActivityForResult throws SecurityException: " + e.getMessage());
                        ToastManager.showCustomToastForUnexpectedException(LOG_TAG, launchActivity);
                    }
                }
            }
        } else {
            ActivityCompat.requestPermissions(launchActivity, PermissionsUtil.CAMERA_LAUNCHER_PERMISSIONS, 4);
        }
    }

    public void deleteFileOnPath(@NonNull final String fileAbsolutePathToDelete) {
        // Runs on AsyncTask's shared background executor, so the caller is not blocked; the
        // outcome is only logged and never reported back.
        AsyncTask.execute(() -> {
            try {
                File file = new File(fileAbsolutePathToDelete);
                boolean fileDeleted = file.delete();
                Log.v(LOG_TAG, "fileDeleted: " + fileDeleted);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Errore: deleteFileOnPath - " + e.getMessage());
            }
        });
    }

    // private methods
    private boolean isNotIntentSafe(@NonNull final Intent intent) {

        final AppCompatActivity launchActivity = activityWeakReference.get();
        if (launchActivity == null) {
            Log.e(LOG_TAG, "Errore in isNotIntentSafe(): launcher activity = null");
            // A collected activity counts as having no camera app, so the launch is skipped.
            return true;
        }

        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can actually reach.
        List<ResolveInfo> activities = launchActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() <= 0;
    }
}
