/*
 * Shows a selection screen with no pagination, built on the fragment_ble_connection_layout_4
 * layout: ten numbered buttons, the credit, the merchant name and two hint lines. Creation reads
 * the credit, currency, merchant and paired access packet from the fragment arguments. View
 * creation binds the widgets, hands the buttons to the parent's helpers, resets the hints and
 * writes the credit. Pressing a numbered button annotates it, locks the screen, lights it, shows
 * its number with the selected hints and forwards it to the fragment listener. The preselection
 * callbacks put the hints back into their idle state.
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
 * Fills in the parent's layout hooks. Pagination is reported as absent, numeric preselections as
 * present, and the buttons use circular clicked and unclicked backgrounds.
 */
public class BLEConnectionFragmentLayout4 extends BLEConnectionFragmentRhea {
    private static final String LOG_TAG = "TouchLessBLEFragment4";

    private String pairedAccessPacket;
    private String deviceName;
    /**
     * Integer credit formatted with decimalPlaces and currency. It is replaced whenever
     * setCreditWithFixedDefaultScaleFactor is called.
     */
    private int balance;
    private int decimalPlaces;
    private String currency;
    private String merchantName;
    /**
     * Null before onCreateView, so any text update that runs earlier would throw.
     */
    private AppCompatTextView txtCredit;
    private AppCompatTextView txtMerchant;
    private AppCompatTextView txtSelectionHint;
    private AppCompatTextView txtBottomHint;
    private AppCompatTextView selectionTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments fails here. Missing int keys read as 0 and missing
        // string keys as null; the null strings are caught later in onCreateView.
        Bundle argv = getArguments();
        balance = argv.getInt("balance");
        decimalPlaces = argv.getInt("decimalPlaces");
        currency = argv.getString("currency");
        merchantName = argv.getString("merchantName");
        deviceName = argv.getString("DEVICE_NAME");
        pairedAccessPacket = argv.getString("PAIRED_ACCESS_PACKET");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFragmentView = inflater.inflate(R.layout.fragment_ble_connection_layout_4, container, false);

        txtCredit = mFragmentView.findViewById(R.id.txtCredit);
        txtMerchant = mFragmentView.findViewById(R.id.txtMerchant);
        txtSelectionHint = mFragmentView.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        txtBottomHint = mFragmentView.findViewById(R.id.fragment_ble_connection_bottom_hint);
        selectionTextView = mFragmentView.findViewById(R.id.new_fragment_ble_connection_selection);

        Button mDisconnectBtn = mFragmentView.findViewById(R.id.btnDisconnect);

        addDisconnectButton(mDisconnectBtn);

