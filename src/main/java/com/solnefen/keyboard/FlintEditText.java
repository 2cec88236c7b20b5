package com.solnefen.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solnefen.util.Font;

/*
 * Base edit text field of the keyboard package. It holds the shared Font, so subclasses pick their
 * typeface with getFont().
 */

public class FlintEditText extends EditText {
    private Font font;

    public FlintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        font = Font.getInstance(context);
    }

    public FlintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        font = Font.getInstance(context);
    }

    public FlintEditText(Context context) {
        super(context);
        font = Font.getInstance(context);
    }

    public Font getFont() {
        return font;
    }
}
