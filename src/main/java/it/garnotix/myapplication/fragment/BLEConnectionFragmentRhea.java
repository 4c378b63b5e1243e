/*
 * Holds the state and behavior shared by the drink-selection fragments: the ordered list of
 * selection buttons, the disconnect button, a per-second connection countdown, the sugar level
 * with five tick views, and exclusive or cumulative preselections. Subclasses register their views
 * in onCreateView through addSelectionButton, addDisconnectButton and initializeSugarTicks.
 * onAttach requires a ConnectionFragmentListener and creates the Handler, and onStart then starts
 * the countdown that calls disconnectClicked when time runs out. The preselection callbacks read
 * the selection stored by annotateSelection, so a click must annotate before they run.
 */
package it.garnotix.myapplication.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import it.garnotix.myapplication.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class BLEConnectionFragmentRhea extends BLEConnectionFragment {

    private static final String LOG_TAG = "BLEConnectFragmentRhea";

    /**
     * Stays disabled until the 5-second delay in startConnectionTimer sets readyForDisconnection.
     */
    private Button disconnectButton;

    /**
     * Seconds left before ConnectionTimeChecker requests disconnection. It is reloaded from the
     * ble_connection_time_default integer resource.
     */
    private int remainingTime;
    /**
     * Created in onAttach and nulled in onDetach. Once it is null, the countdown stops
     * rescheduling itself.
     */
    private Handler handler;

    private ConnectionFragmentListener listener;

    /**
     * Null means no exclusive preselection. This field and preSelections are not both filled,
     * because each activation callback clears the other.
     */
    private Integer exclusivePreselection = null;
    /**
     * Stays 0 until annotateSelection is called.
     */
    private int annotatedSelection = 0;
    /**
     * Number of lit ticks, kept within 0..5 by increaseSugar, decreaseSugar and resetSugar.
     */
    private int annotatedSugar = 0;
    private boolean backButtonLocked = false;
    private boolean readyForDisconnection = false;
    private boolean userInteractionAvailable = false;
    private final View[] sugarTicks = new View[5];
    /**
     * The list index is the selection number, and entries may be null.
     */
    private final ArrayList<Button> selectionButtons = new ArrayList<>();

    private final Runnable connectionTimeChecker = new ConnectionTimeChecker();

    /**
     * Insertion order lets getSelectionNumberText list selections in the order they were added,
     * and duplicates collapse into one entry.
     */
    private final Set<Integer> preSelections = new LinkedHashSet<>(10);

    public abstract boolean hasPagination();
    public abstract boolean hasNumericPreSelections();
    public abstract void switchPage(int currentPage);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetRemainingTime();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ConnectionFragmentListener)
            this.listener = (ConnectionFragmentListener) context;
        else throw new RuntimeException(context.toString() + " must implement ConnectionFragmentListener");

        // Bound to the looper of the calling thread, which for lifecycle callbacks is the main
        // thread.
        this.handler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.startConnectionTimer();
    }

    @Override
    public void onStop() {
        // Removing the pending tick stops the countdown while the fragment is stopped. onStart
        // restarts it with a fresh remainingTime.
        this.stopStatusRepeatingTask();
        super.onStop();
    }

    @Override
    public void onDetach() {
        // From here on, getFragmentListener returns null and ConnectionTimeChecker stops running.
        this.handler = null;
        this.listener = null;
        super.onDetach();
    }

    /***
     * Aggiunge un button di selezione delle bevande alla collezione.
     * @param button button da aggiungere
     */
    void addSelectionButton(final Button button, final View.OnClickListener onClickListener) {
        if (button != null)
            button.setOnClickListener(onClickListener);

        // A null entry is still added so that later buttons keep their positions. That position is
        // the selection number returned by getSelectionFromButton.
        selectionButtons.add(button);
    }

    /***
     * Aggiunge il button per sollecitare la disconnessione
     * dal dispositivo bluetooth.
     * @param disconnectButton button della disconnessione
     */
    void addDisconnectButton(final Button disconnectButton) {
        this.disconnectButton = disconnectButton;
        // The disconnectButton argument must be non-null.
        this.disconnectButton.setOnClickListener(new DisconnectClickListener());
    }

    /***
     * Illumina un button di selezione con lo sfondo di selezione.
     * @param idx indice del button
     */
    void lightSelectionButton(int idx) {
        // Exceptions such as an out-of-range index or a null placeholder entry are logged and
        // swallowed, so a bad index leaves every button unchanged.
        try {
            this.selectionButtons.get(idx).setBackground(getClickedColorDrawable());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in lightSelectionButton: " + e.getMessage());
        }
    }

    /***
     * Oscura un button di selezione con lo sfondo non selezionato.
     * @param idx indice del button
     */
    void shadeSelectionButton(int idx) {
        // Unlike lightSelectionButton, errors here are not caught, so idx must name a registered
        // non-null button.
        this.selectionButtons.get(idx).setBackground(this.getUnclickedColorDrawable());
    }

    /***
     * Trasforma il button in numero di bevanda.
     * @param button button cliccato
     * @return numero bevanda del button cliccato
     */
    int getSelectionFromButton(Button button) {
        // Returns -1 when the button was never registered.
        return this.selectionButtons.indexOf(button);
    }

    /***
     * Abilita i button di selezione e il disconnect button.
     * @param setUncoloredBg definisce se resettare il colore di background dei bottoni
     */
    void enableSelectionButtons(boolean setUncoloredBg) {
        this.userInteractionAvailable = true;

        for (Button button : this.selectionButtons) {
            if (button != null) {
                button.setEnabled(true);

                if (setUncoloredBg)
                    button.setBackground(this.getUnclickedColorDrawable());
            }
        }

        // The disconnect button is enabled here only once the startup delay has passed. Until
        // then, the delayed task in startConnectionTimer enables it later.
        if (readyForDisconnection) {
            this.disconnectButton.setEnabled(true);
            this.disconnectButton.setBackgroundResource(this.getUnresolvedColor());
        }
    }

    void disableSelectionButtons() {
        for (Button button : this.selectionButtons) {
            if (button != null) {
                button.setEnabled(false);
            }
        }

        // The disconnect button is disabled and greyed whenever the selections are disabled.
        this.disconnectButton.setEnabled(false);
        this.disconnectButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.rheamote_gray, null));
    }

    /***
     * Disabilita l'interazione utente.
     */
    public void lockUserInterface() {
        // backButtonIsLocked reports this flag until an unlock or preselection callback clears it.
        this.backButtonLocked = true;
        disableSelectionButtons();
    }

    /***
     * Sblocca l'interazione utente e reimposta il colore dei button a quello predefinito
     */
    public void unlockUserInterfaceAndResetButtonsColor() {
        this.backButtonLocked = false;
        enableSelectionButtons(true);
    }

    /***
     * Sblocca l'interazione utente reimpostando il colore dei button a quello predefinito
     * e reimpostando le preselezioni.
     */
    @Override
    public void unlockUserInterfaceAndResetAll() {
        // The buttons are re-enabled first, then both kinds of preselection are cleared.
        this.unlockUserInterfaceAndResetButtonsColor();
        this.resetExclusivePreselection();
        this.resetPreSelections();
    }

    public void numericPreselectionDeactivated() {
        this.backButtonLocked = false;
        // Enabling without a background reset lets the other cumulative preselections keep their
        // highlight.
        this.shadeSelectionButton(this.getAnnotatedSelection());
        this.enableSelectionButtons(false);
        // Set.remove takes an Object, so the int is boxed and removed by value.
        this.preSelections.remove(this.annotatedSelection);
    }

    public void numericPreselectionActivated() {
        this.backButtonLocked = false;

        // When switching from exclusive to cumulative mode, the old exclusive button is dimmed
        // before the new one is lit.
        if (this.getExclusivePreselection() != null)
            this.shadeSelectionButton(this.getExclusivePreselection());

        this.lightSelectionButton(this.getAnnotatedSelection());
        this.enableSelectionButtons(false);

        this.preSelections.add(this.annotatedSelection);

        this.exclusivePreselection = null;
    }

    public void numericExclusivePreselectionActivated() {
        this.backButtonLocked = false;

        // Resetting every background first and then lighting leaves only the annotated button
        // highlighted. The reverse order would erase the highlight.
        this.enableSelectionButtons(true);
        this.lightSelectionButton(this.getAnnotatedSelection());

        this.preSelections.clear();

        this.exclusivePreselection = this.annotatedSelection;
    }

    @Override
    public boolean backButtonIsLocked() {
        return backButtonLocked;
    }

    /***
     * Conta il tempo di connessione rimanente e sollecita la disconnessione allo scadere.
     */
    private class ConnectionTimeChecker implements Runnable {
        @Override
        public void run() {
            // After onDetach nulls the handler, the checker neither reposts itself nor calls the
            // listener.
            if (handler != null) {
                handler.postDelayed(this, 1000);

                // Fires only when the count is exactly 0, and the count then goes negative and
                // keeps ticking. With a start of 60, the call happens on the run about 60 seconds
                // after the first and not again until resetRemainingTime.
                if (remainingTime == 0)
                    listener.disconnectClicked();

                remainingTime--;
            }
        }
    }

    private class DisconnectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Locking first keeps further taps out while disconnection is handled.
            lockUserInterface();
            getFragmentListener().disconnectClicked();
        }
    }

    /**
     * Examples: exclusive 3 with button 5 gives "3+5", and with button 3 gives "3+". Preselections
     * {2,4} with button 7 give "2+4+7". No preselections with button 5 give "5", and with no
     * button at all give "--".
     */
    String getSelectionNumberText(Integer currentButton) {
        StringBuilder sb = new StringBuilder();

        if (this.getExclusivePreselection() != null) {
            sb.append(this.getExclusivePreselection()).append("+");

            if (currentButton != null && !this.getExclusivePreselection().equals(currentButton))
                sb.append(currentButton);
        } else if (!this.getPreSelections().isEmpty()) {
            for (Integer selection : this.getPreSelections())
                sb.append(selection).append("+");

            if (currentButton != null && !this.getPreSelections().contains(currentButton))
                sb.append(currentButton);
        } else if (currentButton != null) {
            sb = new StringBuilder(String.valueOf(currentButton));
        } else {
            sb = new StringBuilder("--");
        }

        return sb.toString();
    }

    void initializeSugarTicks(View viewRoot)
    {
        if (viewRoot != null) {
            this.sugarTicks[0] = viewRoot.findViewById(R.id.sugar_tick_1);
            this.sugarTicks[1] = viewRoot.findViewById(R.id.sugar_tick_2);
            this.sugarTicks[2] = viewRoot.findViewById(R.id.sugar_tick_3);
            this.sugarTicks[3] = viewRoot.findViewById(R.id.sugar_tick_4);
            this.sugarTicks[4] = viewRoot.findViewById(R.id.sugar_tick_5);
        }
        else
            Log.e(LOG_TAG, "Error: viewRoot == null in initializeSugarTicks");
    }

    void increaseSugar()
    {
        // Capped at five ticks. Going from 2 to 3 paints the third tick, at index 2.
        if (this.annotatedSugar < 5) {
            this.annotatedSugar++;
            try {
                this.sugarTicks[this.annotatedSugar - 1].setBackgroundColor(this.getResources().getColor(R.color.rheamote_orange));
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "Error: sugarTicks not initialized: perhaps initializeSugarTicks() not called");
            }
        }
    }

    void decreaseSugar()
    {
        // Going from 3 to 2 gives the third tick, at index 2, its border background back.
        if (this.annotatedSugar > 0) {
            this.annotatedSugar--;
            try {
                this.sugarTicks[this.annotatedSugar].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, null));
            } catch (NullPointerException e) {
                Log.e(LOG_TAG, "Error: sugarTicks not initialized: perhaps initializeSugarTicks() not called");
            }
        }
    }

    void resetSugar()
    {
        this.annotatedSugar = 0;

        // There is no null check, so the ticks must already be bound by initializeSugarTicks.
        for (int i = 0; i < sugarTicks.length; i++)
            this.sugarTicks[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_border, null));
    }

    void annotateSelection(int selection) {
        this.annotatedSelection = selection;
    }

    int getAnnotatedSelection() {
        return annotatedSelection;
    }

    Set<Integer> getPreSelections() {
        return preSelections;
    }

    void resetPreSelections() {
        this.preSelections.clear();
    }

    Integer getExclusivePreselection() {
        return exclusivePreselection;
    }

    void resetExclusivePreselection() {
        this.exclusivePreselection = null;
    }

    /**
     * Maps the tick count to the value sent with a selection: 0→1, 1→2, 2→3, 3→4, 4→6, 5→7. The
     * default 0 is unreachable while annotatedSugar stays within 0..5.
     */
    int getEncodedSugar() {
        switch (annotatedSugar) {

            case 1: return 2;

            case 2: return 3;

            case 3: return 4;

            case 4: return 6;

            case 5: return 7;

            case 0: return 1;

            default: return 0;
        }
    }

    private void startConnectionTimer() {
        // Without a view there is no disconnect button to enable, so the countdown is not started.
        if (getView() == null) return;

        // After 5 s disconnection is allowed. The button is enabled at once if the selections are
        // already enabled, and otherwise by the next enableSelectionButtons.
        handler.postDelayed(() -> {
            readyForDisconnection = true;
            if (userInteractionAvailable) {
                disconnectButton.setEnabled(true);
                disconnectButton.setBackgroundResource(getUnresolvedColor());
            }
        }, 5000);

        this.resetRemainingTime();
        // The first tick runs synchronously and then reposts itself every second.
        connectionTimeChecker.run();
    }

    @Override
    public void resetRemainingTime() {
        // Being public, this lets callers extend the countdown, and the running checker uses the
        // new value on its next tick.
        remainingTime = getResources().getInteger(R.integer.ble_connection_time_default);
    }

    private void stopStatusRepeatingTask() {
        handler.removeCallbacks(connectionTimeChecker);
    }

    /**
     * Returns null before onAttach and after onDetach.
     */
    ConnectionFragmentListener getFragmentListener() {
        return listener;
    }
}
