/* Stand-in for MPAndroidChart (served by no registry here): keeps what it is given and draws nothing. */
package com.github.mikephil.charting.components;

public class Description {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