        // Registering null first puts btn1 at the second position and btn10 at the eleventh in the
        // parent's button registration order.
        addSelectionButton(null, new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn1), new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn2), new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn3), new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn4), new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn5), new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn6), new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn7), new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn8), new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn9), new SelectionButtonClickListener());
        addSelectionButton(mFragmentView.findViewById(R.id.btn10), new SelectionButtonClickListener());

        // The check below treats a null parser like a missing currency or merchant name.
        AccessPacketParser accessPacketParser = new AccessPacketParserBuilder(pairedAccessPacket).build();
        // Falls back to "No Name" when the name is absent and trims it otherwise.
        deviceName = deviceName != null ? deviceName.trim() : "No Name";

        if(currency == null || merchantName == null || accessPacketParser == null){
            Log.e(LOG_TAG, "Controlli a null falliti: " + "currency = " + currency + ", " +
                    "merchantName = " + merchantName + ", " +
                    "pairedAccessPacket = " + pairedAccessPacket);
            // Requests a disconnect but keeps going: the hints, credit and merchant are still
            // written and the inflated view is returned.
            getFragmentListener().disconnectClicked();
        }

        // Placed after the view lookups because it sets text on the hint and selection views bound
        // above.
        unlockUserInterfaceAndResetAll();
        initCreditTextWithDefaultScaleFactor(balance, merchantName);
        updateFreeDrinksBadge(pairedAccessPacket);

        return mFragmentView;
    }

    @Override
    public void lockUserInterface(){
        super.lockUserInterface();
    }

    @Override
    public void unlockUserInterfaceAndResetButtonsColor(){
        super.unlockUserInterfaceAndResetButtonsColor();
    }

    @Override
    public void unlockUserInterfaceAndResetAll(){
        txtSelectionHint.setText(R.string.hot_drinks_selections);
        // Same idle color and wording that setSelectionText(null) applies; a change in one belongs
        // in the other.
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(),R.color.BlueGigaHardGray));
        txtBottomHint.setText(R.string.select_your_drink);

        // Shows "--" until a number is chosen. The parent's own reset runs after these texts are
        // set.
        selectionTextView.setText("--");
        super.unlockUserInterfaceAndResetAll();
    }

    @Override
    public void setCreditWithFixedDefaultScaleFactor(int credit){
        // Stores the credit and redraws it with the decimalPlaces and currency taken from the
        // arguments.
        balance = credit;
        String formattedAmount = Util.formatToStringAmount(credit, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, formattedAmount);
    }

    @Override
    public void switchPage(int pageToDisplay) {
        // no-op, this layout has NOT pagination
    }

    @Override
    public void numericPreselectionDeactivated() {
        super.numericPreselectionDeactivated();
        // Resets the number and hints after the parent's handling of the deactivation.
        setSelectionText(null);
    }

    @Override
    public void numericPreselectionActivated(){
        super.numericPreselectionActivated();
        // The resource id from getUnresolvedColor becomes a color int through
        // ContextCompat.getColor before the toast shows the prompt.
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(),getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
    }

    @Override
    public void numericExclusivePreselectionActivated(){
        super.numericExclusivePreselectionActivated();
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(),getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
    }

    @Override
    public int getUnresolvedColor(){
        // A color resource id, not a resolved color.
        return R.color.rheamote_orange;
    }

    @Override
    public boolean hasNumericPreSelections(){return true;}

    @Override
    public boolean hasPagination(){return false;}

    @Override
    public Drawable getUnclickedColorDrawable(){
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_circular_unclicked_button, null);
    }
    @Override
    public Drawable getClickedColorDrawable(){
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_circular_clicked_button, null);
    }

    @Override
    public void updateFreeDrinksBadge(String currentAccessPacket){
        // no-op, this layout shows no free drinks badge
    }

    /**
     * With a number, the hint turns to its selected text in primaryColor and the bottom line
     * announces dispensing. With null, the idle texts and gray color return. The number label
     * comes from getSelectionNumberText either way.
     */
    private void setSelectionText(Integer selection){
        selectionTextView.setText(getSelectionNumberText(selection));
        if(selection != null){
            txtSelectionHint.setText(R.string.hot_drink_selected);
            txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(),R.color.primaryColor));
            txtBottomHint.setText(R.string.drink_dispensing);
        } else {
            txtSelectionHint.setText(R.string.hot_drinks_selections);
            txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(),R.color.BlueGigaHardGray));
            txtBottomHint.setText(R.string.select_your_drink);
        }
    }

    /**
     * Called once from onCreateView. It sets the merchant and the formatted credit without
     * touching balance.
     */
    private void initCreditTextWithDefaultScaleFactor(int credit, String currentMerchantName) {
        txtMerchant.setText(currentMerchantName);
        String formattedAmount = Util.formatToStringAmount(credit, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, formattedAmount);
    }

    /**
     * One instance per button. It maps a tap to a number through getSelectionFromButton and drives
     * the selected state.
     */
    private class SelectionButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            // Assumes every view registered with this listener is a Button.
            Button pressedButton = (Button) v;
            int selection = getSelectionFromButton(pressedButton);
            // Results under 1 are dropped before any annotation, locking or notification happens.
            if(selection < 1) return;

            annotateSelection(selection);

            // Lock UI, then light the pressed selection and show its number
            lockUserInterface();

            // Lighting and labelling come after the lock and before the listener call, so the
            // screen already shows the chosen number when the selection is sent.
            lightSelectionButton(selection);
            setSelectionText(selection);

            // Send preselection
            getFragmentListener().selectionClicked(selection, 0);
        }
    }
}
