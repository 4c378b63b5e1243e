/*
 * Shows a selection screen with twelve numbered buttons for one connected machine. It shows the
 * merchant name and the formatted credit, and updates a selection label plus two hint texts as a
 * drink is chosen. Start-up values come from the argument Bundle filled by
 * BLEConnectionFragmentBuilder: onCreate copies them into fields, and onCreateView binds the
 * views, registers the buttons and sets the first display. A button tap goes through
 * SelectionButtonClickListener, which records, locks, highlights and displays the selection before
 * passing it to the fragment listener. Pre-selection callbacks from the parent class reset the
 * selection label through setSelectionText(null).
 */
package it.garnotix.myapplication.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import it.garnotix.ble.core.access_packet.AccessPacketParser;
import it.garnotix.ble.core.access_packet.AccessPacketParserBuilder;
import it.garnotix.myapplication.R;
import it.garnotix.myapplication.util.ToastManager;
import it.garnotix.myapplication.util.Util;

public class BLEConnectionFragmentLayout1 extends BLEConnectionFragmentRhea {

    private static final String LOG_TAG = "TouchLessBLEFragment1";
    /**
     * Holds the latest credit in minor units; initialised from the arguments and replaced by
     * setCreditWithFixedDefaultScaleFactor.
     */
    private int balance;
    /**
     * Used with currency in every call to Util.formatToStringAmount, so both must be set before
     * any credit is displayed.
     */
    private int decimalPlaces;
    private String currency, merchantName, deviceName, pairedAccessPacket;
    private AppCompatTextView txtCredit, txtMerchant, txtBottomHint, txtSelectionHint, selectionTextView;

    /**
     * getArguments must return a Bundle, as it does when the fragment comes from
     * BLEConnectionFragmentBuilder. Missing string keys leave the fields null, and onCreateView
     * checks for that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        balance = b.getInt("balance");
        decimalPlaces = b.getInt("decimalPlaces");
        currency = b.getString("currency");
        merchantName = b.getString("merchantName");
        deviceName = b.getString("DEVICE_NAME");
        pairedAccessPacket = b.getString("PAIRED_ACCESS_PACKET");
    }

    /**
     * All text views are looked up first, because unlockUserInterfaceAndResetAll and the credit
     * setup write to them later in this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fv = inflater.inflate(R.layout.fragment_ble_connection_layout_1, container, false);
        txtCredit = fv.findViewById(R.id.txtCredit);
        txtMerchant = fv.findViewById(R.id.txtMerchant);
        txtSelectionHint = fv.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        txtBottomHint = fv.findViewById(R.id.fragment_ble_connection_bottom_hint);
        selectionTextView = fv.findViewById(R.id.new_fragment_ble_connection_selection);

        Button disconnectButton = fv.findViewById(R.id.btnDisconnect);
        addDisconnectButton(disconnectButton);

        addSelectionButton(null, new SelectionButtonClickListener());

        // Buttons btn1 to btn12 each get their own listener instance. The selection number comes
        // from getSelectionFromButton in the parent, not from the order of these calls.
        Button selectionButton = fv.findViewById(R.id.btn1);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn2);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn3);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn4);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn5);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn6);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn7);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn8);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn9);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn10);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn11);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        selectionButton = fv.findViewById(R.id.btn12);
        addSelectionButton(selectionButton, new SelectionButtonClickListener());
        // A null parser counts as a failed start-up in the check below, together with a null
        // currency or merchant name.
        AccessPacketParser parser = new AccessPacketParserBuilder(pairedAccessPacket).build();

        // A null device name is replaced by the fixed text "No Name"; a non-null name only has its
        // surrounding whitespace trimmed.
        if(deviceName != null)
            deviceName = deviceName.trim();
        else
            deviceName = "No Name";
        // On failure the missing values are logged, and the fragment listener is asked to
        // disconnect.
        if (currency == null || merchantName == null || parser == null) {
            Log.e(LOG_TAG, "Controlli a null falliti: currency = " + currency + ", " + "merchantName = " + merchantName
                    + ", pairedAccessPacket = " + pairedAccessPacket);
            getFragmentListener().disconnectClicked();
        }

        // Resets the hints and sets the selection label to "--" before the merchant and credit
        // texts are filled in.
        unlockUserInterfaceAndResetAll();

        initCreditTextWithDefaultScaleFactor(balance, merchantName);

        updateFreeDrinksBadge(pairedAccessPacket);

        return fv;
    }

    @Override
    public void lockUserInterface() {
        super.lockUserInterface();
    }

    @Override
    public void unlockUserInterfaceAndResetButtonsColor() {
        super.unlockUserInterfaceAndResetButtonsColor();
    }

    /**
     * The hint texts and colour set here are the same ones setSelectionText(null) applies, so the
     * idle look is identical on both paths.
     */
    @Override
    public void unlockUserInterfaceAndResetAll() {

        txtSelectionHint.setText(R.string.hot_drinks_selections);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
        txtBottomHint.setText(R.string.select_your_drink);

        selectionTextView.setText("--");

        super.unlockUserInterfaceAndResetAll();
    }

