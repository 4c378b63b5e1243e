/*
 * Test helper that builds the intent MainActivity expects, runs the activity under Robolectric up
 * to the resumed state, and keeps the Device, the controller, the activity and the screen in its
 * container for tests to drive. Views are looked up on the activity, taps go through click, and
 * lastCommand reads what the test Device recorded.
 */
package it.garnotix.myapplication;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import it.garnotix.ble.core.device.Device;
import it.garnotix.myapplication.fragment.BLEConnectionFragment;
import it.garnotix.myapplication.main_activity.MainActivity;
import it.garnotix.self_db.model.Wallet;

/**
 * Opens MainActivity the way the app's scan and wallet screens hand a machine over.
 */
public class ConnectionScreens {

    /**
     * The packet tests send to end a dispense, which unlocks the screen.
     */
    public static final String END_OF_DISPENSING = "00FFFFFFFFFFFFFFFFFF";

    public final Device device;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final BLEConnectionFragment fragment;

    private ConnectionScreens(Device device, ActivityController<MainActivity> controller) {
        this.device = device;
        this.controller = controller;
        this.activity = controller.get();
        this.fragment = (BLEConnectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static ConnectionScreens open(int machineType) {
        // Defaults: promotion type 0, a name with spaces and packet "0A1B", plus a Wallet with 2
        // decimals and "€", so a balance of 1250 shows as "12.50 €".
        return open(new Device(machineType, 0, " Machine 7 ", "0A1B2C3D"), new Wallet(7L, "Bar Roma", "€", 2, 5000), 1250);
    }

    public static ConnectionScreens open(Device device, Wallet wallet, int balance) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_DEVICE, device)
                .putExtra(MainActivity.EXTRA_WALLET, wallet)
                .putExtra(MainActivity.EXTRA_BALANCE, balance);
        // setup runs create, start and resume, so the screen is already in the container when the
        // constructor looks it up.
        return new ConnectionScreens(device, Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    public String text(int id) {
        return this.<android.widget.TextView>view(id).getText().toString();
    }

    /**
     * Taps the views in turn, as a user does: a disabled or hidden view takes no tap.
     */
    public ConnectionScreens click(int... ids) {
        for (int id : ids) {
            View view = view(id);
            // Because these taps are skipped, tests can prove that a locked button sends nothing.
            if (view.isEnabled() && view.isShown())
                view.performClick();
        }
        return this;
    }

    public String lastCommand() {
        // Throws IndexOutOfBoundsException when nothing has been sent yet.
        return device.getReceivedCommands().get(device.getReceivedCommands().size() - 1);
    }

    public static String packet(String head) {
        // Pads the head with 16 zeros, giving the same length as END_OF_DISPENSING.
        return head + "0000000000000000";
    }
}
