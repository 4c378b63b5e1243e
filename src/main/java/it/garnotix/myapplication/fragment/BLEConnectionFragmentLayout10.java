/*
 * Shows the customer's credit and merchant name, takes a drink selection of up to two digits from
 * ten numeric buttons, then moves to a sugar panel before the selection is sent. The entered
 * digits live in selectedDigits. Each digit tap pushes a digit and lights its button, Back pops
 * one and shades it, and computeAndShowSelectionNumber turns the stack into both the text on
 * screen and the number that is sent. The digit OK button hides the digit table and opens the
 * sugar panel. The sugar OK button locks the interface and passes the number and getEncodedSugar()
 * to the fragment listener, while the sugar back button returns everything to digit entry.
 * Listeners are attached and removed as the screen moves between these stages, so only the buttons
 * of the current stage respond.
 */
package it.garnotix.myapplication.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import it.garnotix.ble.core.access_packet.AccessPacketParser;
import it.garnotix.ble.core.access_packet.AccessPacketParserBuilder;
import it.garnotix.myapplication.R;
import it.garnotix.myapplication.util.Util;

import java.util.Stack;

public class BLEConnectionFragmentLayout10 extends BLEConnectionFragmentRhea
{
    private AppCompatTextView txtCredit, txtMerchant;
    private AppCompatTextView txtSelectionHint, txtBottomHint, selectionTextView;
    private TableLayout selectionsLayout;
    private ConstraintLayout sugarLayout;
    private AppCompatImageView btnBack;
    private AppCompatButton btnOK, btnSugarBack, btnSugarOK;
    private AppCompatButton btnSugarMinus, btnSugarPlus;

    /**
     * Credit value taken from the arguments and replaced by setCreditWithFixedDefaultScaleFactor;
     * it is always shown formatted together with decimalPlaces and currency.
     */
    private int balance;
    private int decimalPlaces;
    private String currency;
    private String merchantName;
    private String deviceName;
    /**
     * Raw access packet string from the arguments; onCreateView only checks that a parser can be
     * built from it, and also hands it to updateFreeDrinksBadge.
     */
    private String pairedAccessPacket;

    /**
     * Digits entered so far, at most two. Stack keeps push order in its underlying Vector, so
     * get(0) is the first digit pressed and the top is the one Back removes.
     */
    private Stack<Integer> selectedDigits = new Stack<>();

    private static final String LOG_TAG = "TouchLessBLEFragment10";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be set, or the first read throws. A missing int key reads as 0
        // and a missing string key as null, which the null check in onCreateView catches for
        // currency and merchantName.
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
        View rootView = inflater.inflate(R.layout.fragment_ble_connection_layout_10, container, false);

        txtCredit = rootView.findViewById(R.id.txtCredit);
        txtMerchant = rootView.findViewById(R.id.txtMerchant);
        txtSelectionHint = rootView.findViewById(R.id.new_fragment_ble_connection_selection_hint);
        txtBottomHint = rootView.findViewById(R.id.fragment_ble_connection_bottom_hint);
        selectionTextView = rootView.findViewById(R.id.new_fragment_ble_connection_selection);

        selectionsLayout = rootView.findViewById(R.id.fragment_connection_table);
        sugarLayout = rootView.findViewById(R.id.sugar_interface);

        initializeSugarTicks(rootView);

        Button btnDisconnect = rootView.findViewById(R.id.btnDisconnect);
        addDisconnectButton(btnDisconnect);

        // Each digit button gets its own listener instance, but all of them share selectedDigits;
        // the digit a button stands for is read back from the view with getSelectionFromButton on
        // every tap.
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

        // These views must be looked up before unlockUserInterfaceAndResetAll runs below, because
        // that call sets listeners, texts and colours on them.
        btnBack = rootView.findViewById(R.id.btnBack);
        btnOK = rootView.findViewById(R.id.btnOk);

