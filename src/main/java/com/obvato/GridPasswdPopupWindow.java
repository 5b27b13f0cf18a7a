/*
 * Builds a bottom popup for entering a six-digit payment password, entirely in code. A hidden
 * one-pixel EditText receives the keystrokes; its TextWatcher mirrors the length into six grey
 * cells as dots and calls the listener with the text once all six digits are typed. show clears
 * the previous entry, writes the amount due and displays the popup, and tapping the cell row puts
 * focus back on the hidden field.
 */
package com.obvato;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup at the bottom with the amount to pay and a grid of six password cells; it hands the
 * password on as soon as six digits are in.
 */
public class GridPasswdPopupWindow extends PopupWindow {

    public interface OnPasswordInputFinish {
        void inputFinish(String password);
    }

    /**
     * The same constant sizes the cell array, the input's length filter and the completion check,
     * so changing it keeps all three in step.
     */
    private static final int LENGTH = 6;
    private final TextView tvMoney;
    private final EditText etPassword;
    private final TextView[] cells = new TextView[LENGTH];

    public GridPasswdPopupWindow(Activity activity, final OnPasswordInputFinish listener) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(30, 30, 30, 30);
        TextView title = new TextView(activity);
        title.setText("请输入支付密码");
        root.addView(title);
        tvMoney = new TextView(activity);
        root.addView(tvMoney);
        LinearLayout grid = new LinearLayout(activity);
        for (int i = 0; i < LENGTH; i++) {
            cells[i] = new TextView(activity);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setBackgroundColor(Color.LTGRAY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 100, 1);
            lp.setMargins(4, 4, 4, 4);
            grid.addView(cells[i], lp);
        }
        root.addView(grid);
        etPassword = new EditText(activity);
        // The numeric password input type brings up a digit keyboard and keeps the typed text
        // hidden.
        etPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // Fully transparent and 1x1, the field stays in the layout so it can still take focus and
        // input while only the cells show.
        etPassword.setAlpha(0);
        root.addView(etPassword, new LinearLayout.LayoutParams(1, 1));
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < LENGTH; i++) {
                    // Cell i shows a dot when at least i + 1 digits exist, e.g. 3 typed digits
                    // fill cells 0 to 2 and blank cells 3 to 5.
                    cells[i].setText(i < s.length() ? "●" : "");
                }
                // The length filter stops input at six, so this fires on reaching six; deleting a
                // digit and typing it again fires it once more.
                if (s.length() == LENGTH) {
                    listener.inputFinish(s.toString());
                }
            }
        });
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassword.requestFocus();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup must be focusable for the hidden EditText to receive keyboard input.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void show(View anchor, double payMoney, double couponUse) {
        // Clearing first runs the watcher with length 0, blanking all cells before the popup
        // appears.
        etPassword.setText("");
        // Shows the difference to two decimals, e.g. 100 and 12.5 give 87.50.
        tvMoney.setText("支付金额：￥" + String.format("%.2f", payMoney - couponUse));
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        etPassword.requestFocus();
    }
}
