package com.obvato;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenvato.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The control library's example: its controls on one screen (layout obvato_example), then the date
 * dialog opened from the date field. Run: mvn test -Dtest=LibraryExample (Surefire's default skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.obvato_example);
        System.out.println("== obvato_example: " + AppTestBase.texts(activity.getWindow().getDecorView()));
        EditText date = activity.findViewById(R.id.example_date);
        new BottomDateInputDialog(activity, date);
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== date dialog: " + AppTestBase.texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.btn_date_commit).performClick();
        System.out.println("== picked: " + date.getText());
    }
}
