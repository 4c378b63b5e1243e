/*
 * Drives a drink-selection screen with 24 numbered buttons, a five-step sugar control, and credit
 * and merchant labels, on top of BLEConnectionFragmentRhea. onCreate reads the arguments bundle,
 * and onCreateView binds the views, registers the buttons with the base class and resets the
 * interface. A click on a selection button stores its number, locks the interface and reports the
 * selection with the encoded sugar level to the fragment listener. The base-class lock, unlock and
 * preselection callbacks are extended here. Locking detaches the sugar listeners, and each unlock
 * or preselection callback attaches them again and resets the hint texts.
 */
package it.garnotix.myapplication.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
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
 * Uses no pagination and no free-drinks badge. Button bookkeeping, the connection timer and the
 * sugar level live in the base class.
 */
public class BLEConnectionFragmentLayout9 extends BLEConnectionFragmentRhea {

    private static final String LOG_TAG = "TouchLessBLEFragment9";

    /**
     * Raw integer credit, formatted with decimalPlaces and currency. It is overwritten by
     * setCreditWithFixedDefaultScaleFactor.
     */
    private int balance;
    private int decimalPlaces;
    private String currency;
    private String merchantName;
    private String deviceName;
    /**
     * Parsed in onCreateView. A null parse result makes the fragment ask the listener to
     * disconnect.
     */
    private String pairedAccessPacket;

    private AppCompatTextView txtCredit;
    private AppCompatTextView txtMerchant;
    private AppCompatTextView txtSelectionHint;
    private AppCompatTextView txtBottomHint;

    /**
     * Their listeners are removed by lockUserInterface and attached again by each unlock and
     * preselection callback.
     */
    private AppCompatButton sugarPlus;
    private AppCompatButton sugarMinus;

    @Override
    public boolean hasPagination() {
        return false;
    }

    @Override
    public boolean hasNumericPreSelections() {
        return true;
    }

    /**
     * Empty, since this layout reports no pagination.
     */
    @Override
    public void switchPage(int currentPage) {}

    /**
     * Empty here, so the call at the end of onCreateView has no effect in this layout.
     */
    @Override
    public void updateFreeDrinksBadge(String pairedAccessPacket) {}

    @Override
    public int getUnresolvedColor() {
        // Returns a color resource id, not a resolved color. Callers pass it to
        // ContextCompat.getColor or setBackgroundResource.
        return R.color.rheamote_orange;
    }

    /**
     * getArguments must be non-null. A missing int key yields 0 and a missing string key yields
     * null, which onCreateView checks for currency and merchant name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = this.getArguments();
        balance = arguments.getInt("balance");
        decimalPlaces = arguments.getInt("decimalPlaces");
        currency = arguments.getString("currency");
        merchantName = arguments.getString("merchantName");
        deviceName = arguments.getString("DEVICE_NAME");
        pairedAccessPacket = arguments.getString("PAIRED_ACCESS_PACKET");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_ble_connection_layout_9, container, false);

        this.txtCredit = view.findViewById(R.id.txtCredit);
        this.txtMerchant = view.findViewById(R.id.txtMerchant);
        this.txtSelectionHint = view.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        this.txtBottomHint = view.findViewById(R.id.fragment_ble_connection_bottom_hint);

        this.sugarPlus = view.findViewById(R.id.btnPlus);
        this.sugarMinus = view.findViewById(R.id.btnMinus);

        // The layout must contain this button, since addDisconnectButton dereferences it.
        this.addDisconnectButton(view.findViewById(R.id.btnDisconnect));

        // A null placeholder at index 0 makes each button's list index equal its number: btn1
        // lands at 1 and btn24 at 24. getSelectionFromButton relies on this, and the click
        // listener rejects any result below 1.
        this.addSelectionButton(null, new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn1), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn2), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn3), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn4), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn5), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn6), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn7), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn8), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn9), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn10), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn11), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn12), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn13), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn14), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn15), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn16), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn17), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn18), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn19), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn20), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn21), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn22), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn23), new SelectionButtonClickListener());
        this.addSelectionButton(view.findViewById(R.id.btn24), new SelectionButtonClickListener());

        // Must run before unlockUserInterfaceAndResetAll, whose resetSugar sets a background on
        // every tick with no null check.
        this.initializeSugarTicks(view);

        // The parser is used only to check that the paired access packet can be parsed.
        AccessPacketParser parser = new AccessPacketParserBuilder(this.pairedAccessPacket).build();

        if (this.deviceName != null)
            this.deviceName = this.deviceName.trim();
        else
            this.deviceName = "No Name";

        // On a failed check the listener is asked to disconnect, but setup continues and the view
        // is still returned.
        if (this.currency == null || this.merchantName == null || parser == null) {
            Log.e(LOG_TAG, "Controlli a null falliti: currency = " + this.currency + ", merchantName = " + this.merchantName + ", pairedAccessPacket = " + this.pairedAccessPacket);
            this.getFragmentListener().disconnectClicked();
        }

        // Enables the buttons with default backgrounds, clears both kinds of preselection,
        // attaches the sugar listeners, sets the default hints and zeroes the sugar level.
        this.unlockUserInterfaceAndResetAll();

        this.initCreditTextWithDefaultScaleFactor(balance, this.merchantName);

        this.updateFreeDrinksBadge(this.pairedAccessPacket);

        return view;
    }

    /**
     * Detaching the sugar listeners keeps the sugar level fixed from the moment a selection is
     * sent until the next unlock.
     */
    @Override
    public void lockUserInterface() {
        super.lockUserInterface();
        this.sugarMinus.setOnClickListener(null);
        this.sugarPlus.setOnClickListener(null);
    }

