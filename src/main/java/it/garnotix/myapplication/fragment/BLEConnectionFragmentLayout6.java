package it.garnotix.myapplication.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import it.garnotix.ble.core.access_packet.AccessPacketParser;
import it.garnotix.ble.core.access_packet.AccessPacketParserBuilder;
import it.garnotix.myapplication.R;
import it.garnotix.myapplication.util.ToastManager;
import it.garnotix.myapplication.util.Util;

/**
 * Layout with four numbered selections and two letter preselection buttons, A and B. A
 * preselection is optional: the user may tap A or B first and then a selection, and both are sent
 * to the listener together.
 */
public class BLEConnectionFragmentLayout6 extends BLEConnectionFragmentRhea {
    private static final String LOG_TAG = "TouchLessBLEFragment6";
    // Bundle
    private int balance;
    private int decimalPlaces;
    private String currency, merchantName, deviceName, pairedAccessPacket;
    // Dynamic Views
    private AppCompatTextView txtCredit, txtMerchant, txtSelectionHint, txtMediumHint, txtBottomHint, selectionTextView;
    /**
     * The index is the preselection number minus one: [0] is A (1) and [1] is B (2).
     */
    private final AppCompatButton[] preselectionButtons = new AppCompatButton[2];

    // This variable is used to annotate the preselection pressed. It can assume values
    // 1, 2 or null. In the latter case, no preselection is annotated
    private Integer annotatedPreselection = null;

    public BLEConnectionFragmentLayout6() {
        // Default constructor, needed. Leave blank.
    }


