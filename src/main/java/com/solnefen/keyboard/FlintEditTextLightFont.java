/*
 * EditText field that applies the light typeface from getFont() in each constructor, after the
 * superclass constructor has run, so it replaces any typeface set earlier.
 */
package com.solnefen.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/*
 * Edit text field using the light font style
 */

public class FlintEditTextLightFont extends FlintEditText {

    public FlintEditTextLightFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(getFont().getLightFont());
    }

    public FlintEditTextLightFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setTypeface(getFont().getLightFont());
    }

    public FlintEditTextLightFont(Context context) {
        super(context);
        this.setTypeface(getFont().getLightFont());
    }
}