    @Override
    public void switchPage(int page) {
    }

    /**
     * Numeric pre-selections are supported and pagination is not, so switchPage has nothing to
     * change.
     */
    @Override
    public boolean hasNumericPreSelections() {
        return true;
    }

    @Override
    public boolean hasPagination() {
        return false;
    }

    /**
     * Updates the stored balance first and then reformats it with the stored decimalPlaces and
     * currency. The merchant text is left unchanged.
     */
    @Override
    public void setCreditWithFixedDefaultScaleFactor(int balance) {
        this.balance = balance;
        String stringAmount = Util.formatToStringAmount(balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, stringAmount);
    }

    /**
     * Returns a colour resource id, not a colour value; the pre-selection methods below resolve it
     * with ContextCompat.getColor before showing the toast.
     */
    @Override
    public int getUnresolvedColor() {
        return R.color.rheamote_orange;
    }

    /**
     * Each pre-selection callback ends by restoring the idle selection label and hints through
     * setSelectionText(null).
     */
    @Override
    public void numericPreselectionDeactivated() {
        super.numericPreselectionDeactivated();

        setSelectionText(null);
    }

    /**
     * Shows a toast in the colour from getUnresolvedColor asking the user to choose a drink now.
     */
    @Override
    public void numericPreselectionActivated() {
        super.numericPreselectionActivated();

        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);

        setSelectionText(null);
    }

    @Override
    public void numericExclusivePreselectionActivated() {
        super.numericExclusivePreselectionActivated();

        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);

        setSelectionText(null);
    }

    @Override
    public void updateFreeDrinksBadge(String pairedAccessPacket) {

    }

    /**
     * Drawable for the unclicked state, read from resources with no theme.
     */
    @Override
    public Drawable getUnclickedColorDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_secondary_color, null);
    }

    @Override
    public Drawable getClickedColorDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_primary_color, null);
    }

    /**
     * Example: a tap that resolves to selection 3 records 3, locks the UI, highlights button 3,
     * shows the selected texts, then calls selectionClicked(3, 0).
     */
    private class SelectionButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int selection = getSelectionFromButton((Button) v);
            // Selections below 1 end the tap with no further action, so no state changes and no
            // listener call happen.
            if (selection < 1)
                return;
            annotateSelection(selection);

            lockUserInterface();

            lightSelectionButton(selection);

            setSelectionText(selection);

            getFragmentListener().selectionClicked(selection, 0);
        }
    }

    /**
     * A non-null selection shows the selected hint in the primary colour and the dispensing text;
     * null restores the selection hints and bottom text used by unlockUserInterfaceAndResetAll.
     */
    private void setSelectionText(Integer s) {
        selectionTextView.setText(getSelectionNumberText(s));
        if (s != null) {
            txtSelectionHint.setText(R.string.hot_drink_selected);
            txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
            txtBottomHint.setText(R.string.drink_dispensing);
        } else {
            txtSelectionHint.setText(R.string.hot_drinks_selections);
            txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
            txtBottomHint.setText(R.string.select_your_drink);
        }
    }

    /**
     * Unlike setCreditWithFixedDefaultScaleFactor, this also sets the merchant text and does not
     * update the balance field.
     */
    private void initCreditTextWithDefaultScaleFactor(int balance, String merchantName) {
        txtMerchant.setText(merchantName);
        String stringAmount = Util.formatToStringAmount(balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, stringAmount);
    }
}
