/*
 * Connection screens call this to send a choice to the machine or to end the connection.
 */
package it.garnotix.myapplication.fragment;

/**
 * Implemented by the activity that hosts a connection screen: it sends the user's choices to the
 * machine and ends the connection.
 */
public interface ConnectionFragmentListener {

    /**
     * Screens without a sugar control send 0 here, as the tests show.
     */
    void selectionClicked(int selection, int sugar);

    /**
     * @param preselection 1 for A, 2 for B, or null when none was chosen
     */
    void selectionAndPreselectionClicked(Integer preselection, int selection);

    void disconnectClicked();
}