        btnSugarBack = rootView.findViewById(R.id.btn_sugar_no);
        btnSugarOK = rootView.findViewById(R.id.btn_sugar_ok);

        btnSugarMinus = rootView.findViewById(R.id.btnMinus);
        btnSugarPlus = rootView.findViewById(R.id.btnPlus);

        AccessPacketParser accessPacketParser = new AccessPacketParserBuilder(pairedAccessPacket).build();

        deviceName = (deviceName != null) ? deviceName.trim() : "No Name";

        // A null currency or merchant, or an access packet that yields no parser, asks the
        // listener to disconnect, but the method does not return early, so the view is still set
        // up and returned.
        if (currency == null || merchantName == null || accessPacketParser == null)
        {
            Log.e(LOG_TAG, "Controlli a null falliti: currency = " + currency + ", merchantName = "
                    + merchantName + ", pairedAccessPacket = " + pairedAccessPacket);

            getFragmentListener().disconnectClicked();
        }

        // Puts the screen into the digit entry stage with no digits and "--" shown before the
        // credit text is filled in.
        unlockUserInterfaceAndResetAll();
        initCreditTextWithDefaultScaleFactor(balance, merchantName);
        updateFreeDrinksBadge(pairedAccessPacket);

        return rootView;
    }


    @Override
    public void lockUserInterface()
    {
        // After the base class locks its own controls, Back, OK and all four sugar buttons lose
        // their listeners, so taps during dispensing do nothing.
        super.lockUserInterface();

        btnBack.setOnClickListener(null);
        btnOK.setOnClickListener(null);

        disableSugarButtonsListeners();
    }


    @Override
    public void unlockUserInterfaceAndResetAll()
    {
        // The base call unlocks and recolours the buttons. Then Back is re-armed, and the sugar
        // panel is disarmed, hidden and reset, so only digit entry responds afterwards.
        unlockUserInterfaceAndResetButtonsColor();
        btnBack.setOnClickListener(new BtnDeleteClickListener());

        disableSugarButtonsListeners();
        sugarLayout.setVisibility(View.INVISIBLE);
        resetSugar();

        txtSelectionHint.setText(R.string.hot_drinks_selections);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.BlueGigaHardGray));
        btnSugarOK.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.secondaryColor));
        txtBottomHint.setText(R.string.select_your_drink);

        // A new empty stack drops any digits entered, and showing the number then writes "--".
        selectedDigits = new Stack<>();
        computeAndShowSelectionNumber();

        selectionsLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void setCreditWithFixedDefaultScaleFactor(int balance)
    {
        // Keeps the new balance and redraws the credit with the same formatting used at start-up.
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
        // Returns the colour resource id itself, not a colour value resolved from it.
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


    /** Mostra il testo di selezione effettuata, senza inviare la selezione: l'invio avviene
     *  dall'interfaccia dello zucchero
     */
    private void selectionMade()
    {
        txtSelectionHint.setText(R.string.hot_drink_selected);
        txtSelectionHint.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
    }


    /** Mostra l'erogazione in corso ed evidenzia il tasto di conferma dello zucchero */
    private void selectionMadeWithSugar()
    {
        txtBottomHint.setText(R.string.drink_dispensing);
        btnSugarOK.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
    }


    /**
     * Called only from the digit OK listener as the sugar panel appears; new listener instances
     * are attached each time.
     */
    private void enableSugarButtonsListeners()
    {
        btnSugarOK.setOnClickListener(new SugarOkClickListener());
        btnSugarBack.setOnClickListener(new SugarBackClickListener());
        btnSugarMinus.setOnClickListener(new SugarMinusOnClickListener());
        btnSugarPlus.setOnClickListener(new SugarPlusOnClickListener());
    }


    /**
     * Used by both lock and reset, so the sugar buttons stay inert whenever the sugar panel is not
     * the active stage or dispensing has begun.
     */
    private void disableSugarButtonsListeners()
    {
        btnSugarOK.setOnClickListener(null);
        btnSugarBack.setOnClickListener(null);
        btnSugarMinus.setOnClickListener(null);
        btnSugarPlus.setOnClickListener(null);
    }


    private void initCreditTextWithDefaultScaleFactor(int balance, String merchantName)
    {
        txtMerchant.setText(merchantName);

        String s = Util.formatToStringAmount(balance, decimalPlaces, currency);
        Util.shrinkCurrencySymbolAndSetInTextView(txtCredit, s);
    }


    /** Si occupa di mostrare il valore del numero di selezione, e ne ritorna il valore
     *  (-1 se nessuna cifra e' stata inserita)
     */
    private int computeAndShowSelectionNumber()
    {
        // The digit count picks both the text and the value. One digit 4 shows "-4" and returns 4;
        // digits 4 then 7 show "47" and return 10*4+7 = 47; any other count shows "--".
        switch(selectedDigits.size())
        {
            case 1:
                selectionTextView.setText("-" + String.valueOf(selectedDigits.get(0)));
                return selectedDigits.get(0);

            case 2:
                selectionTextView.setText(String.valueOf(selectedDigits.get(0))
                        + String.valueOf(selectedDigits.get(1)));

                return 10 * selectedDigits.get(0) + selectedDigits.get(1);

            default:
                selectionTextView.setText("--");
        }

        return -1;
    }

    /***************************************************************************************
     *                                                                                     *
     *                             LISTENER SUGAR                                          *
     *                                                                                     *
     ***************************************************************************************/


    private class SugarOkClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Locking first also removes this listener, so a second tap on sugar OK cannot send
            // the selection twice.
            lockUserInterface();
            selectionMadeWithSugar();

            // The number is recomputed from the stack at send time: with a single digit 5 entered,
            // 5 is sent, and with 4 then 7, 47 is sent.
            getFragmentListener().selectionClicked(computeAndShowSelectionNumber(),
                    getEncodedSugar());

        } // fine metodo
    }


    private class SugarBackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Cancels the sugar step: the entered digits and the sugar level are reset, and the
            // digit table is shown again.
            unlockUserInterfaceAndResetAll();
        }
    }


    private class SugarMinusOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            decreaseSugar();
        }
    }


    private class SugarPlusOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            increaseSugar();
        }
    }


    /** Listener comune a tutti i tasti selezione. Si occupa di illuminare il tasto e aggiungere il
     *  relativo numero
     */
    private class SelectionButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // A negative result is ignored, leaving the digits and the OK button as they were.
            int selectionButtonPressed = getSelectionFromButton((Button)view);

            if (selectionButtonPressed < 0)
            {
                return;
            }

            // Cases 0 and 1 both push and light the digit, which caps entry at two digits; a third
            // tap falls to default and leaves the stack unchanged.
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

            // OK is armed after any accepted tap, even an ignored third one, so a single digit is
            // enough to open the sugar panel.
            btnOK.setOnClickListener(new BtnOkClickListener());
            computeAndShowSelectionNumber();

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

            // Once no digits remain, OK is disarmed so the sugar panel cannot be opened without a
            // selection.
            if (selectedDigits.isEmpty())
            {
                btnOK.setOnClickListener(null);
            }

            // Redraws after the pop: "47" becomes "-4", and "-4" becomes "--".
            computeAndShowSelectionNumber();
        }
    }


    private class BtnOkClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Digit buttons, Back and OK all stop responding, so the entered digits stay fixed
            // while the sugar panel is open; only the sugar buttons are armed at the end.
            disableSelectionButtons();

            btnBack.setOnClickListener(null);
            btnOK.setOnClickListener(null);

            selectionsLayout.setVisibility(View.INVISIBLE);
            sugarLayout.setVisibility(View.VISIBLE);
            selectionMade();

            enableSugarButtonsListeners();
        }
    }

}
