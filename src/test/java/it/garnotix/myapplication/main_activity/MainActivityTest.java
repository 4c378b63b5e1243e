/*
 * Opens the connection screen with ConnectionScreens.open(1) and checks what it shows: a
 * BLEConnectionFragmentLayout1, the merchant name, and the credit written with two decimals and
 * the currency symbol. The symbol is the only part of the credit text with a RelativeSizeSpan. The
 * test also checks that the activity is not finishing and that the simulated device is still
 * connected once the screen is up.
 */
package it.garnotix.myapplication.main_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import it.garnotix.ble.core.device.Device;
import it.garnotix.myapplication.ConnectionScreens;
import it.garnotix.myapplication.R;
import it.garnotix.myapplication.fragment.BLEConnectionFragmentLayout1;
import it.garnotix.self_db.model.Wallet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheScreenOfTheMachineWithMerchantAndCredit() {
        ConnectionScreens screen = ConnectionScreens.open(1);

        assertTrue(screen.fragment instanceof BLEConnectionFragmentLayout1);
        assertEquals("Bar Roma", screen.text(R.id.txtMerchant));
        assertEquals("12.50 €", screen.text(R.id.txtCredit));
        // The credit is a Spanned; exactly one RelativeSizeSpan must cover only "€", so the amount
        // keeps its normal size and only the symbol is resized.
        Spanned credit = (Spanned) screen.<android.widget.TextView>view(R.id.txtCredit).getText();
        RelativeSizeSpan[] spans = credit.getSpans(0, credit.length(), RelativeSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals("€", credit.subSequence(credit.getSpanStart(spans[0]), credit.getSpanEnd(spans[0])).toString());
        // Opening the screen must neither finish the activity nor disconnect the device.
        assertFalse(screen.activity.isFinishing());
        assertTrue(screen.device.isConnected());
    }
}