    /**
     * Restores buttons and sugar control but leaves the hint texts and the current sugar level as
     * they are.
     */
    @Override
    public void unlockUserInterfaceAndResetButtonsColor() {
        super.unlockUserInterfaceAndResetButtonsColor();
        this.sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        this.sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
    }

    /**
     * The full reset also returns the hint texts to the selection prompt and the sugar ticks to
     * zero.
     */
    @Override
    public void unlockUserInterfaceAndResetAll() {
        super.unlockUserInterfaceAndResetAll();

        this.sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        this.sugarPlus.setOnClickListener(new SugarPlusOnClickListener());

        txtSelectionHint.setText(R.string.hot_drinks_selections);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
        txtBottomHint.setText(R.string.select_your_drink);
        this.resetSugar();
    }

    /**
     * Stores the amount in balance and refreshes only the credit label. The merchant label set at
     * creation stays unchanged.
     */
    @Override
    public void setCreditWithFixedDefaultScaleFactor(int amount) {
        this.balance = amount;
        final String creditText = Util.formatToStringAmount(amount, this.decimalPlaces, this.currency);
        Util.shrinkCurrencySymbolAndSetInTextView(this.txtCredit, creditText);
    }

    /**
     * The base class shades the annotated button and drops it from the preselection set. Here the
     * sugar buttons become active again and the hints return to the default prompt.
     */
    @Override
    public void numericPreselectionDeactivated() {
        super.numericPreselectionDeactivated();
        this.sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        this.sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
        this.setSelectionText(null);
    }

    /**
     * The click that led here locked the interface, so after the base class records the
     * preselection, a toast in the unresolved color prompts for a drink and the hints and sugar
     * listeners are restored.
     */
    @Override
    public void numericPreselectionActivated() {
        super.numericPreselectionActivated();

        ToastManager.showColouredToast(
                ContextCompat.getColor(getContext(), this.getUnresolvedColor()),
                getContext().getString(R.string.choose_drink_now),
                getContext(),
                false
        );

        this.setSelectionText(null);
        this.sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        this.sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
    }

    /**
     * The interface steps match numericPreselectionActivated. Only the base-class bookkeeping
     * differs, making the annotated selection the single exclusive one.
     */
    @Override
    public void numericExclusivePreselectionActivated() {
        super.numericExclusivePreselectionActivated();

        ToastManager.showColouredToast(
                ContextCompat.getColor(getContext(), this.getUnresolvedColor()),
                getContext().getString(R.string.choose_drink_now),
                getContext(),
                false
        );

        this.setSelectionText(null);
        this.sugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        this.sugarPlus.setOnClickListener(new SugarPlusOnClickListener());
    }

    /**
     * Background for idle selection buttons. getClickedColorDrawable supplies the highlight used
     * by lightSelectionButton.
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
     * A click stores the number, locks the interface, highlights the button, updates the hints and
     * sends the selection.
     */
    private class SelectionButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Yields -1 for a button not in the list and 0 for the placeholder slot, and both are
            // ignored.
            int selection = getSelectionFromButton((Button) v);
            if (selection < 1) return;
            // Stored first because the base-class preselection callbacks later read it through
            // getAnnotatedSelection.
            annotateSelection(selection);

            // Locking before highlighting keeps the highlight, because disableSelectionButtons
            // only disables buttons and does not touch their backgrounds.
            lockUserInterface();
            lightSelectionButton(selection);

            setSelectionText(selection);

                // Sends the current sugar level in encoded form, so three lit ticks send 4.
                getFragmentListener().selectionClicked(selection, getEncodedSugar());

        }
    }

    private class SugarPlusOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            increaseSugar();
        }
    }

    private class SugarMinusOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            decreaseSugar();
        }
    }

    /**
     * Only whether the argument is null matters, since the number itself is never shown.
     */
    private void setSelectionText(@Nullable Integer selectionNr) {
        if (selectionNr != null) {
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
     * Unlike setCreditWithFixedDefaultScaleFactor, this leaves balance untouched and also sets the
     * merchant label.
     */
    private void initCreditTextWithDefaultScaleFactor(int amount, String merchantName) {
        this.txtMerchant.setText(merchantName);
        final String creditText = Util.formatToStringAmount(amount, this.decimalPlaces, this.currency);
        Util.shrinkCurrencySymbolAndSetInTextView(this.txtCredit, creditText);
    }
}
