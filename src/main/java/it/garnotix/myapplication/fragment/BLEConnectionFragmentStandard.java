/*
 * Fallback connection screen: onCreate reads wallet and device values from the arguments, and
 * onCreateView inflates merchant, credit and a disconnect button and then checks those values.
 * Every disconnect goes to the host through ConnectionFragmentListener. With no selections or
 * countdown, the reset, countdown and badge hooks do nothing and back is never locked.
 */
package it.garnotix.myapplication.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import it.garnotix.ble.core.access_packet.AccessPacketParserBuilder;
import it.garnotix.myapplication.R;
import it.garnotix.myapplication.util.Util;

/**
 * Default screen for a machine type without a layout of its own: merchant, credit and the
 * disconnect button, with no selections, so nothing ever locks it.
 */
public class BLEConnectionFragmentStandard extends BLEConnectionFragment {

    private static final String LOG_TAG = "BLEFragmentStandard";
    private int balance;
    private int decimalPlaces;
    private String currency, merchantName, pairedAccessPacket;
    private AppCompatTextView txtCredit;
    /**
     * Set in onAttach and cleared in onDetach; the disconnect button reaches the host through it.
     */
    private ConnectionFragmentListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails the attach with a RuntimeException,
        // since disconnects have nowhere else to go.
        if (context instanceof ConnectionFragmentListener)
            this.listener = (ConnectionFragmentListener) context;
        else throw new RuntimeException(context.toString() + " must implement ConnectionFragmentListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present; a missing key reads as 0 or null, and a null currency or
        // merchant is caught in onCreateView.
        Bundle args = getArguments();
        balance = args.getInt("balance");
        decimalPlaces = args.getInt("decimalPlaces");
        currency = args.getString("currency");
        merchantName = args.getString("merchantName");
        pairedAccessPacket = args.getString("PAIRED_ACCESS_PACKET");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ble_connection_standard, container, false);
        txtCredit = view.findViewById(R.id.txtCredit);
        AppCompatTextView txtMerchant = view.findViewById(R.id.txtMerchant);
        view.findViewById(R.id.btnDisconnect).setOnClickListener(v -> listener.disconnectClicked());

        // A missing value or a packet that does not parse disconnects; the tests expect "0A1",
        // "ZZ" and null to fail here. The method does not return afterwards, so merchant and
        // credit are still drawn.
        if (currency == null || merchantName == null || new AccessPacketParserBuilder(pairedAccessPacket).build() == null) {
            Log.e(LOG_TAG, "Controlli a null falliti: currency = " + currency + ", merchantName = " + merchantName
                    + ", pairedAccessPacket = " + pairedAccessPacket);
            listener.disconnectClicked();
        }

        txtMerchant.setText(merchantName);
        // Must come after the findViewById above, because the setter writes to txtCredit.
        setCreditWithFixedDefaultScaleFactor(balance);
        return view;
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void unlockUserInterfaceAndResetAll() {
        // Nothing to unlock
    }

    @Override
    public int getUnresolvedColor() {
        // A resource id; callers resolve it, for example with ContextCompat.getColor.
        return R.color.rheamote_orange;
    }

    @Override
    public boolean backButtonIsLocked() {
        return false;
    }

    @Override
    public void resetRemainingTime() {
        // No countdown on this screen
    }

    @Override
    public void setCreditWithFixedDefaultScaleFactor(int balance) {
        // Keeps the balance and redraws it with the decimals from the arguments: 1250 with 2
        // places and "€" shows "12.50 €", the symbol at half size.
        this.balance = balance;
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, Util.formatToStringAmount(balance, decimalPlaces, currency));
    }

    @Override
    public void updateFreeDrinksBadge(String pairedAccessPacket) {
        // No badge on this screen
    }

    @Override
    public Drawable getUnclickedColorDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_secondary_color, null);
    }

    @Override
    public Drawable getClickedColorDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_primary_color, null);
    }
}
