/*
 * Shows a hot-drink preselection screen for a BLE session, with sixteen selection buttons and
 * sugar plus and minus buttons. onCreate copies the balance, currency, merchant and paired access
 * packet from the arguments. onCreateView inflates layout 8, registers the buttons, sets up the
 * sugar ticks, checks the required values, and draws the idle state and credit. The sugar buttons
 * get fresh click listeners whenever the interface is unlocked or a preselection callback fires,
 * and lose them in lockUserInterface. A selection tap records the number, locks the interface,
 * highlights the button, switches the labels and sends the number with the encoded sugar value to
 * the fragment listener.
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

/**
 * Screen of the app
 * <p>
 * This version of the touch the code BLE fragment features the hot drink preselection.
 */
public class BLEConnectionFragmentLayout8 extends BLEConnectionFragmentRhea {
    private static final String LOG_TAG = "TouchLessBLEFragment8";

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
     * Found in onCreateView. They react to taps only while an unlock or preselection callback has
     * attached listeners; lockUserInterface detaches them again.
     */
    private AppCompatButton sugarMinus;
    private AppCompatButton sugarPlus;
    private AppCompatTextView txtMerchant;
    private AppCompatTextView txtCredit;
    private AppCompatTextView txtSelectionHint;
    private AppCompatTextView txtBottomHint;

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
        View v = inflater.inflate(R.layout.fragment_ble_connection_layout_8, container, false);

        txtCredit = v.findViewById(R.id.txtCredit);
        txtMerchant = v.findViewById(R.id.txtMerchant);
        txtSelectionHint = v.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        txtBottomHint = v.findViewById(R.id.fragment_ble_connection_bottom_hint);
        sugarPlus = v.findViewById(R.id.btnPlus);
        sugarMinus = v.findViewById(R.id.btnMinus);

        // Buttons
        addDisconnectButton(v.findViewById(R.id.btnDisconnect));
        // A null entry is registered first, ahead of btn1 to btn16. Each registration gets its own
        // listener instance.
        addSelectionButton(null, new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn1), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn2), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn3), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn4), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn5), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn6), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn7), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn8), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn9), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn10), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn11), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn12), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn13), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn14), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn15), new SelectionButtonClickListener());
        addSelectionButton(v.findViewById(R.id.btn16), new SelectionButtonClickListener());

        // Sugar ticks initialization
        initializeSugarTicks(v);

        // The parser is used only in the check below. A null result counts as a failure, alongside
        // a null currency or merchant name.
        AccessPacketParser accessPacketParser = new AccessPacketParserBuilder(pairedAccessPacket).build();
        this.deviceName = (this.deviceName != null) ? this.deviceName.trim() : "No Name";
        if (null == currency || null == merchantName || null == accessPacketParser) {
            Log.e(LOG_TAG, "Controlli a null falliti: currency = " + currency + ", merchantName = " + merchantName + ", pairedAccessPacket = " + pairedAccessPacket);
            // Execution continues after the disconnect request, so the idle state and credit are
            // still drawn and the view is returned.
            getFragmentListener().disconnectClicked();
        }

        // Needs sugarMinus and sugarPlus from the lookups above, because this override attaches
        // their listeners and then calls resetSugar.
        unlockUserInterfaceAndResetAll();
        initCreditTextWithDefaultScaleFactor(balance, merchantName);
        updateFreeDrinksBadge(pairedAccessPacket);

        return v;
    }

    @Override
    public void lockUserInterface() {
        super.lockUserInterface();
        // Lock sugar controllers and disable click actions
        sugarMinus.setOnClickListener(null);
        sugarPlus.setOnClickListener(null);
    }

    @Override
    public void unlockUserInterfaceAndResetButtonsColor() {
        // Unlike unlockUserInterfaceAndResetAll, this leaves the sugar level and the hint labels
        // as they are and only restores the sugar listeners.
        super.unlockUserInterfaceAndResetButtonsColor();
        // Unlock sugar controllers and enable click listener with specific behavior
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
    }

    @Override
    public void unlockUserInterfaceAndResetAll() {
        // Here the base reset runs first, then the sugar listeners are attached, the idle
        // hot-drink labels are set and resetSugar is called. In Layout7 the labels are set before
        // the base call.
        super.unlockUserInterfaceAndResetAll();
        // Unlock sugar controllers and enable click listener with specific behavior
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
        txtSelectionHint.setText(R.string.hot_drinks_selections);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
        txtBottomHint.setText(R.string.select_your_drink);
        resetSugar();
    }

    @Override
    public void setCreditWithFixedDefaultScaleFactor(int balance) {
        this.balance = balance;
        // Keeps the new balance in the field. The credit is redrawn with the same formatting and
        // currency-symbol handling as initCreditTextWithDefaultScaleFactor.
        String balanceStr = Util.formatToStringAmount(this.balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, balanceStr);
    }

    @Override
    public void numericPreselectionDeactivated() {
        super.numericPreselectionDeactivated();
        // Unlock sugar controllers and enable click listener with specific behavior
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
        setSelectionText(null);
    }

    @Override
    public void numericPreselectionActivated() {
        super.numericPreselectionActivated();
        // getUnresolvedColor returns the orange colour resource id, which ContextCompat.getColor
        // resolves for the toast.
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
        // Unlock sugar controllers and enable click listener with specific behavior
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
    }

    @Override
    public void numericExclusivePreselectionActivated() {
        super.numericExclusivePreselectionActivated();
        // Shows the same choose_drink_now message as the non-exclusive case, then restores the
        // idle labels and sugar listeners.
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
        // Unlock sugar controllers and enable click listener with specific behavior
        sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
    }

    @Override
    public Drawable getUnclickedColorDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_secondary_color, null);
    }

    @Override
    public Drawable getClickedColorDrawable() {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_primary_color, null);
    }

    /**
     * This is the only overload, so the int from the click listener is boxed and always takes the
     * non-null branch. The selected state uses primaryColor, not the orange from
     * getUnresolvedColor, and no selection number is shown on this screen.
     */
    private void setSelectionText(Integer selection) {
        if (null != selection) {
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
        return R.color.rheamote_orange;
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
     * The sugar listener classes hold no state, so creating a new instance at every unlock behaves
     * the same as reusing one.
     */
    private class SugarMinusOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            decreaseSugar();
        }
    }

    private class SugarPlusOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            increaseSugar();
        }
    }

    /**
     * Handles taps on btn1 to btn16. Each button has its own instance, but the class holds no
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
            // Also detaches the sugar listeners, so the sugar level cannot change until the
            // interface is unlocked again.
            lockUserInterface();
            lightSelectionButton(selection);

            setSelectionText(selection);
            // The sugar value is read at the moment of the tap and sent with the selection in the
            // place where Layout7 always sends 0.
            getFragmentListener().selectionClicked(selection, getEncodedSugar());
        }
    }
}
