/*
 * Shows a paged drink panel with twelve selection buttons, a credit and merchant header, a large
 * selection number and left/right arrows, built on BLEConnectionFragmentRhea, which keeps the
 * selection state and the fragment listener. onCreate copies the launch arguments, and
 * onCreateView checks and shows them. A selection tap locks the interface and reports the chosen
 * number with a sugar value of 0. The arrows lock and report fixed codes instead, and switchPage
 * writes a page number and unlocks everything. lockUserInterface removes the arrow listeners,
 * while unlockUserInterfaceAndResetButtonsColor and the preselection methods attach them again.
 */
package it.garnotix.myapplication.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import it.garnotix.ble.core.access_packet.AccessPacketParser;
import it.garnotix.ble.core.access_packet.AccessPacketParserBuilder;
import it.garnotix.myapplication.R;
import it.garnotix.myapplication.util.ToastManager;
import it.garnotix.myapplication.util.Util;

public class BLEConnectionFragmentLayout2 extends BLEConnectionFragmentRhea {

    private AppCompatTextView txtCredit;
    private AppCompatTextView txtMerchant;

    private AppCompatTextView txtSelectionHint;
    private AppCompatTextView selectionTextView;
    private AppCompatTextView txtBottomHint;

    private AppCompatTextView pageNumber;

    private AppCompatImageButton btnLeft;
    private AppCompatImageButton btnRight;

    private String currency;
    private String merchantName;
    private String pairedAccessPacket;
    private int balance;
    private int decimalPlaces;
    private String deviceName;

    private static final String LOG_TAG = "TouchLessBLEFragment2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be present. A missing balance or decimalPlaces key reads as 0,
        // and a missing string reads as null, which the check in onCreateView catches for currency
        // and merchantName.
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
        View view = inflater.inflate(R.layout.fragment_ble_connection_layout_2, container, false);

        // AppCompatTextViews
        txtCredit = view.findViewById(R.id.txtCredit);
        txtMerchant = view.findViewById(R.id.txtMerchant);

        // Three text views make up the selection area: a hint, the large selection number, and a
        // bottom hint.
        txtSelectionHint = view.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        selectionTextView = view.findViewById(R.id.new_fragment_ble_connection_selection);
        txtBottomHint = view.findViewById(R.id.fragment_ble_connection_bottom_hint);


        pageNumber = view.findViewById(R.id.pageNumber);

        // Buttons
        addDisconnectButton(view.findViewById(R.id.btnDisconnect));

        // A null entry is registered ahead of btn1 to btn12, so the real buttons follow it in the
        // base class's registration order. Each button has its own listener.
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

        // The arrows are only looked up here. They get listeners later, from the unlock and
        // preselection methods.
        btnLeft = view.findViewById(R.id.btnLeft);
        btnRight = view.findViewById(R.id.btnRight);

        // The packet is parsed only to check it. A null parser is treated as a failure below.
        AccessPacketParser accessPacketParser = new AccessPacketParserBuilder(pairedAccessPacket).build();

        // A missing name becomes the fixed text, and a present one is trimmed.
        deviceName = ((deviceName != null) ? deviceName.trim() : "No Name");

        // If currency, merchant or parser is missing, the listener is asked to disconnect. Setup
        // then carries on, so the view is still returned with its texts and header.
        if (currency == null || merchantName == null || accessPacketParser == null) {
            Log.e(LOG_TAG, "Controlli a null falliti: " +
                    "currency = " + currency +
                    ", merchantName = " + merchantName +
                    ", pairedAccessPacket = " + pairedAccessPacket);

            getFragmentListener().disconnectClicked();
        }


        // The panel opens with the idle texts and "--" as the selection number. The header is
        // filled after that.
        unlockUserInterfaceAndResetAll();
        initCreditTextWithDefaultScaleFactor(balance, merchantName);

        // The override below is empty, so this call has no effect here.
        updateFreeDrinksBadge(pairedAccessPacket);

