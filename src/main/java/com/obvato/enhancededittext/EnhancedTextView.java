/*
 * Keeps the prefix and the text separately and displays their concatenation, so changing either
 * one keeps the other.
 */
package com.obvato.enhancededittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows a prefix before its text.
 */
public class EnhancedTextView extends TextView {

    /**
     * Both fields start empty and a null argument is stored as empty, so "null" never appears on
     * screen. For example, prefix "$" with text "5" shows "$5", and then setText(null) shows "$".
     */
    private String prefixText = "";
    private String text = "";

    public EnhancedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        super.setText(prefixText + this.text);
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText == null ? "" : prefixText;
        super.setText(this.prefixText + text);
    }
}
