/*
 * Shows a water-preselection screen for a BLE session. onCreate copies the balance, currency,
 * merchant and paired access packet from the fragment arguments. onCreateView then inflates layout
 * 7, wires a disconnect button and four selection buttons, checks the required values, and draws
 * the idle labels and the credit. The numeric-preselection callbacks reset the labels and show a
 * coloured toast. A tap on a selection button records the number, locks the interface, highlights
 * the button, shows the number and reports it to the fragment listener with 0 as the second value.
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

/**
 * Screen of the app
 * <p>
 * This version of the touch the code BLE fragment features the water preselection.
 */
public class BLEConnectionFragmentLayout7 extends BLEConnectionFragmentRhea {
    private static final String LOG_TAG = "TouchLessBLEFragment7";

    /**
     * Copied from the arguments in onCreate, so onCreate must run before onCreateView reads them.
     * The balance is later replaced by setCreditWithFixedDefaultScaleFactor.
     */
    private String currency;
    private int balance;
    private int decimalPlaces;
    private String merchantName;
    private String deviceName;
    private String pairedAccessPacket;

    /**
     * Filled in onCreateView. Every method that writes text relies on these references, so none of
     * them may run before the view exists.
     */
    private AppCompatTextView txtMerchant;
    private AppCompatTextView txtCredit;
    private AppCompatTextView txtSelectionHint;
    private AppCompatTextView txtBottomHint;
    private AppCompatTextView selectionTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle is dereferenced directly, so the fragment must be created with one.
        // A missing int key reads as 0 and a missing string key as null.
        Bundle args = getArguments();
        balance = args.getInt("balance");
        decimalPlaces = args.getInt("decimalPlaces");
        currency = args.getString("currency");
        merchantName = args.getString("merchantName");
        deviceName=args.getString("DEVICE_NAME");
        pairedAccessPacket = args.getString("PAIRED_ACCESS_PACKET");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ble_connection_layout_7, container, false);

        txtCredit = v.findViewById(R.id.txtCredit);
        txtMerchant = v.findViewById(R.id.txtMerchant);
        txtSelectionHint = v.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        txtBottomHint = v.findViewById(R.id.fragment_ble_connection_bottom_hint);
        selectionTextView = v.findViewById(R.id.new_fragment_ble_connection_selection);

        // Buttons
        addDisconnectButton(v.findViewById(R.id.btnDisconnect));
        // A null entry is registered first, before btn1 to btn4. Each registration gets its own
        // listener instance.
        addSelectionButton(null, new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn1), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn2), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn3), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn4), new SelectionButtonClickListener());

        // The parser is used only in the check below. A null result counts as a failure, alongside
        // a null currency or merchant name.
        AccessPacketParser accessPacketParser = new AccessPacketParserBuilder(pairedAccessPacket).build();
        this.deviceName = (this.deviceName != null) ? this.deviceName.trim() : "No Name";
        if (null == currency || null == merchantName || null == accessPacketParser) {
            Log.e(LOG_TAG, "Controlli a null falliti: currency = " + currency + ", merchantName = " + merchantName + ", pairedAccessPacket = " + pairedAccessPacket);
            // Execution continues after the disconnect request, so the labels and credit below are
            // still drawn and the view is returned.
            getFragmentListener().disconnectClicked();
        }

        // Must come after the findViewById calls above, because the override writes to the hint
        // and selection views.
        unlockUserInterfaceAndResetAll();
        initCreditTextWithDefaultScaleFactor(balance, merchantName);
        updateFreeDrinksBadge(pairedAccessPacket);

        return v;
    }

    @Override
    public void lockUserInterface() {
        super.lockUserInterface();
    }

    @Override
    public void unlockUserInterfaceAndResetButtonsColor() {
        super.unlockUserInterfaceAndResetButtonsColor();
    }

    @Override
    public void unlockUserInterfaceAndResetAll() {
        // Restores the idle state: the generic water hint in gray, the bottom prompt, and "--" in
        // place of a number. These labels are set before the base class resets the rest.
        txtSelectionHint.setText(R.string.water_selections);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
        txtBottomHint.setText(R.string.select_your_drink);
        selectionTextView.setText("--");

        super.unlockUserInterfaceAndResetAll();
    }

    @Override
    public void setCreditWithFixedDefaultScaleFactor(int balance) {
        // Keeps the new balance in the field. The credit is redrawn with the same formatting and
        // currency-symbol handling as initCreditTextWithDefaultScaleFactor.
        this.balance = balance;
        String balanceStr = Util.formatToStringAmount(this.balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, balanceStr);
    }

    @Override
    public void numericPreselectionDeactivated() {
        super.numericPreselectionDeactivated();
        // A null literal can only bind to the Integer overload, so this shows the idle labels.
        setSelectionText(null);
    }

    @Override
    public void numericPreselectionActivated() {
        super.numericPreselectionActivated();
        // getUnresolvedColor returns a colour resource id, which ContextCompat.getColor turns into
        // an actual colour for the toast.
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
    }

    @Override
    public void numericExclusivePreselectionActivated() {
        super.numericExclusivePreselectionActivated();
        // Same as the non-exclusive case, except that the toast asks for water instead of a drink.
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_water_now), getContext(), false);
        setSelectionText(null);
    }

    @Override
    public Drawable getUnclickedColorDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_secondary_color, null);
    }

    @Override
    public Drawable getClickedColorDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_rhea_blue, null);
    }

    /**
     * Picked by the click listener, which passes an int: Java prefers this exact-match overload
     * over boxing into the Integer version. It always shows the selected state with the plain
     * decimal number, for example 3 becomes "3".
     */
    private void setSelectionText(int selection) {
        txtSelectionHint.setText(R.string.water_selected);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), getUnresolvedColor()));
        selectionTextView.setText(String.valueOf(selection));
        txtBottomHint.setText(R.string.drink_dispensing);
    }

    /**
     * Called with null from the preselection callbacks. The number text comes from
     * getSelectionNumberText, and null switches every label back to the idle wording and gray
     * colour.
     */
    private void setSelectionText(Integer selection) {
        selectionTextView.setText(getSelectionNumberText(selection));

        if (null != selection) {
            txtSelectionHint.setText(R.string.water_selected);
            txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), getUnresolvedColor()));
            txtBottomHint.setText(R.string.drink_dispensing);
        } else {
            txtSelectionHint.setText(R.string.water_selections);
            txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
            txtBottomHint.setText(R.string.select_your_drink);
        }
    }

    /**
     * Initializes the credit text using a default fixed scale factor.
     *
     * @param balance      credit value
     * @param merchantName name of the merchant
     */
    private void initCreditTextWithDefaultScaleFactor(int balance, String merchantName) {
        txtMerchant.setText(merchantName);
        String balanceStr = Util.formatToStringAmount(balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, balanceStr);
    }

    @Override
    public int getUnresolvedColor() {
        // A resource id, not a resolved colour. Callers pass it through ContextCompat.getColor
        // before use.
        return R.color.rheamote_blue;
    }

    @Override
    public boolean hasNumericPreSelections() {
        return true;
    }

    @Override
    public boolean hasPagination() {
        return false;
    }

    @Override
    public void switchPage(int pageNumber) {
        // Roll in, Roll out behavior not used in this layout
    }

    @Override
    public void updateFreeDrinksBadge(String pairedAccessPacket) {
        // UI Elements related to free drinks not supported in this screen
    }

    /**
     * Handles taps on btn1 to btn4. Each button has its own instance, but the class holds no
     * state.
     */
    private class SelectionButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            int selection = getSelectionFromButton(button);
            // Values below 1, such as 0, are ignored before anything is locked, highlighted or
            // sent.
            if (selection < 1) return;
            annotateSelection(selection);
            // The interface is locked before the label update and the listener call. This means
            // the lock is already in place when the selection is reported.
            lockUserInterface();
            lightSelectionButton(selection);

            setSelectionText(selection);
            // The second argument is always 0 on this screen; Layout8 sends its encoded sugar
            // value in this position.
            getFragmentListener().selectionClicked(selection, 0);
        }
    }
}
