/*
 * Shows the customer's credit and merchant name, takes a two-digit drink selection from ten
 * numeric buttons and sends it at once, with no sugar step. The entered digits live in
 * selectedDigits. Each digit tap pushes a digit and lights its button, Back pops one and shades
 * it, and showSelectionNumber only redraws the text. OK gets a listener once a second digit is
 * entered. Pressing it locks the interface, shows the dispensing messages and passes the two
 * digits, packed into one number, with 0 as the second argument, to the fragment listener.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import it.garnotix.ble.core.access_packet.AccessPacketParser;
import it.garnotix.ble.core.access_packet.AccessPacketParserBuilder;
import it.garnotix.myapplication.R;
import it.garnotix.myapplication.util.Util;

import java.util.Stack;

public class BLEConnectionFragmentLayout10NS extends BLEConnectionFragmentRhea
{
    private AppCompatTextView txtCredit, txtMerchant;
    private AppCompatTextView txtSelectionHint, txtBottomHint, selectionTextView;
    private AppCompatImageView btnBack;
    private AppCompatButton btnOK;

    private int balance;
    private int decimalPlaces;
    private String currency;
    private String merchantName;
    private String deviceName;
    private String pairedAccessPacket;

    /**
     * Up to two digits, with get(0) the first one pressed; computeTransformedSelectionNumber needs
     * exactly two of them.
     */
    private Stack<Integer> selectedDigits = new Stack<>();

    private static final String LOG_TAG = "BLEFragment10NS";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be set, or the first read throws. A missing int key reads as 0
        // and a missing string key as null.
        Bundle args = getArguments();
        balance = args.getInt("balance");
        decimalPlaces = args.getInt("decimalPlaces");
        currency = args.getString("currency");
        merchantName = args.getString("merchantName");
        deviceName = args.getString("DEVICE_NAME");
        pairedAccessPacket = args.getString("PAIRED_ACCESS_PACKET");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflates the same layout resource as BLEConnectionFragmentLayout10 but wires only the
        // digit, Back, OK and disconnect controls.
        View rootView = inflater.inflate(R.layout.fragment_ble_connection_layout_10, container, false);

        txtCredit = rootView.findViewById(R.id.txtCredit);
        txtMerchant = rootView.findViewById(R.id.txtMerchant);
        txtSelectionHint = rootView.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        txtBottomHint = rootView.findViewById(R.id.fragment_ble_connection_bottom_hint);
        selectionTextView = rootView.findViewById(R.id.new_fragment_ble_connection_selection);

        Button btnDisconnect = rootView.findViewById(R.id.btnDisconnect);
        addDisconnectButton(btnDisconnect);

        addSelectionButton(rootView.findViewById(R.id.btn0), new SelectionButtonClickListener());
        addSelectionButton(rootView.findViewById(R.id.btn1), new SelectionButtonClickListener());
        addSelectionButton(rootView.findViewById(R.id.btn2), new SelectionButtonClickListener());
        addSelectionButton(rootView.findViewById(R.id.btn3), new SelectionButtonClickListener());
        addSelectionButton(rootView.findViewById(R.id.btn4), new SelectionButtonClickListener());
        addSelectionButton(rootView.findViewById(R.id.btn5), new SelectionButtonClickListener());
        addSelectionButton(rootView.findViewById(R.id.btn6), new SelectionButtonClickListener());
        addSelectionButton(rootView.findViewById(R.id.btn7), new SelectionButtonClickListener());
        addSelectionButton(rootView.findViewById(R.id.btn8), new SelectionButtonClickListener());
        addSelectionButton(rootView.findViewById(R.id.btn9), new SelectionButtonClickListener());

        btnBack = rootView.findViewById(R.id.btnBack);
        btnOK = rootView.findViewById(R.id.btnOk);

        AccessPacketParser accessPacketParser = new AccessPacketParserBuilder(pairedAccessPacket).build();

        deviceName = (deviceName != null) ? deviceName.trim() : "No Name";

        // A failed check asks the listener to disconnect, but the method does not return early, so
        // the view is still set up and returned.
        if (currency == null || merchantName == null || accessPacketParser == null)
        {
            Log.e(LOG_TAG, "Controlli a null falliti: currency = " + currency + ", merchantName = "
                    + merchantName + ", pairedAccessPacket = " + pairedAccessPacket);
            getFragmentListener().disconnectClicked();
        }

        unlockUserInterfaceAndResetAll();
        initCreditTextWithDefaultScaleFactor(balance, merchantName);
        updateFreeDrinksBadge(pairedAccessPacket);

        return rootView;
    }


    @Override
    public void lockUserInterface()
    {
        super.lockUserInterface();

        // After the base lock, Back and OK lose their listeners, so nothing can change or resend
        // the selection while it is being dispensed.
        btnBack.setOnClickListener(null);
        btnOK.setOnClickListener(null);
    }


    @Override
    public void unlockUserInterfaceAndResetButtonsColor()
    {
        super.unlockUserInterfaceAndResetButtonsColor();
        // Back is re-armed whenever the base unlocks, so digits can be deleted again after a lock.
        btnBack.setOnClickListener(new BtnDeleteClickListener());
    }


    @Override
    public void unlockUserInterfaceAndResetAll()
    {
        // After the base reset, Back is re-armed, the hints go back to their idle texts, and the
        // digits are cleared so "--" is shown.
        super.unlockUserInterfaceAndResetAll();

        btnBack.setOnClickListener(new BtnDeleteClickListener());

        txtSelectionHint.setText(R.string.hot_drinks_selections);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
        txtBottomHint.setText(R.string.select_your_drink);

        selectedDigits = new Stack<>();
        showSelectionNumber();
    }


    @Override
    public void setCreditWithFixedDefaultScaleFactor(int balance)
    {
        this.balance = balance;

        String amountString = Util.formatToStringAmount(balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, amountString);
    }


    @Override
    public Drawable getUnclickedColorDrawable()
    {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_secondary_color, null);
    }


    @Override
    public Drawable getClickedColorDrawable()
    {
        return ResourcesCompat.getDrawable(getResources(), R.drawable.background_primary_color, null);
    }


    @Override
    public int getUnresolvedColor()
    {
        return R.color.rheamote_orange;
    }


    @Override
    public boolean hasNumericPreSelections()
    {
        return false;
    }


    @Override
    public void numericPreselectionActivated()
    {
    }


    @Override
    public void numericExclusivePreselectionActivated()
    {
    }


    @Override
    public void numericPreselectionDeactivated()
    {
    }


    @Override
    public boolean hasPagination()
    {
        return false;
    }


    @Override
    public void switchPage(int pageNumber)
    {
    }


    @Override
    public void updateFreeDrinksBadge(String pairedAccessPacket)
    {
    }


    /*****************************************************************************************
     *                                                                                       *
     *  INIZIO SIMILARITA'                                                                   *
     *                                                                                       *
     *****************************************************************************************/

    private void showMessagesForSelectionMade()
    {
        txtSelectionHint.setText(R.string.hot_drink_selected);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
        txtBottomHint.setText(R.string.drink_dispensing);
    }


    private void initCreditTextWithDefaultScaleFactor(int balance, String merchantName)
    {
        txtMerchant.setText(merchantName);

        String s = Util.formatToStringAmount(balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, s);
    }

    private void showSelectionNumber()
    {
        // One digit 4 shows "-4", digits 4 then 7 show "47", and any other count shows "--".
        // Unlike the sugar variant, no value is returned; the number sent is built separately.
        switch(selectedDigits.size())
        {
            case 1:
                selectionTextView.setText("-" + String.valueOf(selectedDigits.get(0)));
                break;

            case 2:
                selectionTextView.setText(String.valueOf(selectedDigits.get(0))
                        + String.valueOf(selectedDigits.get(1)));
                break;

            default:
                selectionTextView.setText("--");
        }
    }


    /** Si trasforma la selezione da "xy" a x * 256 + y */
    private int computeTransformedSelectionNumber()
    {
        // Needs exactly two digits, or get(1) throws. The first digit goes into the high byte and
        // the second into the low byte, so digits 4 then 7 give 4*256+7 = 1031, that is 0x0407,
        // not 47.
        return selectedDigits.get(0) * 16 * 16 + selectedDigits.get(1);
    }

    /** Listener comune a tutti i tasti selezione. Si occupa di illuminare il tasto e aggiungere il
     *  relativo numero
     */
    private class SelectionButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            int selectionButtonPressed = getSelectionFromButton((Button)view);

            // A negative result is ignored, leaving the digits and the OK button as they were.
            if (selectionButtonPressed < 0)
            {
                return;
            }

            // Cases 0 and 1 both push and light the digit, which caps entry at two; a third tap
            // leaves the stack unchanged.
            switch (selectedDigits.size())
            {
                case 0: // nessuna cifra inserita
                    selectedDigits.push(selectionButtonPressed);
                    lightSelectionButton(selectionButtonPressed);
                    break;

                case 1:
                    selectedDigits.push(selectionButtonPressed);
                    lightSelectionButton(selectionButtonPressed);
                    break;

                default:
            }

            // OK attivo solo con due cifre inserite
            if (selectedDigits.size() == 2)
            {
                // A new listener is attached on each tap that leaves two digits, including an
                // ignored third tap.
                btnOK.setOnClickListener(new BtnOkClickListener());
            }

            showSelectionNumber();
        } // fine metodo
    }


    private class BtnDeleteClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Removes the last digit and un-highlights its button; a tap with an empty stack
            // changes nothing.
            if (!selectedDigits.isEmpty())
            {
                shadeSelectionButton(selectedDigits.pop());
            }

            showSelectionNumber();
            // OK is disarmed after every delete, since at most one digit can remain once one is
            // removed.
            btnOK.setOnClickListener(null);
        }
    }


    private class BtnOkClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Locking first removes this listener, so a second tap cannot send the selection
            // again.
            lockUserInterface();
            showMessagesForSelectionMade();

            // Sends the packed number, with 0 in the position where the sugar variant passes
            // getEncodedSugar().
            getFragmentListener().selectionClicked(computeTransformedSelectionNumber(), 0);
        }
    }

}
