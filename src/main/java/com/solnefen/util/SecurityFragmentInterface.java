/*
 * Callbacks an implementer receives when one of three security toggle buttons is clicked.
 */
package com.solnefen.util;

import android.widget.ToggleButton;

public interface SecurityFragmentInterface {
    public void stayLoggedInButtonClick(ToggleButton btn);
    public void maskCvvButtonClick(ToggleButton btn);
    public void maskCardScanButtonClick(ToggleButton btn);
}
