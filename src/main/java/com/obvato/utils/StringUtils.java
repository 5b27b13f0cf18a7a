package com.obvato.utils;

import android.text.Editable;
import android.widget.EditText;

/**
 * String checks and the text editing of the library's own keypads: insert at the cursor and
 * delete before it.
 */
public class StringUtils {

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Puts the text at the cursor, replacing a selection. */
    public static void addEditString(EditText edit, String text) {
        Editable editable = edit.getText();
        int start = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
        int end = Math.max(0, Math.max(edit.getSelectionStart(), edit.getSelectionEnd()));
        editable.replace(start, end, text);
    }

    /** Deletes the selection, or else the character before the cursor. */
    public static void deleteEditString(EditText edit) {
        Editable editable = edit.getText();
        int start = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
        int end = Math.max(0, Math.max(edit.getSelectionStart(), edit.getSelectionEnd()));
        if (start < end) {
            editable.delete(start, end);
        } else if (start > 0) {
            editable.delete(start - 1, start);
        }
    }
}
