/*
 * Checks BLEConnectionFragmentBuilder without an activity. It tests which screen class each
 * machine type gets, which argument keys the builder fills from the Device, the Wallet and the
 * balance, and which icons and background each type uses. Each check builds a fresh fragment
 * through build, so the tests share nothing.
 */
package it.garnotix.myapplication.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.garnotix.ble.core.device.Device;
import it.garnotix.myapplication.R;
import it.garnotix.self_db.model.Wallet;

@RunWith(RobolectricTestRunner.class)
public class BLEConnectionFragmentBuilderTest {

    /**
     * The Device values are machine type, promotion type 2, name and paired packet. The Wallet
     * gives merchant id, name, currency, 2 decimals and a max charge of 5000, as the argument test
     * reads them back.
     */
    private static BLEConnectionFragment build(int machineType) {
        return new BLEConnectionFragmentBuilder(new Device(machineType, 2, "Machine", "0A1B"),
                new Wallet(7L, "Bar Roma", "€", 2, 5000), 1250).build();
    }

    @Test
    public void picksTheFragmentByMachineType() {
        // Each row pairs a machine type with the class expected for it. Types 1 to 25 are spread
        // over the layouts; 0, -1 and 26 fall outside them and get the Standard screen.
        Object[][] expected = {
                {1, BLEConnectionFragmentLayout1.class}, {2, BLEConnectionFragmentLayout1.class},
                {6, BLEConnectionFragmentLayout1.class}, {7, BLEConnectionFragmentLayout1.class},
                {8, BLEConnectionFragmentLayout1.class},
                {3, BLEConnectionFragmentLayout1Sugar.class}, {9, BLEConnectionFragmentLayout1Sugar.class},
                {10, BLEConnectionFragmentLayout1Sugar.class},
                {4, BLEConnectionFragmentLayout2.class}, {5, BLEConnectionFragmentLayout2.class},
                {11, BLEConnectionFragmentLayout3.class}, {12, BLEConnectionFragmentLayout3.class},
                {13, BLEConnectionFragmentLayout4.class}, {14, BLEConnectionFragmentLayout4.class},
                {15, BLEConnectionFragmentLayout5.class},
                {16, BLEConnectionFragmentLayout6.class}, {17, BLEConnectionFragmentLayout6.class},
                {18, BLEConnectionFragmentLayout7.class},
                {19, BLEConnectionFragmentLayout8.class}, {20, BLEConnectionFragmentLayout8.class},
                {21, BLEConnectionFragmentLayout9.class}, {22, BLEConnectionFragmentLayout9.class},
                {23, BLEConnectionFragmentLayout9.class},
                {24, BLEConnectionFragmentLayout10.class},
                {25, BLEConnectionFragmentLayout10NS.class},
                {0, BLEConnectionFragmentStandard.class}, {-1, BLEConnectionFragmentStandard.class},
                {26, BLEConnectionFragmentStandard.class},
        };
        for (Object[] row : expected)
            assertEquals("machine type " + row[0], row[1], build((Integer) row[0]).getClass());
    }

    @Test
    public void packsTheWalletAndDeviceIntoTheArguments() {
        Bundle args = build(1).getArguments();

        assertEquals(1250, args.getInt("balance"));
        assertEquals(2, args.getInt("decimalPlaces"));
        // The promotion type comes from the Device's second value and the max charge from the
        // Wallet's last.
        assertEquals(2, args.getInt("AVAILABLE_PROMOTION_TYPE"));
        assertEquals(7L, args.getLong("merchantId"));
        assertEquals("€", args.getString("currency"));
        assertEquals(5000, args.getInt("MAX_CHARGE_WALLET"));
        assertEquals("Bar Roma", args.getString("merchantName"));
        assertEquals("Machine", args.getString("DEVICE_NAME"));
        // The paired packet travels as a string; the Standard screen parses it in onCreateView.
        assertEquals("0A1B", args.getString("PAIRED_ACCESS_PACKET"));
    }

    @Test
    public void iconsAreColdForTypes15To18AndHotOtherwise() {
        // 14 to 19 adds one type on each side of the cold range 15 to 18, so both edges are
        // checked; the background is the same for every type.
        for (int type = 14; type <= 19; type++) {
            boolean cold = type >= 15 && type <= 18;
            assertEquals(cold ? R.drawable.ic_arrow_for_cold : R.drawable.ic_arrow_for_hot,
                    BLEConnectionFragmentBuilder.getArrowIconColorByMachineType(type));
            assertEquals(cold ? R.drawable.ic_machine_for_cold : R.drawable.ic_machine_for_hot,
                    BLEConnectionFragmentBuilder.getMachineIconColorByMachineType(type));
            assertEquals(R.drawable.button_shade_background,
                    BLEConnectionFragmentBuilder.getMachineBackgroundByMachineType(type));
        }
    }
}
