/*
 * Drives MDBUtil through a live connection screen: ConnectionScreens opens a screen with a
 * simulated device, the device sends status packets, and each test then checks the back-button
 * lock, the selection text, button backgrounds and toasts. Most packets pass through the device's
 * listener, while packetsAreCheckedInOrderAndAnUnknownOneLocks calls packetHasFlavourSpecificError
 * directly to see its return value and which check claims a packet on screens opened with
 * different numbers. Packets come from packet(...) with a four-digit code, from the
 * END_OF_DISPENSING constant, or are written out raw.
 */
package it.garnotix.myapplication.main_activity;

import static it.garnotix.myapplication.ConnectionScreens.END_OF_DISPENSING;
import static it.garnotix.myapplication.ConnectionScreens.packet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.garnotix.myapplication.ConnectionScreens;
import it.garnotix.myapplication.R;

@RunWith(RobolectricTestRunner.class)
public class MDBUtilTest {

    /**
     * The cast assumes the latest toast has a custom view with a ColorDrawable background; with no
     * toast this throws NullPointerException, and with another background type it throws
     * ClassCastException.
     */
    private static int toastColor() {
        return ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor();
    }

    @Test
    public void endOfDispensingUnlocksAndResetsTheScreen() {
        // Pressing btn3 leaves a pending selection with the back button locked, which gives the
        // packet below a state to clear.
        ConnectionScreens screen = ConnectionScreens.open(1).click(R.id.btn3);
        assertTrue(screen.fragment.backButtonIsLocked());

        // A trailing "00" is appended to the constant, and the assertions show that the longer
        // packet is still handled as end of dispensing.
        screen.device.sendPacket(END_OF_DISPENSING + "00");
        assertFalse(screen.fragment.backButtonIsLocked());
        assertTrue(screen.view(R.id.btn3).isEnabled());
        // "--" is the selection text once the selection has been reset.
        assertEquals("--", screen.text(R.id.new_fragment_ble_connection_selection));
        assertEquals("Select your drink", screen.text(R.id.fragment_ble_connection_bottom_hint));
    }

    @Test
    public void numericPreselectionsAreActivatedExclusiveOrDeactivated() {
        ConnectionScreens screen = ConnectionScreens.open(1).click(R.id.btn3);
        // Code 0081 after btn3 turns that digit into a preselection: an orange toast appears, the
        // screen unlocks, the text becomes "3+" and btn3 takes the primary background.
        screen.device.sendPacket(packet("0081"));
        assertEquals("Choose your drink now", ShadowToast.getTextOfLatestToast());
        assertEquals(ContextCompat.getColor(screen.activity, R.color.rheamote_orange), toastColor());
        assertFalse(screen.fragment.backButtonIsLocked());
        assertEquals("3+", screen.text(R.id.new_fragment_ble_connection_selection));
        assertEquals(R.drawable.background_primary_color, shadowOf(screen.view(R.id.btn3).getBackground()).getCreatedFromResId());

        // With "3+" pending, the next digit completes the pair as "3+5".
        screen.click(R.id.btn5);
        assertEquals("3+5", screen.text(R.id.new_fragment_ble_connection_selection));
        // Trace: "3+5", another 0081, then btn7 and 0080 leave the text at "3+5+", and btn7 keeps
        // the secondary background rather than being highlighted as a preselection.
        screen.device.sendPacket(packet("0081"));
        screen.click(R.id.btn7);
        screen.device.sendPacket(packet("0080"));
        assertEquals("3+5+", screen.text(R.id.new_fragment_ble_connection_selection));
        assertEquals(R.drawable.background_secondary_color, shadowOf(screen.view(R.id.btn7).getBackground()).getCreatedFromResId());

        screen.click(R.id.btn2);
        // Code 0082 restarts the text at "2+" and returns btn3 to the secondary background, so
        // earlier preselections are dropped.
        screen.device.sendPacket(packet("0082"));
        assertEquals("2+", screen.text(R.id.new_fragment_ble_connection_selection));
        assertEquals(R.drawable.background_secondary_color, shadowOf(screen.view(R.id.btn3).getBackground()).getCreatedFromResId());
        screen.click(R.id.btn4);
        assertEquals("2+4", screen.text(R.id.new_fragment_ble_connection_selection));
    }