    /* ################################## */
    /* FRAGMENT AND INTERFACE CALLBACKS   */
    /* ################################## */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle that holds these keys. A missing
        // int key reads as 0 and a missing string key reads as null.
        Bundle args = getArguments();
        balance = args.getInt("balance");
        decimalPlaces = args.getInt("decimalPlaces");
        currency = args.getString("currency");
        merchantName = args.getString("merchantName");
        deviceName = args.getString("DEVICE_NAME");
        pairedAccessPacket = args.getString("PAIRED_ACCESS_PACKET");
    }

    /**
     * preselectionButtons must be filled before unlockUserInterfaceAndResetAll runs, because that
     * reset installs listeners on both entries.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate view
        View view = inflater.inflate(R.layout.fragment_ble_connection_layout_6, container, false);

        // assign views
        txtCredit = view.findViewById(R.id.txtCredit);
        txtMerchant = view.findViewById(R.id.txtMerchant);
        txtSelectionHint = view.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        txtMediumHint = view.findViewById(R.id.fragment_ble_connection_medium_hint);
        txtBottomHint = view.findViewById(R.id.fragment_ble_connection_bottom_hint);
        selectionTextView = view.findViewById(R.id.new_fragment_ble_connection_selection);
        preselectionButtons[0] = view.findViewById(R.id.btnA);
        preselectionButtons[1] = view.findViewById(R.id.btnB);
        Button btnDisconnect = view.findViewById(R.id.btnDisconnect);
        Button btn1 = view.findViewById(R.id.btn1);
        Button btn2 = view.findViewById(R.id.btn2);
        Button btn3 = view.findViewById(R.id.btn3);
        Button btn4 = view.findViewById(R.id.btn4);

        // base disconnect button
        addDisconnectButton(btnDisconnect);

        // base add button on click listeners
        addSelectionButton(null, new SelectionButtonClickListener());
        // Each button gets its own listener instance, and the selection number is read from the
        // clicked button.
        addSelectionButton(btn1, new SelectionButtonClickListener());
        addSelectionButton(btn2, new SelectionButtonClickListener());
        addSelectionButton(btn3, new SelectionButtonClickListener());
        addSelectionButton(btn4, new SelectionButtonClickListener());

        // parse the paired access packet
        AccessPacketParser accessPacketParser = new AccessPacketParserBuilder(pairedAccessPacket).build();

        // device name get
        // it can now be the case that the device name is null
        deviceName = deviceName != null ? deviceName.trim() : "No Name";

        // control if check the parameters fail
        if(currency == null || merchantName == null || accessPacketParser == null){
            // Only logs and requests a disconnect. The reset and credit setup below still run and
            // the view is still returned.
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
     * Removing the preselection listeners stops A or B from changing the annotated preselection
     * after a selection has been sent.
     */
    @Override
    public void lockUserInterface() {
        // generic lock
        super.lockUserInterface();
        // remove the click listener on preselections
        for(int i = 0; i < preselectionButtons.length; i++){
            preselectionButtons[i].setOnClickListener(null);
        }
    }

    @Override
    public void unlockUserInterfaceAndResetButtonsColor() {
        // reset colors of basic selections
        super.unlockUserInterfaceAndResetButtonsColor();
        // restore color and click listener
        for(int i = 0; i < preselectionButtons.length; i++){
            // Index 0 maps to preselection 1 (A) and index 1 maps to 2 (B). Each button gets a
            // fresh listener that carries its own number.
            // restore the button's click listener
            preselectionButtons[i].setOnClickListener(new PreSelectionButtonClickListener(i + 1));
            // reset the button's color
            preselectionButtons[i].setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.secondaryColor)
            );
        }
    }

    /**
     * The annotated preselection is cleared before the texts are redrawn, so
     * setSelectionText(null, null) shows the idle hints and no letter.
     */
    @Override
    public void unlockUserInterfaceAndResetAll() {
        // generic unlock and restore click listener
        super.unlockUserInterfaceAndResetAll();
        // restore the default annotated preselection
        annotatedPreselection = null;
        // change the titles and hints
        setSelectionText(null, null);
        // reset color and click listener
        for(int i = 0; i < preselectionButtons.length; i++){
            // restore the button's click listener
            preselectionButtons[i].setOnClickListener(new PreSelectionButtonClickListener(i + 1));
            // restore button's color
            preselectionButtons[i].setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.secondaryColor)
            );
        }
    }

    /**
     * Preselection here uses the A and B buttons, so the numeric preselection callbacks do
     * nothing.
     */
    @Override
    public void numericPreselectionDeactivated() {
        // does nothing in this layout
    }

    @Override
    public void numericPreselectionActivated() {
        // does nothing in this layout
    }

    @Override
    public void numericExclusivePreselectionActivated() {
        // does nothing in this layout
    }

    @Override
    public void setCreditWithFixedDefaultScaleFactor(int balance) {
        this.balance = balance;
        String v = Util.formatToStringAmount(balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, v);
    }

    @Override
    public Drawable getUnclickedColorDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_secondary_color, null);
    }

    @Override
    public Drawable getClickedColorDrawable(){
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_rhea_blue, null);
    }

    @Override
    public int getUnresolvedColor(){
        return R.color.rheamote_blue;
    }

    @Override
    public boolean hasNumericPreSelections() {
        // Returns false because preselection is done with the A/B buttons, not by number.
        return false;
    }

    @Override
    public boolean hasPagination() {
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

    /**
     * Questo metodo imposta il testo della parola "selezione" in alto e della distribuzione in corso
     * in basso in base al tipo di layout in utilizzo.
     * @param preSelectionID: preselezione ottenuta, se null significa che l'utente non l'ha selezionata
     * @param selectionID: selezione originale, analogamente se null vuol dire che l'utente non l'ha ancora inviata
     */
    private void setSelectionText(Integer preSelectionID, Integer selectionID){
        // There are four states: nothing chosen (idle hints and "--"), only a selection, only a
        // preselection waiting for water, or both.
        if(preSelectionID == null){
            if(selectionID == null){
                txtSelectionHint.setText(R.string.cold_drink_selections);
                txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
                selectionTextView.setText("--");
                // show the essences and water only hints
                txtMediumHint.setText(R.string.drink_essences);
                txtBottomHint.setText(R.string.water_only);
            } else {
                txtSelectionHint.setText(R.string.drink_selected);
                txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.rheamote_blue));
                selectionTextView.setText(String.valueOf(selectionID));
                // do not display any annotation around the selection
                txtMediumHint.setText(null);
                // write that the drink is dispensing
                txtBottomHint.setText(getString(R.string.drink_dispensing));
            }
        } else {
            if(selectionID == null){
                txtSelectionHint.setText(R.string.preselection);
                // The letter in this branch is read from the annotatedPreselection field, so the
                // field must be non-null whenever preSelectionID is. For example, 9 + 1 = 10 is
                // hex "a", shown as "A", and 9 + 2 = 11 is shown as "B".
                txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.rheamote_blue));
                // use hex system to display preselection numbers: 1 -> A, 2 -> B
                selectionTextView.setText(Integer.toHexString(9 + annotatedPreselection).toUpperCase());
                // do not display any annotation around the selection
                txtMediumHint.setText(null);
                // write that the water is waiting to be chosen
                txtBottomHint.setText(R.string.to_mix_water);
            } else {
                // The placeholder takes the preselection letter, worked out as above, and the
                // selection number as it is. For example, preselection 2 with selection 3 passes
                // "B" and 3.
                txtSelectionHint.setText(R.string.drink_selected);
                txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.rheamote_blue));
                /*
                  use hex system to display preselection numbers: 1 -> A, 2 -> B.
                  The placeholder string gets the preselection in uppercase hex
                  and the selection as it is
                 */
                selectionTextView.setText(getString(
                        R.string.preselection_placeholder,
                        Integer.toHexString(9 + preSelectionID).toUpperCase(),
                        selectionID
                ));
                // no annotation around this value since it is written in terms of preselection
                txtMediumHint.setText(null);
                // write that the drink is chosen and dispensing is in progress
                txtBottomHint.setText(getString(R.string.drink_dispensing));
            }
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
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, v);
    }


    /* ################################## */
    /* GESTIONE EVENTI DI CLICK           */
    /* ################################## */
    /**
     * Handles a click on a preselection button.
     * We have to deal with these subcases in this method:
     * - no preselection annotated yet: annotate the clicked one
     * - the annotated preselection clicked again: undo it
     * - another preselection annotated: replace it with the clicked one
     */
    private class PreSelectionButtonClickListener implements View.OnClickListener {
        /**
         * Holds 1 or 2. Subtract one to get the index into preselectionButtons.
         */
        int clickedPreselection;

        PreSelectionButtonClickListener(int clickedPreselection) {
            this.clickedPreselection = clickedPreselection;
        }

        /**
         * The comparison with annotatedPreselection unboxes the Integer, so it compares values. It
         * only runs in the branch where the field is non-null.
         */
        @Override
        public void onClick(View v) {
            // color used to highlight the annotated preselection
            int preselectionColor = ContextCompat.getColor(getContext(), R.color.rheamote_blue);

            // check first and posteriors clicks
            if(annotatedPreselection == null){
                // click on preselection 1 or 2 but null is annotated: general case
                // clicked preselection becomes annotated
                preselectionButtons[clickedPreselection - 1].setBackgroundColor(preselectionColor);
                annotatedPreselection = clickedPreselection;
                ToastManager.showColouredToast(preselectionColor, getContext().getString(R.string.choose_water_now), getContext(), false);
            } else {
                // in every case, preselectionID is annotated
                if(clickedPreselection == annotatedPreselection){
                    // special case: preselected preselection is pressed again, which means undo
                    // subcase: click on preselection button 1 but preselection is 1
                    // subcase: click on preselection button 2 but preselection is 2
                    // we have to undo the preselection
                    preselectionButtons[annotatedPreselection - 1].setBackgroundColor(
                            ContextCompat.getColor(getContext(), R.color.secondaryColor)
                    );
                    // Undo leaves no preselection, so the text update below falls back to the idle
                    // hints.
                    annotatedPreselection = null;
                } else {
                    // case just click another preselection, discard the selected one
                    // subcase: click on preselection button 1 but preselection is 2
                    // subcase: click on preselection button 2 but preselection is 1
                    // since we pressed on another button, we have to undo the annotated preselection
                    // and then annotate the current clicked preselection
                    preselectionButtons[annotatedPreselection - 1].setBackgroundColor(
                            ContextCompat.getColor(getContext(), R.color.secondaryColor)
                    );
                    // The previous button is reset before the new one is coloured, so only one of
                    // A and B is highlighted at a time.
                    preselectionButtons[clickedPreselection - 1].setBackgroundColor(preselectionColor);
                    annotatedPreselection = clickedPreselection;
                    ToastManager.showColouredToast(preselectionColor, getContext().getString(R.string.choose_water_now), getContext(), false);
                }
            }

            // Runs in all three cases, so the text always follows the annotated state.
            setSelectionText(annotatedPreselection, null);
        }
    }

    private class SelectionButtonClickListener implements View.OnClickListener {
        /**
         * annotatedPreselection may be null here, meaning a selection without a preselection. It
         * is forwarded as is.
         */
        @Override
        public void onClick(View v) {
            // get the pressed selection id
            int pressedSelection = getSelectionFromButton((Button) v);

            // if no valid selection was pressed, return
            if(pressedSelection < 1){
                // Values below 1 are not selection numbers, so the click is ignored and the UI
                // stays unlocked.
                return;
            }

            // lock the ui
            lockUserInterface();
            // highlight the pressed selection button
            lightSelectionButton(pressedSelection);
            // set the selected preselection, annotated and original pressedSelection
            setSelectionText(annotatedPreselection, pressedSelection);
            // notify the selection together with the annotated preselection
            getFragmentListener().selectionAndPreselectionClicked(annotatedPreselection, pressedSelection);
        }
    }
}
