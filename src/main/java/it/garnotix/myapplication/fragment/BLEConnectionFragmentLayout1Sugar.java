/*
 * Shows a drink panel with twelve numbered selection buttons, a credit and merchant header, and
 * plus/minus sugar controls, on top of the BLEConnectionFragmentRhea base class, which holds the
 * selection state, the sugar level and the fragment listener. onCreate copies the launch
 * arguments, and onCreateView then checks and shows them, so onCreate has to run first. A tap on a
 * selection button records and lights the choice, locks the interface and passes the selection
 * with the encoded sugar value to the listener. lockUserInterface removes the sugar listeners, and
 * the unlock and preselection methods here attach fresh ones, so the sugar buttons respond only
 * between an unlock and the next lock.
 */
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

public class BLEConnectionFragmentLayout1Sugar extends BLEConnectionFragmentRhea {

    private AppCompatTextView txtCredit;
    private AppCompatTextView txtMerchant;
    private AppCompatTextView txtSelectionHint;
    private AppCompatButton sugarPlus;
    private AppCompatButton sugarMinus;
    private AppCompatTextView txtBottomHint;

    private String currency;
    private String merchantName;
    private String pairedAccessPacket;
    private int balance;
    private int decimalPlaces;
    private String deviceName;

    private static final String LOG_TAG = "BLEFragment1Sugar";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be present. Bundle.getInt gives 0 for a missing balance or
        // decimalPlaces key, and getString gives null, which onCreateView checks for currency and
        // merchantName.
        Bundle args = this.getArguments();
        balance = args.getInt("balance");
        decimalPlaces = args.getInt("decimalPlaces");
        currency = args.getString("currency");
        merchantName = args.getString("merchantName");
        deviceName = args.getString("DEVICE_NAME");
        pairedAccessPacket = args.getString("PAIRED_ACCESS_PACKET");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ble_connection_layout_1_sugar, container, false);

        txtCredit = view.findViewById(R.id.txtCredit);
        txtMerchant = view.findViewById(R.id.txtMerchant);
        txtSelectionHint = view.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        txtBottomHint = view.findViewById(R.id.fragment_ble_connection_bottom_hint);
        sugarPlus = view.findViewById(R.id.btnPlus);
        sugarMinus = view.findViewById(R.id.btnMinus);

        addDisconnectButton(view.findViewById(R.id.btnDisconnect));

        // A null entry is registered ahead of btn1 to btn12, so the twelve real buttons follow it
        // in the base class's registration order. Each button gets its own listener instance.
        addSelectionButton(null, new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn1), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn2), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn3), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn4), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn5), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn6), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn7), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn8), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn9), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn10), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn11), new SelectionButtonClickListener());
        addSelectionButton(view.findViewById(R.id.btn12), new SelectionButtonClickListener());

        // The sugar ticks are set up here, before unlockUserInterfaceAndResetAll below calls
        // resetSugar.
        initializeSugarTicks(view);

        // The access packet is parsed only to check it. A null parser counts as a failure in the
        // check below.
        AccessPacketParser accessPacketParser = new AccessPacketParserBuilder(pairedAccessPacket).build();

        // A missing name falls back to the fixed text, and a present one has its surrounding
        // whitespace stripped.
        deviceName = ((deviceName != null) ? deviceName.trim() : "No Name");

        // If any value is missing, the fragment asks its listener to disconnect. The rest of the
        // setup still runs, so the returned view still gets its listeners, texts and header.
        if (currency == null || merchantName == null || accessPacketParser == null) {

            Log.e(LOG_TAG, "Controlli a null falliti: " +
                    "currency = " + currency +
                    ", merchantName = " + merchantName +
                    ", pairedAccessPacket = " + pairedAccessPacket);

            getFragmentListener().disconnectClicked();
        }


        // The fragment starts unlocked, with the idle hints and the sugar reset. The merchant and
        // credit header are filled after that.
        unlockUserInterfaceAndResetAll();
        initCreditTextWithDefaultScaleFactor(balance, merchantName);

        // This class overrides the badge update with an empty body, so this call has no effect
        // here.
        updateFreeDrinksBadge(pairedAccessPacket);

        return view;
    }

    /**
     * This returns a color resource id, not a color value. The toasts below turn it into a color
     * with ContextCompat.getColor.
     */
    @Override
    public int getUnresolvedColor() {
        return R.color.rheamote_orange;
    }

    @Override
    public boolean hasNumericPreSelections() {
        return true;
    }

    /**
     * The sugar listeners are cleared after the base lock, so plus and minus taps are ignored
     * until an unlock method attaches them again.
     */
    @Override
    public void lockUserInterface() {
        super.lockUserInterface();
        sugarMinus.setOnClickListener(null);
        sugarPlus.setOnClickListener(null);
    }

    @Override
    public void unlockUserInterfaceAndResetButtonsColor() {
        super.unlockUserInterfaceAndResetButtonsColor();
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
    }

    /**
     * On top of the base reset, this restores the idle hint texts and returns the sugar level to
     * its reset value through resetSugar.
     */
    @Override
    public void unlockUserInterfaceAndResetAll() {
        super.unlockUserInterfaceAndResetAll();
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());

        txtSelectionHint.setText(R.string.hot_drinks_selections);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
        txtBottomHint.setText(R.string.select_your_drink);
        resetSugar();
    }

    /**
     * The new balance is stored and shown using the decimal places and currency taken from the
     * arguments. The merchant label is not changed.
     */
    @Override
    public void setCreditWithFixedDefaultScaleFactor(int newBalance) {

        balance = newBalance;
        String creditAmountText = Util.formatToStringAmount(newBalance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, creditAmountText);

    }

    @Override
    public void switchPage(int page) {
        // Not used
    }

    /**
     * The texts go back to idle and the sugar buttons are attached again. Unlike the two activated
     * methods, no toast is shown.
     */
    @Override
    public void numericPreselectionDeactivated() {
        super.numericPreselectionDeactivated();
        setSelectionText(null);
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
    }

    /**
     * A toast in the resolved orange color asks the user to choose a drink. The hints are reset
     * and the sugar buttons attached again.
     */
    @Override
    public void numericPreselectionActivated() {
        super.numericPreselectionActivated();
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
    }

    /**
     * The handling matches the non-exclusive preselection, so any difference between the two comes
     * from the super call.
     */
    @Override
    public void numericExclusivePreselectionActivated() {
        super.numericExclusivePreselectionActivated();
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
    }

    /**
     * The base class gets button backgrounds from this pair: the secondary drawable for unclicked
     * and the primary drawable, below, for clicked.
     */
    @Override
    public Drawable getUnclickedColorDrawable(){
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_secondary_color, null);
    }

    @Override
    public Drawable getClickedColorDrawable(){
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_primary_color, null);
    }

    private class SugarPlusOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            increaseSugar();
        }
    }

    private class SugarMinusOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            decreaseSugar();
        }
    }

    private class SelectionButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Button button = (Button)v;
            // Any value below 1, for example 0 or -1, returns early: the interface stays unlocked
            // and nothing is sent.
            final int selection = getSelectionFromButton(button);

            if(selection < 1) {
                return;
            }

            // The choice is recorded and the interface locked before the button is lit and the
            // listener told. getEncodedSugar reads the level as it stands at the tap, which is
            // whatever plus and minus set since the last reset.
            annotateSelection(selection);
            lockUserInterface();

            lightSelectionButton(selection);
            setSelectionText(selection);
            getFragmentListener().selectionClicked(selection, getEncodedSugar());
        }
    }

    /**
     * A non-null selection switches to the selected and dispensing texts in the primary color.
     * Null restores the idle texts in gray, the same texts unlockUserInterfaceAndResetAll sets.
     */
    private void setSelectionText(final Integer selection) {

        if(selection != null) {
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
     * This writes the merchant name and the formatted balance. It is called only from
     * onCreateView; later balance changes go through setCreditWithFixedDefaultScaleFactor.
     */
    private void initCreditTextWithDefaultScaleFactor(int newBalance, String merchantName) {

        txtMerchant.setText(merchantName);

        String creditAmountText = Util.formatToStringAmount(newBalance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, creditAmountText);
    }

    /**
     * This layout has no paging, and switchPage above does nothing.
     */
    @Override
    public boolean hasPagination() {
        return false;
    }

    @Override
    public void updateFreeDrinksBadge(String pairedAccessPacket) {
    }
}
