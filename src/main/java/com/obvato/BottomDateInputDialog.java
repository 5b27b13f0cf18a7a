/*
 * Shows a bottom-anchored dialog of three wheels (year, month, day) that fills a date into the
 * given EditText in place of typing. Touching the field clears it, sets each wheel to today's date
 * and shows the dialog; confirming writes the chosen date as year-month-day and dismisses it. The
 * month and day wheel listeners keep the day within the chosen month's length, using
 * SpecialCalendar's day count for the chosen year and month. The soft keyboard is suppressed so
 * the wheels are the field's only input.
 */
package com.obvato;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvato.enhancedcalendar.SpecialCalendar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BottomDateInputDialog {
    private Activity context;

    private EditText mEdit;

    private Dialog dialog;

    private View mPopupView;

    private TextView btn_commit;
    private TextView btn_cancel;

    private WheelView wl_year;
    private WheelView wl_month;
    private WheelView wl_day;

    /**
     * First year offered and the year wheel's index base: index i stands for year 2000 + i.
     */
    private static final int YEARBASE = 2000;

    public BottomDateInputDialog(Activity context, EditText edit) {
        this.context = context;
        mEdit = edit;

        dialog = new Dialog(this.context, R.style.Theme_Light_NoTitle_NoShadow_Dialog);

        // Full width, content height, zero decor padding and bottom gravity make the dialog span
        // the screen edge to edge along the bottom.
        final Window win = dialog.getWindow();
        win.setWindowAnimations(R.style.Animation_Bottom_Rising);
        win.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);

        mPopupView = LayoutInflater.from(this.context).inflate(R.layout.dialog_date_input, null);
        mPopupView.setFocusable(false);

        dialog.setContentView(mPopupView);

        final Calendar calendar = Calendar.getInstance();

        btn_cancel = mPopupView.findViewById(R.id.btn_date_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_commit = mPopupView.findViewById(R.id.btn_date_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each wheel index turns back into its value: with year index 24, month index 1
                // and day index 8 this gives "2024-02-09".
                String time = String.format("%d-%02d-%02d", wl_year.getSeletedIndex() + YEARBASE, wl_month.getSeletedIndex() + 1, wl_day.getSeletedIndex() + 1);

                mEdit.setText(time);
                dialog.dismiss();
            }
        });

        wl_year = mPopupView.findViewById(R.id.wl_year);

        List<String> yearlist = new ArrayList<String>();
        // Years run from 2000 through the current year inclusive, so the current year is always
        // the last item.
        for (int year = YEARBASE; year <= calendar.get(Calendar.YEAR); year++) {
            yearlist.add(year + "年");
        }

        wl_year.setOffset(2);
        wl_year.setItems(yearlist);
        // Selecting the day again lets its listener keep it within the month of the new year.
        wl_year.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                wl_day.setSeletion(wl_day.getSeletedIndex());
            }
        });

        wl_month = mPopupView.findViewById(R.id.wl_month);

        List<String> monthlist = new ArrayList<String>();
        for (int month = 1; month <= 12; month++) {
            monthlist.add(month + "月");
        }

        wl_month.setOffset(2);
        wl_month.setItems(monthlist);
        wl_month.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            private SpecialCalendar sc = new SpecialCalendar();

            @Override
            public void onSelected(int selectedIndex, String item) {
                // The month listener reads the month from the wheel, not from selectedIndex, so
                // the same day count is worked out as in the day listener.
                int days = sc.getDaysOfMonth(sc.isLeapYear(wl_year.getSeletedIndex() + YEARBASE), wl_month.getSeletedIndex() + 1);

                int selectedDayIndex = wl_day.getSeletedIndex();

                // keep the selected day within the new month's length
                if (days - 1 < selectedDayIndex) {
                    wl_day.setSeletion(days - 1);
                }
            }
        });

        wl_day = mPopupView.findViewById(R.id.wl_day);

        List<String> daylist = new ArrayList<String>();
        for (int day = 1; day <= 31; day++) {
            daylist.add(day + "日");
        }

        wl_day.setOffset(2);
        wl_day.setItems(daylist);
        // Checks the day the user picked against the month's length: for a 30-day month, picking
        // the 31st (index 30) gives 29 < 30, so the wheel moves back to index 29, the 30th.
        wl_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            private SpecialCalendar sc = new SpecialCalendar();

            @Override
            public void onSelected(int selectedIndex, String item) {
                int days = sc.getDaysOfMonth(sc.isLeapYear(wl_year.getSeletedIndex() + YEARBASE), wl_month.getSeletedIndex() + 1);

                if (days - 1 < selectedIndex) {
                    wl_day.setSeletion(days - 1);
                }
            }
        });

        // Runs once at construction, before the touch listener exists, so the field never brings
        // up the keyboard.
        hideSoftInputMethod();
        mEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEdit.setText("");

                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based and matches the month index directly, while
                // DAY_OF_MONTH starts at 1 and needs the minus one.
                wl_year.setSeletion(calendar.get(Calendar.YEAR) - YEARBASE);
                wl_month.setSeletion(calendar.get(Calendar.MONTH));
                wl_day.setSeletion(calendar.get(Calendar.DAY_OF_MONTH) - 1);

                dialog.show();
                // Returning false leaves the touch unconsumed, so the EditText still handles the
                // event itself.
                return false;
            }
        });
    }

    public void hideSoftInputMethod() {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN covers the window; the reflective call below also stops
        // the keyboard opening when this field gains focus.
        this.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // the hidden method that suppresses the soft keyboard was renamed across API levels
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        if (currentVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }

        // Below API 14 neither method name is set, so the field gets TYPE_NULL and accepts no
        // keyboard input at all.
        if (methodName == null) {
            mEdit.setInputType(InputType.TYPE_NULL);
        } else {
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);

                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEdit, false);
            } catch (NoSuchMethodException e) {
                // If the named method is absent at run time, this falls back to the same TYPE_NULL
                // setting used on older API levels.
                mEdit.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