    @Test
    public void deniedSelectionShowsTheMessageForItsCodeAndUnlocks() {
        ConnectionScreens screen = ConnectionScreens.open(1);
        // Each row pairs a denial code with its expected message. "0a" and "0B" test both hex
        // letter cases; 01 and 07 share one message, and so do 0B and A3.
        Object[][] codes = {
                {"00", R.string.mdb_out_of_order}, {"01", R.string.mdb_selection_not_available},
                {"07", R.string.mdb_selection_not_available}, {"08", R.string.mdb_wrong_temperature},
                {"09", R.string.mdb_machine_busy}, {"0a", R.string.mdb_insufficient_credit},
                {"0B", R.string.mdb_machine_temporary_busy}, {"A3", R.string.mdb_machine_temporary_busy},
        };
        for (Object[] code : codes) {
            // btn3 is pressed again each round because the previous denial unlocked the screen, so
            // every code starts from a locked selection.
            screen.click(R.id.btn3);
            screen.device.sendPacket(packet("00" + code[0]));
            // The message names the code, so a failure shows which row broke.
            assertEquals("code " + code[0], screen.activity.getString((Integer) code[1]), ShadowToast.getTextOfLatestToast());
            assertEquals(ContextCompat.getColor(screen.activity, R.color.rheamote_orange), toastColor());
            assertFalse(screen.fragment.backButtonIsLocked());
        }
    }

    @Test
    public void packetsAreCheckedInOrderAndAnUnknownOneLocks() {
        ConnectionScreens paged = ConnectionScreens.open(4);
        // On the screen opened with 4, "00A5" is taken as a page change: the call returns true,
        // the page number shows "5", and no toast appears.
        assertTrue(MDBUtil.packetHasFlavourSpecificError(packet("00A5"), paged.fragment));
        assertEquals("5", paged.text(R.id.pageNumber));
        assertNull(ShadowToast.getLatestToast());

        ConnectionScreens lettered = ConnectionScreens.open(16);
        // On the screen opened with 16, the same 0081 that gives an orange preselection toast
        // elsewhere returns true with the busy message in blue, so what a code means depends on
        // the screen.
        assertTrue(MDBUtil.packetHasFlavourSpecificError(packet("0081"), lettered.fragment));
        assertEquals(lettered.activity.getString(R.string.mdb_machine_temporary_busy), ShadowToast.getTextOfLatestToast());
        assertEquals(ContextCompat.getColor(lettered.activity, R.color.rheamote_blue), toastColor());

        ConnectionScreens screen = ConnectionScreens.open(1);
        // The cases are a wrong first byte, packet("0100"), an over-long packet and an odd-length
        // one; each must return false and lock the screen, with btn1 disabled.
        for (String unknown : new String[]{"0123", packet("0100"), "00A1000000000000000F", "00FFFF"}) {
            // End of dispensing is sent first in each round so the screen starts unlocked, and any
            // lock seen afterwards comes from the unknown packet.
            screen.device.sendPacket(END_OF_DISPENSING);
            assertFalse(unknown, MDBUtil.packetHasFlavourSpecificError(unknown, screen.fragment));
            assertTrue(unknown, screen.fragment.backButtonIsLocked());
            assertFalse(unknown, screen.view(R.id.btn1).isEnabled());
        }

        ConnectionScreens standard = ConnectionScreens.open(0);
        assertTrue(MDBUtil.packetHasFlavourSpecificError(END_OF_DISPENSING, standard.fragment));
        assertFalse(MDBUtil.packetHasFlavourSpecificError(packet("0009"), standard.fragment));
        // The toast count covers the whole test, so 1 is the busy toast from the screen opened
        // with 16; neither call on the screen opened with 0 showed one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void cashRechargeAndRefundUnlockTheScreen() {
        ConnectionScreens screen = ConnectionScreens.open(1).click(R.id.btn3);
        // cashRechargeDone unlocks the back button; cashRefundDone also resets the selection to
        // "--".
        MDBUtil.cashRechargeDone(screen.fragment);
        assertFalse(screen.fragment.backButtonIsLocked());

        screen.click(R.id.btn3);
        MDBUtil.cashRefundDone(screen.fragment);
        assertFalse(screen.fragment.backButtonIsLocked());
        assertEquals("--", screen.text(R.id.new_fragment_ble_connection_selection));

        // No assertion follows: this passes only if the call does not throw on a screen opened
        // with 0.
        MDBUtil.cashRechargeDone(ConnectionScreens.open(0).fragment);
    }
}
