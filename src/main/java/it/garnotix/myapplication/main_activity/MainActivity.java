/*
 * Hosts one machine connection: onCreate reads the Device and Wallet extras, shows the screen
 * BLEConnectionFragmentBuilder picks for them, and hands each packet from the device to MDBUtil
 * with that screen. Choices on the screen come back through ConnectionFragmentListener and go out
 * as device commands, and every disconnect also finishes the activity. The camera button runs
 * CameraLauncher, whose photo path is kept in this activity's private preferences so that a
 * cancelled capture can delete its file.
 */
package it.garnotix.myapplication.main_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import it.garnotix.ble.core.device.Device;
import it.garnotix.myapplication.R;
import it.garnotix.myapplication.fragment.BLEConnectionFragment;
import it.garnotix.myapplication.fragment.BLEConnectionFragmentBuilder;
import it.garnotix.myapplication.fragment.ConnectionFragmentListener;
import it.garnotix.myapplication.images_utils.CameraLauncher;
import it.garnotix.myapplication.images_utils.CameraLauncherClientActivity;
import it.garnotix.myapplication.util.StartActivityForResultsCode;
import it.garnotix.self_db.model.Wallet;

/**
 * The connection to one machine: opened with the Device, the Wallet and the balance as extras,
 * it shows the screen for the machine type and passes choices and packets between the two.
 */
public class MainActivity extends AppCompatActivity implements ConnectionFragmentListener, CameraLauncherClientActivity {

    /**
     * Extra keys: the Device and the Wallet must be present, while a missing balance reads as 0.
     */
    public static final String EXTRA_DEVICE = "DEVICE";
    public static final String EXTRA_WALLET = "WALLET";
    public static final String EXTRA_BALANCE = "BALANCE";
    public static final String PHOTO_PATH_KEY = "PHOTO_PATH";

    private Device device;
    private BLEConnectionFragment fragment;
    private SharedPreferences preferences;
    private CameraLauncher cameraLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        device = (Device) intent.getSerializableExtra(EXTRA_DEVICE);
        Wallet wallet = (Wallet) intent.getSerializableExtra(EXTRA_WALLET);

        // Only a fresh start builds a screen; after recreation the FragmentManager has already
        // restored it, and replacing it would throw that state away.
        if (savedInstanceState == null) {
            fragment = new BLEConnectionFragmentBuilder(device, wallet, intent.getIntExtra(EXTRA_BALANCE, 0)).build();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            fragment = (BLEConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Set again on every onCreate, after fragment is known; the lambda reads the field for
        // each packet, so it always sees the current screen.
        device.setPacketListener(packet -> MDBUtil.packetHasFlavourSpecificError(packet, fragment));

        preferences = getPreferences(MODE_PRIVATE);
        // The same preferences and key are read back in onActivityResult.
        cameraLauncher = new CameraLauncher(this, preferences, PHOTO_PATH_KEY);
        findViewById(R.id.btnTakePhoto).setOnClickListener(v -> cameraLauncher.safelyLaunchCameraIntent());
    }

    @Override
    public void selectionClicked(int selection, int sugar) {
        device.sendSelection(selection, sugar);
    }

    @Override
    public void selectionAndPreselectionClicked(Integer preselection, int selection) {
        device.sendSelectionAndPreselection(preselection, selection);
    }

    @Override
    public void disconnectClicked() {
        device.disconnect();
        finish();
    }

    @Override
    public void onBackPressed() {
        // With no call to super, back never closes the activity by itself: the key is ignored
        // while the screen reports a lock and otherwise disconnects.
        if (!fragment.backButtonIsLocked())
            disconnectClicked();
    }

    @Override
    public void noCameraAvailable() {
        Toast.makeText(this, R.string.no_camera_available, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4 with its first permission granted retries the launch; a denial does
        // nothing more.
        if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            cameraLauncher.safelyLaunchCameraIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photoPath = preferences.getString(PHOTO_PATH_KEY, null);
        // A cancelled capture leaves behind the file made for the photo, so that file is deleted
        // when the code matches and a path is stored.
        if (requestCode == StartActivityForResultsCode.TAKE_PHOTO_FROM_CAMERA.getCode() && resultCode == RESULT_CANCELED && photoPath != null)
            cameraLauncher.deleteFileOnPath(photoPath);
    }
}
