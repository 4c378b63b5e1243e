/*
 * Interprets hexadecimal response packets from a vending machine and drives a
 * BLEConnectionFragment's user interface from them. packetHasFlavourSpecificError tests the packet
 * against several fixed 20-character patterns, in a fixed order, and either handles it and returns
 * true, or locks the interface and returns false so the caller keeps processing. Only the
 * end-of-dispensing check applies to every fragment. Pagination, pre-selection and denial
 * handling, and the cash helpers, act only on BLEConnectionFragmentRhea.
 */
package it.garnotix.myapplication.main_activity;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import it.garnotix.myapplication.R;
import it.garnotix.myapplication.fragment.BLEConnectionFragment;
import it.garnotix.myapplication.fragment.BLEConnectionFragmentRhea;
import it.garnotix.myapplication.util.ToastManager;

public class MDBUtil {

    private final static String LOG_TAG = "MDBUtil";

    /**
     * Returns true when the packet was fully handled here; false means the caller should continue
     * processing it.
     */
    public static boolean packetHasFlavourSpecificError(@NonNull final String hexadecimalPacket, @NonNull final BLEConnectionFragment bleConnectionFragment) {

        // Checked before the type test, so any fragment kind is reset on this packet.
        if(isEndDispensing(hexadecimalPacket)) {
            bleConnectionFragment.unlockUserInterfaceAndResetAll();
            return true;
        }

        // Processing commands with display
        if(!(bleConnectionFragment instanceof BLEConnectionFragmentRhea))
            return false;

        final BLEConnectionFragmentRhea bleConnectionFragmentRhea = (BLEConnectionFragmentRhea) bleConnectionFragment;

        // Must run before the denial check: a packet such as 00A3 followed by zeros also matches
        // the denial pattern. Here it goes to page 163 % 8 = 3 instead of showing an error.
        if(bleConnectionFragmentRhea.hasPagination() && isPaginationResponse(hexadecimalPacket)) {
            bleConnectionFragmentRhea.switchPage(getPage(hexadecimalPacket));
            return true;
        }

        // A matching packet can only carry 80, 81 or 82 in its second byte, i.e. 128, 129 or 130.
        // For example 0081 plus zeros gives 129 and calls numericPreselectionActivated. When the
        // fragment has no numeric pre-selections, such a packet falls through to the denial check.
        if(bleConnectionFragmentRhea.hasNumericPreSelections() && isPreSelectionResponse(hexadecimalPacket)) {
            switch (getSelectionDeniedReason(hexadecimalPacket)) {
                case 128:
                    bleConnectionFragmentRhea.numericPreselectionDeactivated();
                    return true;
                case 129:
                    bleConnectionFragmentRhea.numericPreselectionActivated();
                    return true;
                case 130:
                    bleConnectionFragmentRhea.numericExclusivePreselectionActivated();
                    return true;
                // else continue
            }
        }

        // Example: 0009 followed by sixteen zeros gives reason 9, which selects the
        // mdb_machine_busy message before the interface is unlocked.
        if(isSelectionDenied(hexadecimalPacket)) {
            ToastManager.showColouredToast(ContextCompat.getColor(bleConnectionFragment.getContext(), bleConnectionFragment.getUnresolvedColor()),
                    bleConnectionFragment.getString(getMessageForErrorCode(getSelectionDeniedReason(hexadecimalPacket))),
                    bleConnectionFragment.getContext(),
                    false);
            Log.e(LOG_TAG, "Transazione master fallita con error code " + getSelectionDeniedReason(hexadecimalPacket));
            bleConnectionFragmentRhea.unlockUserInterfaceAndResetAll();
            return true;
        }

        // Reached only for Rhea fragments and for packets none of the checks above handled; the
        // interface stays locked until a later packet or cash event unlocks it.
        bleConnectionFragmentRhea.lockUserInterface();
        return false;
    }

    /**
     * A no-op for fragments that are not BLEConnectionFragmentRhea.
     */
    public static void cashRechargeDone(@NonNull final BLEConnectionFragment bleConnectionFragment) {
        if(bleConnectionFragment instanceof BLEConnectionFragmentRhea)
            bleConnectionFragment.unlockUserInterfaceAndResetAll();
    }

    public static void cashRefundDone(@NonNull final BLEConnectionFragment bleConnectionFragment) {
        if(bleConnectionFragment instanceof BLEConnectionFragmentRhea)
            bleConnectionFragment.unlockUserInterfaceAndResetAll();
    }

    // RHEA helpers for responses:
    private static boolean isSelectionDenied(@NonNull final String hexadecimalPacket) {
        try {
            // Only the first 20 characters are tested, so longer packets can still match. Packets
            // shorter than 20 characters make substring throw and yield false.
            return hexadecimalPacket.substring(0, 20).matches("00([0-9a-fA-F])([0-9a-fA-F])0000000000000000");
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    private static boolean isPaginationResponse(@NonNull final String hexadecimalPacket) {
        try {
            // The pattern is case-sensitive, so a lowercase a in the third character does not
            // match.
            return hexadecimalPacket.substring(0, 20).matches("00A([1-7])0000000000000000");
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    private static boolean isPreSelectionResponse(@NonNull final String hexadecimalPacket) {
        try {
            return hexadecimalPacket.substring(0, 20).matches("008([0-2])0000000000000000");
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    private static boolean isEndDispensing(@NonNull final String hexadecimalPacket) {
        try {
            // A shorter packet simply fails the prefix test and yields false.
            return hexadecimalPacket.startsWith("00FFFFFFFFFFFFFFFFFF");
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    private static int getSelectionDeniedReason(@NonNull final String hexadecimalPacket) {
        try {
            // Parses the second byte, characters 2 and 3, as hex; for example 0A gives 10. A
            // packet shorter than 4 characters yields -1.
            return Integer.parseInt(hexadecimalPacket.substring(2, 4), 16);
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    private static int getPage(@NonNull final String hexadecimalPacket) {
        // Example: A5 gives 165, and 165 % 8 = 5.
        return getSelectionDeniedReason(hexadecimalPacket) % 8;
    }

    private static int getMessageForErrorCode(int errorCode) {
        switch (errorCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return R.string.mdb_selection_not_available;
            case 0:
                return R.string.mdb_out_of_order;
            case 8:
                return R.string.mdb_wrong_temperature;
            case 9:
                return R.string.mdb_machine_busy;
            case 10:
                return R.string.mdb_insufficient_credit;
            default:
                // Any reason above 10, and -1 from a packet that is too short, falls here.
                return R.string.mdb_machine_temporary_busy;
        }
    }
}