        return view;
    }

    /**
     * This is a resource id; it is turned into a color value with ContextCompat.getColor before
     * the toasts use it.
     */
    @Override
    public int getUnresolvedColor() {
        return R.color.rheamote_orange;
    }

    @Override
    public boolean hasNumericPreSelections() {
        return true;
    }

    @Override
    public void lockUserInterface() {
        // The arrow listeners are dropped after the base lock, so arrow taps do nothing until an
        // unlock method reattaches them.
        super.lockUserInterface();
        btnLeft.setOnClickListener(null);
        btnRight.setOnClickListener(null);
    }

    @Override
    public void unlockUserInterfaceAndResetButtonsColor() {
        super.unlockUserInterfaceAndResetButtonsColor();
        btnLeft.setOnClickListener(new BtnLeftOnClickListener());
        btnRight.setOnClickListener(new BtnRightOnClickListener());
    }

    /**
     * This resets the selection area to idle and shows "--". Unlike
     * unlockUserInterfaceAndResetButtonsColor, this override does not attach arrow listeners
     * itself.
     */
    @Override
    public void unlockUserInterfaceAndResetAll() {
        super.unlockUserInterfaceAndResetAll();

        txtSelectionHint.setText(R.string.hot_drinks_selections);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
        txtBottomHint.setText(R.string.select_your_drink);
        selectionTextView.setText("--");

    }

    /**
     * The balance is stored and shown again using the decimal places and currency from the
     * arguments. The merchant text stays as it is.
     */
    @Override
    public void setCreditWithFixedDefaultScaleFactor(int newBalance) {
        balance = newBalance;
        String creditAmountText = Util.formatToStringAmount(newBalance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, creditAmountText);
    }

    /**
     * For example, page 1 makes the left arrow invisible, which keeps its layout space, and page 2
     * shows it again. The right arrow is never hidden here. The full unlock then puts the
     * selection area back to idle.
     */
    @Override
    public void switchPage(int page) {
        pageNumber.setText(String.valueOf(page));
        btnLeft.setVisibility(page == 1 ? View.INVISIBLE : View.VISIBLE);
        unlockUserInterfaceAndResetAll();
    }

    /**
     * Idle texts and "--" come back and both arrows are reattached, with no toast, unlike the
     * activated methods.
     */
    @Override
    public void numericPreselectionDeactivated() {
        super.numericPreselectionDeactivated();
        setSelectionText(null);
        btnLeft.setOnClickListener(new BtnLeftOnClickListener());
        btnRight.setOnClickListener(new BtnRightOnClickListener());
    }

    /**
     * The arrows are reattached and an orange toast asks the user to choose a drink. The selection
     * area is then reset to idle.
     */
    @Override
    public void numericPreselectionActivated() {
        super.numericPreselectionActivated();
        btnLeft.setOnClickListener(new BtnLeftOnClickListener());
        btnRight.setOnClickListener(new BtnRightOnClickListener());
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
    }

    /**
     * The handling matches the non-exclusive preselection, so any difference comes from the super
     * call.
     */
    @Override
    public void numericExclusivePreselectionActivated() {
        super.numericExclusivePreselectionActivated();
        btnLeft.setOnClickListener(new BtnLeftOnClickListener());
        btnRight.setOnClickListener(new BtnRightOnClickListener());
        ToastManager.showColouredToast(ContextCompat.getColor(getContext(), getUnresolvedColor()), getContext().getString(R.string.choose_drink_now), getContext(), false);
        setSelectionText(null);
    }

    /**
     * The base class gets backgrounds from this pair: the secondary drawable for unclicked buttons
     * and the primary drawable, below, for clicked ones.
     */
    @Override
    public Drawable getUnclickedColorDrawable(){
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_secondary_color, null);
    }

    @Override
    public Drawable getClickedColorDrawable(){
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_primary_color, null);
    }

    /**
     * The interface is locked first. Then a fixed code goes to the listener in place of a drink
     * number, with sugar 0. Both kinds of preselection are cleared afterwards, so none carries
     * over.
     */
    private class BtnRightOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            lockUserInterface();
            getFragmentListener().selectionClicked(0xFFF1, 0);
            resetPreSelections();
            resetExclusivePreselection();
        }
    }

    /**
     * This mirrors the right arrow with its own code. The interface stays locked until an unlock
     * path runs, for example switchPage.
     */
    private class BtnLeftOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            lockUserInterface();
            getFragmentListener().selectionClicked(0xFFF2, 0);
            resetPreSelections();
            resetExclusivePreselection();
        }
    }

    /**
     * Selections from this layout always report a sugar value of 0, because this layout has no
     * sugar controls.
     */
    private class SelectionButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Button button = (Button)v;

            final int selection = getSelectionFromButton(button);

            // Values below 1, for example 0, return before anything is locked or sent.
            if (selection < 1) {
                return;
            }

            // The choice is recorded and the interface locked before the button is lit and the
            // listener notified.
            annotateSelection(selection);
            lockUserInterface();

            lightSelectionButton(selection);
            setSelectionText(selection);
            getFragmentListener().selectionClicked(selection, 0);
        }
    }

    /**
     * The large number always comes from getSelectionNumberText, null included. Then either the
     * selected texts in the primary color or the idle texts in gray are shown.
     */
    private void setSelectionText(final Integer selection) {
        selectionTextView.setText(getSelectionNumberText(selection));
        if (selection != null) {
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
     * This is called only from onCreateView. Later balance changes use
     * setCreditWithFixedDefaultScaleFactor.
     */
    private void initCreditTextWithDefaultScaleFactor(int newBalance, String merchantName) {
        txtMerchant.setText(merchantName);
        String creditAmountText = Util.formatToStringAmount(newBalance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, creditAmountText);
    }

    /**
     * This layout reports that it pages, which matches its arrows and switchPage.
     */
    @Override
    public boolean hasPagination() {
        return true;
    }

    /**
     * The override is empty, so badge updates have no effect in this layout.
     */
    @Override
    public void updateFreeDrinksBadge(String pairedAccessPacket) {

    }

}
