/*
 * A fragment screen showing a twelve-button drink keypad for a paired Bluetooth Low Energy (BLE)
 * session, built on the shared BLEConnectionFragmentRhea base. onCreate copies balance, currency,
 * merchant name, device name and access packet from the arguments, and onCreateView builds the
 * view, registers the buttons with the base class, checks those values and draws the initial
 * state. A selection click locks the keypad, highlights the button, switches the hints to the
 * dispensing state and reports the number to the fragment listener. The text views are assigned
 * only in onCreateView, so every method that writes to them needs that step to have run first.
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

public class BLEConnectionFragmentLayout5 extends BLEConnectionFragmentRhea {
    private static final String LOG_TAG = "TouchLessBLEFragment5";
    // Bundle
    private int balance;
    /**
     * Used together with currency to turn the integer balance into the credit text, both at start
     * and on each later credit update.
     */
    private int decimalPlaces;
    /**
     * The access packet is used only to check that it can be parsed, and is then handed to
     * updateFreeDrinksBadge, which does nothing in this layout.
     */
    private String currency, merchantName, deviceName, pairedAccessPacket;
    // Dynamic Views
    private AppCompatTextView txtCredit, txtMerchant, txtSelectionHint, txtBottomHint, selectionTextView;

    /**
     * The framework rebuilds fragments through a public no-argument constructor, so all data has
     * to arrive through the arguments bundle instead.
     */
    public BLEConnectionFragmentLayout5() {
        // Default constructor, needed. Leave blank.
    }


    /* ################################## */
    /* FRAGMENT AND INTERFACE CALLBACKS   */
    /* ################################## */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be created with an arguments bundle. A missing key
        // yields 0 for the two ints and null for the strings.
        Bundle args = getArguments();
        balance = args.getInt("balance");
        decimalPlaces = args.getInt("decimalPlaces");
        currency = args.getString("currency");
        merchantName = args.getString("merchantName");
        deviceName = args.getString("DEVICE_NAME");
        pairedAccessPacket = args.getString("PAIRED_ACCESS_PACKET");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate view
        View view = inflater.inflate(R.layout.fragment_ble_connection_layout_5, container, false);

        // assign views
        txtCredit = view.findViewById(R.id.txtCredit);
        // These five text views are kept as fields because the hint, selection and credit methods
        // rewrite them later. The buttons are kept only locally, since the base class takes them
        // over.
        txtMerchant = view.findViewById(R.id.txtMerchant);
        txtSelectionHint = view.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        txtBottomHint = view.findViewById(R.id.fragment_ble_connection_bottom_hint);
        selectionTextView = view.findViewById(R.id.new_fragment_ble_connection_selection);
        Button btnDisconnect = view.findViewById(R.id.btnDisconnect);
        Button btn1 = view.findViewById(R.id.btn1);
        Button btn2 = view.findViewById(R.id.btn2);
        Button btn3 = view.findViewById(R.id.btn3);
        Button btn4 = view.findViewById(R.id.btn4);
        Button btn5 = view.findViewById(R.id.btn5);
        Button btn6 = view.findViewById(R.id.btn6);
        Button btn7 = view.findViewById(R.id.btn7);
        Button btn8 = view.findViewById(R.id.btn8);
        Button btn9 = view.findViewById(R.id.btn9);
        Button btn10 = view.findViewById(R.id.btn10);
        Button btn11 = view.findViewById(R.id.btn11);
        Button btn12 = view.findViewById(R.id.btn12);

        // base disconnect button
        addDisconnectButton(btnDisconnect);

        // base add button on click listeners
        addSelectionButton(null, new SelectionButtonClickListener());
        // Each button gets its own listener instance. The number a click reports comes from
        // getSelectionFromButton, not from the listener or from this order.
        addSelectionButton(btn1, new SelectionButtonClickListener());
        addSelectionButton(btn2, new SelectionButtonClickListener());
        addSelectionButton(btn3, new SelectionButtonClickListener());
        addSelectionButton(btn4, new SelectionButtonClickListener());
        addSelectionButton(btn5, new SelectionButtonClickListener());
        addSelectionButton(btn6, new SelectionButtonClickListener());
        addSelectionButton(btn7, new SelectionButtonClickListener());
        addSelectionButton(btn8, new SelectionButtonClickListener());
        addSelectionButton(btn9, new SelectionButtonClickListener());
        addSelectionButton(btn10, new SelectionButtonClickListener());
        addSelectionButton(btn11, new SelectionButtonClickListener());
        addSelectionButton(btn12, new SelectionButtonClickListener());

        // parse the paired access packet
        AccessPacketParser accessPacketParser = new AccessPacketParserBuilder(pairedAccessPacket).build();

        // device name get
        // it can now be the case that the device name is null
        deviceName = deviceName != null ? deviceName.trim() : "No Name";

        // control if check the parameters fail
        if(currency == null || merchantName == null || accessPacketParser == null){
            // The check does not return, so after asking for a disconnect the method still resets
            // the UI, fills in the credit and returns the view.
            Log.e(LOG_TAG, "Controlli a null falliti: currency = " + currency + ", merchantName = " + merchantName + ", pairedAccessPacket = " + pairedAccessPacket);
            // got any error in the access packet, just disconnect
            getFragmentListener().disconnectClicked();
        }

        // reset the ui to its initial state
        unlockUserInterfaceAndResetAll();
        // init credit and merchantname
        initCreditTextWithDefaultScaleFactor(balance, merchantName);
        // update the badge for free drink
        updateFreeDrinksBadge(pairedAccessPacket);

        // return the inflated view
        return view;
    }

    /**
     * Only delegates, because this layout has no preselection buttons of its own to lock.
     */
    @Override
    public void lockUserInterface() {
        super.lockUserInterface();
    }

    /**
     * Only delegates, because the base class resets the colors of all the buttons registered with
     * it.
     */
    @Override
    public void unlockUserInterfaceAndResetButtonsColor() {
        super.unlockUserInterfaceAndResetButtonsColor();
    }

    /**
     * Sets the hints and the "--" placeholder before calling the base reset. The views must
     * already be assigned.
     */
    @Override
    public void unlockUserInterfaceAndResetAll() {
        // change the titles and hints
        txtSelectionHint.setText(R.string.cold_drink_selections);
        // getContext is used to resolve the color, so this needs the fragment to be attached.
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
        txtBottomHint.setText(R.string.select_your_drink);
        // reset selection text
        selectionTextView.setText("--");
        // call generic super method
        super.unlockUserInterfaceAndResetAll();
    }

    /**
     * Passing null puts the hints back to the "choose your drink" state.
     */
    @Override
    public void numericPreselectionDeactivated() {
        super.numericPreselectionDeactivated();
        setSelectionText(null);
    }

    @Override
    public void numericPreselectionActivated() {
        super.numericPreselectionActivated();
        // getUnresolvedColor returns a resource id, so it is resolved here before the toast is
        // coloured.
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
    }

    /**
     * Behaves exactly like numericPreselectionActivated: the same toast is shown and the hints are
     * reset.
     */
    @Override
    public void numericExclusivePreselectionActivated() {
        super.numericExclusivePreselectionActivated();
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
    }

    @Override
    public Drawable getUnclickedColorDrawable() {
        // A null theme means the drawable is loaded without theme attributes. Each call loads the
        // drawable from resources again.
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_secondary_color, null);
    }

    @Override
    public Drawable getClickedColorDrawable(){
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_rhea_blue, null);
    }

    /**
     * Callers get a color resource id, not an ARGB value, and must resolve it with
     * ContextCompat.getColor.
     */
    @Override
    public int getUnresolvedColor(){
        return R.color.rheamote_blue;
    }

    @Override
    public void setCreditWithFixedDefaultScaleFactor(int balance) {
        // The field is updated first so the stored balance matches the value shown on screen.
        this.balance = balance;
        String v = Util.formatToStringAmount(balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, v);
    }

    @Override
    public boolean hasNumericPreSelections() {
        // True means this layout reacts to the numeric preselection callbacks above.
        return true;
    }

    @Override
    public boolean hasPagination() {
        // With no pagination, switchPage below is a no-op.
        return false;
    }

    @Override
    public void switchPage(int newPage){
        // DOES NOTHING
    }

    @Override
    public void updateFreeDrinksBadge(String snapshot){
        // DOES NOTHING (this layout does not have the badge)
    }

    /* ################################## */
    /* PRIVATE METHODS                    */
    /* ################################## */
    private void setSelectionText(Integer sel){
        // The selection text is set in both branches. Only the hints depend on whether sel is
        // null.
        selectionTextView.setText(getSelectionNumberText(sel));
        // A non-null sel gives the "selected / dispensing" state. A null sel gives the same
        // initial hints that unlockUserInterfaceAndResetAll sets.
        if(sel != null){
            txtSelectionHint.setText(R.string.cold_drink_selected);
            txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.rheamote_blue));
            txtBottomHint.setText(R.string.drink_dispensing);
        } else {
            txtSelectionHint.setText(R.string.cold_drink_selections);
            txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
            txtBottomHint.setText(R.string.select_your_drink);
        }
    }

    /**
     * Shows the merchant name and the balance, formatted with the merchant's
     * decimal places and currency.
     * @param balance the balance to display
     * @param merchantName the merchant name
     */
    private void initCreditTextWithDefaultScaleFactor(int balance, String merchantName){
        // init the merchant name
        txtMerchant.setText(merchantName);
        // init the value
        String v = Util.formatToStringAmount(balance, decimalPlaces, currency);
        // Uses the same formatting as setCreditWithFixedDefaultScaleFactor, but leaves the balance
        // field unchanged.
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, v);
    }

    /* ################################## */
    /* GESTIONE EVENTI DI CLICK           */
    /* ################################## */

    private class SelectionButtonClickListener implements View.OnClickListener {
        /**
         * Steps run in this order: annotate, lock, highlight, update the text, then notify. The
         * listener is therefore called last, with the UI already locked. For example, a button
         * mapped to 7 ends in selectionClicked(7, 0). The 0 is the fixed second argument used by
         * this layout.
         */
        @Override
        public void onClick(View v) {
            // get the pressed selection id
            int pressedSelection = getSelectionFromButton((Button) v);

            // if no valid selection was pressed, return
            if(pressedSelection < 1){
                // Values below 1 from getSelectionFromButton are ignored, and the UI stays
                // unlocked and unchanged.
                return;
            }

            // annotate that selection
            annotateSelection(pressedSelection);
            // lock the ui
            lockUserInterface();
            // highlight the pressed selection button
            lightSelectionButton(pressedSelection);
            // show the pressed selection
            setSelectionText(pressedSelection);
            // callback of the selection number clicked
            getFragmentListener().selectionClicked(pressedSelection, 0);
        }
    }
}
