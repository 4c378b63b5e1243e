/*
 * Picks a concrete BLEConnectionFragment subclass from the machine type found in the device's
 * advertisement, then fills an argument Bundle with wallet and device values under string keys
 * that the chosen fragment reads back in its onCreate. Machine types with no case of their own
 * fall back to BLEConnectionFragmentStandard. Static helpers map the same machine type numbers to
 * drawable resource ids for icons and backgrounds.
 */
package it.garnotix.myapplication.fragment;

import android.os.Bundle;

import it.garnotix.ble.core.device.Device;
import it.garnotix.myapplication.R;
import it.garnotix.self_db.model.Wallet;

/**
 * Holds the device, wallet and balance given at construction; each call to build makes a new
 * fragment and a new Bundle from them.
 */
public class BLEConnectionFragmentBuilder {
    private final Wallet wallet;
    private final Device device;
    private final int balance;

    public BLEConnectionFragmentBuilder(Device device, Wallet wallet, int balance) {
        this.device = device;
        this.wallet = wallet;
        this.balance = balance;
    }

    /**
     * Example: machine type 9 gives BLEConnectionFragmentLayout1Sugar, 15 gives
     * BLEConnectionFragmentLayout5, and 0 or 26 gives BLEConnectionFragmentStandard.
     */
    public BLEConnectionFragment build() {
        Bundle args = new Bundle();

        // Both device and wallet must be non-null, since build dereferences each of them.
        int machineType = device.getAdvertisementParser().getMachineType();
        BLEConnectionFragment f;
        switch (machineType) {
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
                f = new BLEConnectionFragmentLayout1();
                break;

            case 3:
            case 9:
            case 10:
                f = new BLEConnectionFragmentLayout1Sugar();
                break;

            case 4:
            case 5:
                f = new BLEConnectionFragmentLayout2();
                break;

            case 11:
            case 12:
                f = new BLEConnectionFragmentLayout3();
                break;

            case 13:
            case 14:
                f = new BLEConnectionFragmentLayout4();
                break;

            case 15:
                f = new BLEConnectionFragmentLayout5();
                break;

            case 16:
            case 17:
                f = new BLEConnectionFragmentLayout6();
                break;

            case 18:
                f = new BLEConnectionFragmentLayout7();
                break;

            case 19:
            case 20:
                f = new BLEConnectionFragmentLayout8();
                break;

            case 21:
            case 22:
            case 23:
                f = new BLEConnectionFragmentLayout9();
                break;

            case 24:
                f = new BLEConnectionFragmentLayout10();
                break;

            case 25:
                f = new BLEConnectionFragmentLayout10NS();
                break;

            default:
                f = new BLEConnectionFragmentStandard();
                break;
        }

        // These keys must match the receiving fragment exactly; BLEConnectionFragmentLayout1, for
        // example, reads "balance", "decimalPlaces", "currency", "merchantName", "DEVICE_NAME" and
        // "PAIRED_ACCESS_PACKET".
        args.putInt("balance", balance);
        args.putInt("decimalPlaces", wallet.getDecimalPlaces());
        args.putInt("AVAILABLE_PROMOTION_TYPE", device.getAvailablePromotionType());
        args.putLong("merchantId", wallet.getMerchantId());
        args.putString("currency", wallet.getCurrency());
        args.putInt("MAX_CHARGE_WALLET", wallet.getMaxCharge());
        args.putString("merchantName", wallet.getName());
        args.putString("DEVICE_NAME", device.getReadableName());
        args.putString("PAIRED_ACCESS_PACKET", device.getPairedAccessPacket());
        // Arguments are attached before the fragment is returned, so they are already present when
        // its onCreate calls getArguments.
        f.setArguments(args);
        return f;
    }

    /**
     * Types 15 to 18 get ic_arrow_for_cold and every other value, unknown ones included, gets
     * ic_arrow_for_hot; for example, 17 gives the cold arrow and 19 gives the hot one.
     */
    public static int getArrowIconColorByMachineType(int machineType) {
        int icon;
        switch (machineType) {
            case 15:
            case 16:
            case 17:
            case 18: {
                icon = R.drawable.ic_arrow_for_cold;
                break;
            }

            default:
                icon = R.drawable.ic_arrow_for_hot;
        }

        return icon;
    }

    /**
     * Splits machine types the same way as the arrow helper: 15 to 18 give ic_machine_for_cold,
     * and any other value gives ic_machine_for_hot.
     */
    public static int getMachineIconColorByMachineType(int machineType) {
        int icon;
        switch (machineType) {
            case 15:
            case 16:
            case 17:
            case 18: {
                icon = R.drawable.ic_machine_for_cold;
                break;
            }

            default:
                icon = R.drawable.ic_machine_for_hot;
        }

        return icon;
    }
    /**
     * The machine type is ignored; every call returns the same drawable.
     */
    public static int getMachineBackgroundByMachineType(int machineType) {
        return R.drawable.button_shade_background;
    }
}
