/*
 * Tests the photo flow behind btnTakePhoto: checking the CAMERA permission, finding a camera app,
 * creating a file in the files dir, storing its path in the activity's preferences under
 * PHOTO_PATH_KEY, and starting ACTION_IMAGE_CAPTURE with a FileProvider content Uri. The open
 * helper grants the permission and registers a camera activity in Robolectric's PackageManager as
 * each test requires. The tests then replay permission and activity results to check that a denial
 * starts nothing, that a grant retries, and that a cancelled capture deletes the file while a
 * successful one keeps it.
 */
package it.garnotix.myapplication.main_activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import it.garnotix.myapplication.ConnectionScreens;
import it.garnotix.myapplication.R;
import it.garnotix.myapplication.util.StartActivityForResultsCode;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCameraTest {

    /**
     * FileProvider keeps each authority's roots for the life of the process, but every test gets
     * its own files dir.
     */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // getDeclaredField throws NoSuchFieldException if FileProvider has no field of this name,
        // which would fail every test during setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static ConnectionScreens open(boolean permission, boolean cameraApp) {
        ConnectionScreens screen = ConnectionScreens.open(1);
        if (permission)
            shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        if (cameraApp) {
            // Without this ResolveInfo no activity matches ACTION_IMAGE_CAPTURE, which drives the
            // no-camera-app path.
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.example.camera";
            camera.activityInfo.name = "CameraActivity";
            shadowOf(screen.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        }
        return screen;
    }

    private static String storedPhotoPath(ConnectionScreens screen) {
        // getPreferences is the activity's own preferences file; the default of null means no
        // photo file was ever prepared, which withoutACameraAppTheUserIsTold relies on.
        return screen.activity.getPreferences(Activity.MODE_PRIVATE).getString(MainActivity.PHOTO_PATH_KEY, null);
    }

    @Test
    public void takePhotoStartsTheCameraOnAFreshFileThroughTheFileProvider() {
        ConnectionScreens screen = open(true, true).click(R.id.btnTakePhoto);

        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(StartActivityForResultsCode.TAKE_PHOTO_FROM_CAMERA.getCode(), started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        File photo = new File(storedPhotoPath(screen));
        // The file already exists before any photo is taken, so it is created before the camera
        // starts, in the app's files dir rather than in shared storage.
        assertTrue(photo.exists());
        assertEquals(screen.activity.getFilesDir(), photo.getParentFile());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("it.garnotix.myapplication.rheamote.provider", output.getAuthority());
        // Both front-camera extras are asserted because the intent sets each of them.
        assertTrue(started.intent.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false));
        assertEquals(1, started.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
    }

    @Test
    public void withoutPermissionItAsksAndRetriesOnceGranted() {
        ConnectionScreens screen = open(false, true).click(R.id.btnTakePhoto);

        ShadowActivity.PermissionsRequest request = shadowOf(screen.activity).getLastRequestedPermission();
        // The results below are replayed with this same request code, so the activity matches them
        // to its own request.
        assertEquals(4, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity; taking it from the
        // queue here means the later getNextStartedActivityForResult calls see only camera
        // intents.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen.activity).getNextStartedActivityForResult().intent.getAction());

        // A denial must start nothing.
        screen.activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());

        // The permission is granted in the shadow as well before the grant is reported, so the
        // activity's permission state and the reported result agree when it retries.
        shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen.activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void withoutACameraAppTheUserIsTold() {
        ConnectionScreens screen = open(true, false).click(R.id.btnTakePhoto);

        assertEquals("No camera app is available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());
        // No path is stored, so the photo file is prepared only once a camera app has been found.
        assertNull(storedPhotoPath(screen));
    }

    @Test
    public void aCancelledPhotoIsDeletedAndATakenOneKept() throws InterruptedException {
        ConnectionScreens screen = open(true, true).click(R.id.btnTakePhoto);
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        File photo = new File(storedPhotoPath(screen));

        shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The fixed wait leaves time for any background deletion to run before the test asserts
        // that the kept photo still exists.
        Thread.sleep(200);
        assertTrue(photo.exists());

        shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Polls up to 500 times at 10 ms, about five seconds, because the file is not expected to
        // be gone by the time receiveResult returns.
        for (int i = 0; i < 500 && photo.exists(); i++)
            Thread.sleep(10);
        assertFalse(photo.exists());
    }
}
