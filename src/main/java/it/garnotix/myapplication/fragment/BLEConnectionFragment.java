/*
 * The calls every connection screen answers for its host and for MDBUtil: unlocking and resetting,
 * whether back may disconnect, credit and badge redraws, and the screen's colors.
 */
package it.garnotix.myapplication.fragment;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

/**
 * Base of every connection screen that BLEConnectionFragmentBuilder builds. MDBUtil and the host
 * activity talk to the screen through these methods.
 */
public abstract class BLEConnectionFragment extends Fragment {

    public abstract void unlockUserInterfaceAndResetAll();

    /**
     * A color resource id, not a resolved color.
     */
    public abstract int getUnresolvedColor();

    /**
     * While this is true, MainActivity ignores the back key.
     */
    public abstract boolean backButtonIsLocked();

    public abstract void resetRemainingTime();

    public abstract void setCreditWithFixedDefaultScaleFactor(int balance);

    public abstract void updateFreeDrinksBadge(String pairedAccessPacket);

    public abstract Drawable getUnclickedColorDrawable();

    public abstract Drawable getClickedColorDrawable();
}
