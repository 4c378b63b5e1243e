/*
 * Drives each kind of connection screen through MainActivity under Robolectric with the
 * ConnectionScreens helper. Each test checks what reaches the test Device: the commands sent, the
 * connection state and whether the activity finishes. The tests cover the data checks, selections
 * and hints, sugar levels, pages, preselection, keypads, the disconnect delay, the countdown, the
 * back key and credit redraws. A choice locks the screen until the end-of-dispensing packet frees
 * it, so several tests send that packet before the next choice.
 */
package it.garnotix.myapplication.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import it.garnotix.ble.core.device.Device;
import it.garnotix.myapplication.ConnectionScreens;
import it.garnotix.myapplication.R;
import it.garnotix.self_db.model.Wallet;

@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenJobsTest {

    /**
     * One machine type for each screen class, following the mapping
     * BLEConnectionFragmentBuilderTest checks, with 0 for the Standard screen.
     */
    private static final int[] ONE_TYPE_A_SCREEN = {1, 3, 4, 11, 13, 15, 16, 18, 19, 21, 24, 25, 0};

    @Test
    public void everyScreenShowsMerchantAndCreditAndDisconnectsOnMissingData() {
        for (int type : ONE_TYPE_A_SCREEN) {
            ConnectionScreens screen = ConnectionScreens.open(type);
            assertEquals("type " + type, "Bar Roma", screen.text(R.id.txtMerchant));
            // The default balance of 1250 with 2 decimals and "€" gives "12.50 €".
            assertEquals("type " + type, "12.50 €", screen.text(R.id.txtCredit));
            assertFalse("type " + type, screen.activity.isFinishing());

            // A packet that does not parse drops the connection, yet the credit is still expected
            // to be drawn.
            for (String badPacket : new String[]{"0A1", "ZZ", null}) {
                screen = ConnectionScreens.open(new Device(type, 0, "M", badPacket), new Wallet(7L, "Bar Roma", "€", 2, 0), 1250);
                assertFalse("type " + type + " packet " + badPacket, screen.device.isConnected());
                assertEquals("12.50 €", screen.text(R.id.txtCredit));
            }
            // A missing merchant name or a missing currency also ends the connection and finishes
            // the activity.
            for (Wallet wallet : new Wallet[]{new Wallet(7L, null, "€", 2, 0), new Wallet(7L, "Bar Roma", null, 2, 0)}) {
                screen = ConnectionScreens.open(new Device(type, 0, "M", "0A1B"), wallet, 1250);
                assertTrue("type " + type, screen.activity.isFinishing());
                assertFalse("type " + type, screen.device.isConnected());
            }
            // screen is now the last one opened, whose currency is null, so the amount has no
            // symbol: "12.50".
            assertEquals("type " + type, "12.50", screen.text(R.id.txtCredit));
        }
    }

    @Test
    public void choosingADrinkLightsItLocksTheScreenAndSendsIt() {
        // Type 1 is Layout1, and tapping drink 3 sends it at once with sugar 0.
        ConnectionScreens screen = ConnectionScreens.open(1).click(R.id.btn3);

        assertEquals("selection=3 sugar=0", screen.lastCommand());
        assertEquals("3", screen.text(R.id.new_fragment_ble_connection_selection));
        assertEquals("Hot drink selected", screen.text(R.id.new_fragment_ble_connection_selection_hint));
        assertEquals("Dispensing your drink…", screen.text(R.id.fragment_ble_connection_bottom_hint));
        // The chosen button takes the clicked drawable and the others the unclicked one.
        assertEquals(R.drawable.background_primary_color, shadowOf(screen.view(R.id.btn3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.background_secondary_color, shadowOf(screen.view(R.id.btn4).getBackground()).getCreatedFromResId());
        assertFalse(screen.view(R.id.btn4).isEnabled());
        assertTrue(screen.fragment.backButtonIsLocked());

        // btn4 is disabled while the screen is locked, so click skips it and only one command has
        // been sent.
        screen.click(R.id.btn4);
        assertEquals(1, screen.device.getReceivedCommands().size());
    }

    @Test
    public void everyScreenSendsItsSelectionWithItsHints() {
        // Each row holds a machine type, the hint expected after tapping drink 2, and the command
        // sent. Screens with sugar send level 0 encoded as 1, and type 16 sends no preselection.
        Object[][] screens = {
                {3, "Hot drink selected", "selection=2 sugar=1"}, {4, "Hot drink selected", "selection=2 sugar=0"},
                {11, "Hot drink selected", "selection=2 sugar=0"}, {13, "Hot drink selected", "selection=2 sugar=0"},
                {15, "Cold drink selected", "selection=2 sugar=0"}, {16, "Drink selected", "preselection=null selection=2"},
                {18, "Water selected", "selection=2 sugar=0"}, {19, "Hot drink selected", "selection=2 sugar=1"},
                {21, "Hot drink selected", "selection=2 sugar=1"},
        };
        for (Object[] row : screens) {
            ConnectionScreens screen = ConnectionScreens.open((Integer) row[0]).click(R.id.btn2);
            assertEquals("type " + row[0], row[2], screen.lastCommand());
            assertEquals("type " + row[0], row[1], screen.text(R.id.new_fragment_ble_connection_selection_hint));
            assertTrue("type " + row[0], screen.fragment.backButtonIsLocked());
        }
    }

    @Test
    public void sugarMovesBetween0And5PaintsTheTicksAndGoesOutEncoded() {
        ConnectionScreens screen = ConnectionScreens.open(3);
        int orange = ContextCompat.getColor(screen.activity, R.color.rheamote_orange);
        int[] ticks = {R.id.sugar_tick_1, R.id.sugar_tick_2, R.id.sugar_tick_3, R.id.sugar_tick_4, R.id.sugar_tick_5};

        // Three plus taps and one minus leave level 2: the first two ticks turn orange and the
        // rest keep the border.
        screen.click(R.id.btnPlus, R.id.btnPlus, R.id.btnPlus, R.id.btnMinus);
        for (int i = 0; i < 5; i++) {
            View tick = screen.view(ticks[i]);
            if (i < 2) assertEquals(orange, ((ColorDrawable) tick.getBackground()).getColor());
            else assertEquals(R.drawable.background_border, shadowOf(tick.getBackground()).getCreatedFromResId());
        }
        // Level 2 goes out encoded as sugar 3.
        screen.click(R.id.btn5);
        assertEquals("selection=5 sugar=3", screen.lastCommand());
        // While locked, the plus button takes no tap, so the third tick stays bordered.
        screen.click(R.id.btnPlus);
        assertEquals(R.drawable.background_border, shadowOf(screen.view(ticks[2]).getBackground()).getCreatedFromResId());
        // Ending the dispense unlocks the screen and sets sugar back to level 0; the loop below
        // relies on this, since each pass starts from zero.
        screen.device.sendPacket(ConnectionScreens.END_OF_DISPENSING);

        // Encoded sugar for 0 to 6 plus taps: levels 0 to 3 add one, level 4 jumps to 6, level 5
        // gives 7, and a sixth tap stays at level 5, so it also gives 7.
        int[] encoded = {1, 2, 3, 4, 6, 7, 7};
        for (int level = 0; level <= 6; level++) {
            for (int i = 0; i < level; i++) screen.click(R.id.btnPlus);
            screen.click(R.id.btn1);
            assertEquals("level " + level, "selection=1 sugar=" + encoded[level], screen.lastCommand());
            screen.device.sendPacket(ConnectionScreens.END_OF_DISPENSING);
        }
        // Minus at level 0 stays at 0, which is sent as 1.
        screen.click(R.id.btnMinus, R.id.btn1);
        assertEquals("selection=1 sugar=1", screen.lastCommand());
    }

    @Test
    public void pageArrowsAskForPagesAndThePaginationPacketSwitchesThem() {
        // Type 4 is Layout2. The right arrow asks for the next page by sending selection 0xFFF1
        // and locks the screen until the machine answers.
        ConnectionScreens screen = ConnectionScreens.open(4).click(R.id.btnRight);
        assertEquals("selection=" + 0xFFF1 + " sugar=0", screen.lastCommand());
        assertTrue(screen.fragment.backButtonIsLocked());

        // The test expects this pagination packet to show page 3, make the left arrow visible and
        // release the lock.
        screen.device.sendPacket(ConnectionScreens.packet("00A3"));
        assertEquals("3", screen.text(R.id.pageNumber));
        assertEquals(View.VISIBLE, screen.view(R.id.btnLeft).getVisibility());
        assertFalse(screen.fragment.backButtonIsLocked());

        screen.click(R.id.btnLeft);
        // The left arrow sends 0xFFF2; on page 1 the left arrow is INVISIBLE, so it keeps its
        // space in the layout.
        assertEquals("selection=" + 0xFFF2 + " sugar=0", screen.lastCommand());
        screen.device.sendPacket(ConnectionScreens.packet("00A1"));
        assertEquals("1", screen.text(R.id.pageNumber));
        assertEquals(View.INVISIBLE, screen.view(R.id.btnLeft).getVisibility());
    }

    @Test
    public void preselectionAOrBTogglesAndGoesOutWithTheSelection() {
        // Type 16 is Layout6. Tapping A shows a toast asking for the water and marks A as the
        // preselection.
        ConnectionScreens screen = ConnectionScreens.open(16).click(R.id.btnA);
        assertEquals("Choose your water now", ShadowToast.getTextOfLatestToast());
        assertEquals("A", screen.text(R.id.new_fragment_ble_connection_selection));
        assertEquals("Preselection", screen.text(R.id.new_fragment_ble_connection_selection_hint));

        // A second tap on A clears it, back to "--".
        screen.click(R.id.btnA);
        assertEquals("--", screen.text(R.id.new_fragment_ble_connection_selection));

        // A then B switches to B. Tapping B again, then A, then drink 3 leaves A chosen, so the
        // command carries preselection 1 with the drink, shown as "A+3".
        screen.click(R.id.btnA, R.id.btnB);
        assertEquals("B", screen.text(R.id.new_fragment_ble_connection_selection));
        screen.click(R.id.btnB, R.id.btnA, R.id.btn3);
        assertEquals("preselection=1 selection=3", screen.lastCommand());
        assertEquals("A+3", screen.text(R.id.new_fragment_ble_connection_selection));

        screen.device.sendPacket(ConnectionScreens.END_OF_DISPENSING);
        // After the dispense the preselection is cleared, so a drink alone goes out with
        // preselection null.
        screen.click(R.id.btn4);
        assertEquals("preselection=null selection=4", screen.lastCommand());
    }

    @Test
    public void keypadBuildsTheNumberAndTheSugarPanelSendsIt() {
        // Type 24 is Layout10: digits build a number of at most two digits, and a third digit is
        // ignored.
        ConnectionScreens screen = ConnectionScreens.open(24).click(R.id.btn4, R.id.btn7);
        assertEquals("47", screen.text(R.id.new_fragment_ble_connection_selection));
        screen.click(R.id.btn9);
        assertEquals("47", screen.text(R.id.new_fragment_ble_connection_selection));
        // Back removes the last digit and shows a dash in its place.
        screen.click(R.id.btnBack);
        assertEquals("-4", screen.text(R.id.new_fragment_ble_connection_selection));
        // OK hides the keypad and opens the sugar panel. Two plus taps and the panel's OK then
        // send 42 with level 2 encoded as 3.
        screen.click(R.id.btn2, R.id.btnOk);
        assertEquals(View.VISIBLE, screen.view(R.id.sugar_interface).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.fragment_connection_table).getVisibility());

        screen.click(R.id.btnPlus, R.id.btnPlus, R.id.btn_sugar_ok);
        assertEquals("selection=42 sugar=3", screen.lastCommand());
        assertTrue(screen.fragment.backButtonIsLocked());

        screen.device.sendPacket(ConnectionScreens.END_OF_DISPENSING);
        // Choosing no sugar cancels: nothing is sent, the number clears and the keypad returns.
        screen.click(R.id.btn5, R.id.btnOk, R.id.btn_sugar_no);
        assertEquals("--", screen.text(R.id.new_fragment_ble_connection_selection));
        assertEquals(View.VISIBLE, screen.view(R.id.fragment_connection_table).getVisibility());
        // Typing a digit and erasing it leaves nothing to confirm, so OK keeps the keypad.
        screen.click(R.id.btn5, R.id.btnBack, R.id.btnOk);
        assertEquals(View.VISIBLE, screen.view(R.id.fragment_connection_table).getVisibility());
        // A single 0 is accepted and goes out with sugar level 0 encoded as 1; only two commands
        // were sent in the whole test.
        screen.click(R.id.btn0, R.id.btnOk, R.id.btn_sugar_ok);
        assertEquals("selection=0 sugar=1", screen.lastCommand());
        assertEquals(2, screen.device.getReceivedCommands().size());
    }

    @Test
    public void keypadWithoutSugarSendsTwoDigitsAtOnce() {
        // Type 25 is Layout10NS: OK needs two digits, so a single 4 sends nothing, and no sugar
        // panel ever appears.
        ConnectionScreens screen = ConnectionScreens.open(25).click(R.id.btn4, R.id.btnOk);
        assertTrue(screen.device.getReceivedCommands().isEmpty());
        assertEquals(View.INVISIBLE, screen.view(R.id.sugar_interface).getVisibility());

        screen.click(R.id.btn7, R.id.btnBack, R.id.btnOk);
        assertTrue(screen.device.getReceivedCommands().isEmpty());
        screen.click(R.id.btn7, R.id.btnOk);
        // The two digits go out packed as the first times 256 plus the second: 4 and 7 give 1031.
        assertEquals("selection=" + (4 * 256 + 7) + " sugar=0", screen.lastCommand());
        assertEquals("47", screen.text(R.id.new_fragment_ble_connection_selection));
        assertTrue(screen.fragment.backButtonIsLocked());
    }

    @Test
    public void disconnectIsEnabledAfter5SecondsAndAsksToDisconnect() {
        ConnectionScreens screen = ConnectionScreens.open(1);
        Button disconnect = screen.view(R.id.btnDisconnect);
        // The Layout1 disconnect button starts disabled and is enabled after 5 seconds of
        // main-looper time, painted orange.
        assertFalse(disconnect.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(disconnect.isEnabled());
        assertEquals(ContextCompat.getColor(screen.activity, R.color.rheamote_orange), ((ColorDrawable) disconnect.getBackground()).getColor());

        // Tapping it locks the screen, drops the connection and finishes the activity.
        screen.click(R.id.btnDisconnect);
        assertTrue(screen.fragment.backButtonIsLocked());
        assertFalse(screen.device.isConnected());
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void countdownAsksToDisconnectWhenItRunsOut() {
        ConnectionScreens screen = ConnectionScreens.open(1);
        // The countdown length in seconds is read from a resource; one second short keeps the
        // connection, and the last second ends it.
        int ticks = screen.activity.getResources().getInteger(R.integer.ble_connection_time_default);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ticks - 1));
        assertTrue(screen.device.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.device.isConnected());
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void afterTheCameraRoundTripADrinkAndTheCountdownStillReachTheMachine() {
        ConnectionScreens screen = ConnectionScreens.open(9);
        // Simulates leaving for the camera app and coming back; the screen must still send drinks
        // and run its countdown afterwards.
        screen.controller.pause().stop().restart().start().resume();
        int ticks = screen.activity.getResources().getInteger(R.integer.ble_connection_time_default);

        // Type 9 is Layout1Sugar, and one plus tap gives level 1, encoded as 2.
        screen.click(R.id.btnPlus, R.id.btn5);
        assertEquals("selection=5 sugar=2", screen.lastCommand());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ticks));
        assertFalse(screen.device.isConnected());
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void backKeyDoesNothingWhileLockedAndDisconnectsOtherwise() {
        // Choosing drink 1 locks the screen, so the back key is ignored.
        ConnectionScreens screen = ConnectionScreens.open(1).click(R.id.btn1);
        screen.activity.onBackPressed();
        assertTrue(screen.device.isConnected());
        assertFalse(screen.activity.isFinishing());

        // Once the dispense ends, back disconnects and finishes the activity.
        screen.device.sendPacket(ConnectionScreens.END_OF_DISPENSING);
        screen.activity.onBackPressed();
        assertFalse(screen.device.isConnected());
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void newCreditIsRedrawnWithTheWalletsDecimalsAndCurrency() {
        // With 3 decimals and "$", a balance of 1250 shows as "1.250 $".
        ConnectionScreens screen = ConnectionScreens.open(new Device(1, 0, "M", "0A1B"), new Wallet(7L, "Bar Roma", "$", 3, 0), 1250);
        assertEquals("1.250 $", screen.text(R.id.txtCredit));

        // A redraw keeps those decimals and that currency and adds grouping: 1234567 shows as
        // "1,234.567 $".
        screen.fragment.setCreditWithFixedDefaultScaleFactor(1234567);
        assertEquals("1,234.567 $", screen.text(R.id.txtCredit));
    }
}
