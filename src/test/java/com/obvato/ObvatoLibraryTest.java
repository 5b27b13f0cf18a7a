/*
 * Drives the library's controls as an app would, inside a Robolectric activity that shows layout
 * obvato_example, which the @Before method builds fresh for every test. Tests tap views with
 * synthetic down/up events, then idle the main looper so that posted work has run before they
 * assert. Popups are found through the application's shadow and dialogs through ShadowDialog.
 * Region grids are read and clicked by the "address" value of each adapter item map. The database
 * tests compare a helper made on the application context with one made through DatabaseContext,
 * and add rows directly with SQL.
 */
package com.obvato;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obvato.dto.DatabaseContext;
import com.obvato.dto.ProvinceCityZoneDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's example: its controls on one screen (layout obvato_example), used as an app uses
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class ObvatoLibraryTest {

    private Activity activity;

    @Before
    public void openExampleScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.obvato_example);
        // Runs whatever the setup posted to the main looper, so views are laid out and settled
        // before a test touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void idKeypadTypesDigitsAndXDeletesAndCloses() {
        NiceIdentifyInput input = activity.findViewById(R.id.example_idcard);
        List<String> seen = new ArrayList<>();
        // Records every text the control reports and answers true once 18 characters are in; the
        // test then expects the keypad to be closed after the 18th key.
        input.addCallBack((text, view) -> {
            seen.add(text);
            return text.length() == 18;
        });

        touch(input);
        PopupWindow keypad = latestPopup();
        assertTrue(keypad.isShowing());
        // 17 digits and then X make the 18 characters the callback waits for.
        for (char c : "11010519491231002".toCharArray()) {
            key(keypad, c);
        }
        key(keypad, 'X');
        assertEquals("11010519491231002X", input.getText().toString());
        assertFalse("a full number closes the keypad", keypad.isShowing());

        // Reopening and pressing D must report the text without its last character, the 17 digits,
        // as the newest callback value.
        touch(input);
        key(keypad, 'D');
        assertEquals("11010519491231002", seen.get(seen.size() - 1));
        keypad.getContentView().findViewById(R.id.btn_ok).performClick();
        assertFalse(keypad.isShowing());
    }

    @Test
    public void regionPickerWalksProvincesCitiesAndBack() {
        NiceAdressSpinner spinner = activity.findViewById(R.id.example_region);
        String[] picked = new String[2];
        spinner.addCallBack((province, city) -> {
            picked[0] = province;
            picked[1] = city;
        });

        // Opening the spinner shows the provinces first: four in the example data.
        spinner.performClick();
        PopupWindow popup = latestPopup();
        GridView grid = popup.getContentView().findViewById(R.id.gv_region);
        assertEquals(Arrays.asList("北京市", "河北省", "山东省", "河南省"), names(grid));

        // A municipality goes straight to its districts; the back control returns to the four
        // provinces, with an idle so the grid has been refilled.
        pick(grid, "北京市");
        assertEquals("a municipality lists its districts", Arrays.asList("东城区", "朝阳区", "海淀区"), names(grid));
        popup.getContentView().findViewById(R.id.txv_puw_region_backlastlevel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, names(grid).size());

        pick(grid, "河北省");
        assertEquals(Arrays.asList("石家庄市", "唐山市", "保定市"), names(grid));
        // Picking a city closes the popup, hands province and city to the callback, and leaves
        // only the city as the spinner's text.
        pick(grid, "唐山市");
        assertFalse(popup.isShowing());
        assertEquals("河北省", picked[0]);
        assertEquals("唐山市", picked[1]);
        assertEquals("唐山市", spinner.getText());

        // the other controls of the screen draw, and the arrow of the XTextView takes the tap
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing the whole screen into an 800-pixel-high bitmap only checks that every control
        // draws without throwing.
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        XTextView xtext = activity.findViewById(R.id.example_xtext);
        boolean[] right = new boolean[1];
        xtext.setDrawableClickListener(new XTextView.DrawableClickListener() {
            @Override
            public void onDrawableLeftClick(View v) {
            }

            @Override
            public void onDrawableRightClick(View v) {
                right[0] = true;
            }
        });
        // An up event near the right end of the view, 5 pixels from the top, must count as a tap
        // on the right drawable.
        xtext.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xtext.getRight() - 2, 5, 0));
        assertTrue(right[0]);
    }

    @Test
    public void shippedDatabaseAnswersLikeTheOneBuiltFromThePlists() {
        ProvinceCityZoneDatabaseHelper built = new ProvinceCityZoneDatabaseHelper(RuntimeEnvironment.getApplication());
        // Both helpers must agree on the provinces and, for each province, on its cities and on
        // getSupCity.
        ProvinceCityZoneDatabaseHelper shipped = new ProvinceCityZoneDatabaseHelper(new DatabaseContext(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("北京市", "河北省", "山东省", "河南省"), built.getProvinceSelector());
        assertEquals(built.getProvinceSelector(), shipped.getProvinceSelector());
        for (String province : built.getProvinceSelector()) {
            assertEquals(built.getCitySelector(province), shipped.getCitySelector(province));
            assertEquals(built.getSupCity(province), shipped.getSupCity(province));
        }
        // Shandong has exactly two cities in the helper made through DatabaseContext.
        assertEquals(Arrays.asList("济南市", "青岛市"), shipped.getCitySelector("山东省"));
    }

    @Test
    public void regionsBeyondTheShippedSubset() {
        SQLiteDatabase db = new ProvinceCityZoneDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Adds province 5 with remark 直辖市 and province 6 with an empty remark; city 8 hangs under
        // 5 and zone 16 under city 8.
        db.execSQL("insert into T_Province(id,name,remark) values(?,?,?),(?,?,?)", new Object[]{5, "天津市", "直辖市", 6, "台湾省", ""});
        db.execSQL("insert into T_City(id,name,pid) values(?,?,?)", new Object[]{8, "天津市", 5});
        db.execSQL("insert into T_Zone(id,name,pid) values(?,?,?)", new Object[]{16, "和平区", 8});
        // A new helper on the same application context must see the rows inserted through the
        // first one.
        ProvinceCityZoneDatabaseHelper helper = new ProvinceCityZoneDatabaseHelper(RuntimeEnvironment.getApplication());
        // With zone 16 as its only district, Tianjin must list 和平区, the zones of its one city, not
        // the city itself.
        assertEquals("a second municipality lists its own districts", Arrays.asList("和平区"), helper.getCitySelector("天津市"));
        assertEquals("和平区", helper.getCity("天津市").get(0).get("address"));

        NiceAdressSpinner spinner = activity.findViewById(R.id.example_region);
        String[] picked = new String[2];
        spinner.addCallBack((province, city) -> {
            picked[0] = province;
            picked[1] = city;
        });
        // The search runs before the picker opens, and the idle lets its work finish first.
        spinner.search("中国");
        shadowOf(Looper.getMainLooper()).idle();
        spinner.performClick();
        PopupWindow popup = latestPopup();
        pick(popup.getContentView().findViewById(R.id.gv_region), "台湾省");
        assertFalse("a province without cities closes the picker", popup.isShowing());
        assertEquals("台湾省", picked[0]);
        // A province without cities reports an empty city string, not null.
        assertEquals("", picked[1]);
    }

    @Test
    public void controlsMadeFromCode() {
        // A BackHeader made in code must draw onto a 100x40 canvas without being laid out.
        new BackHeader(activity).draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
        NiceAddressSelector selector = new NiceAddressSelector(activity);
        // A null third part still sets province and city.
        selector.setAddress("河北省", "唐山市", null);
        assertEquals("河北省", selector.getProvince());
        assertEquals("唐山市", selector.getCity());

        BackHeader header = activity.findViewById(R.id.example_header);
        // After a full draw the header is clean; a new title must mark it dirty again.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertFalse(header.isDirty());
        header.setExampleString("新标题");
        assertTrue("a new title is drawn", header.isDirty());
    }

    @Test
    public void xtextTapsInAnIndentedRow() {
        XTextView xtext = new XTextView(activity);
        xtext.setText("地址");
        xtext.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.xiangxiajiantou, 0, R.mipmap.xiangxiajiantou, 0);
        LinearLayout row = new LinearLayout(activity);
        row.addView(xtext, 200, 60);
        LinearLayout screen = new LinearLayout(activity);
        screen.setPadding(100, 0, 0, 0);
        screen.addView(row);
        // The row is indented 100 pixels by the screen's padding, so the 200x60 view's window
        // position differs from its local one.
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> taps = new ArrayList<>();
        xtext.setDrawableClickListener(new XTextView.DrawableClickListener() {
            @Override
            public void onDrawableLeftClick(View v) {
                taps.add("left");
            }

            @Override
            public void onDrawableRightClick(View v) {
                taps.add("right");
            }
        });
        int[] at = new int[2];
        xtext.getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        // Taps go through the decor view at window coordinates: 5 pixels in hits the left
        // drawable, 100 the text, 195 the right drawable.
        for (int x : new int[]{5, 100, 195}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + 5, 0));
            decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0] + x, at[1] + 5, 0));
        }
        // Exactly one left and one right tap, in that order; the middle tap reports nothing.
        assertEquals(Arrays.asList("left", "right"), taps);
    }

    @Test
    public void dateDialogKnowsLeapYears() {
        EditText date = activity.findViewById(R.id.example_date);
        // Constructing the dialog ties it to the date field, so a later touch on the field opens
        // it.
        new BottomDateInputDialog(activity, date);

        assertEquals("2024-02-29", pickDate(date, 2024, 2, 29));
        // In 2023 February has 28 days, so day 29 comes back as the 28th.
        assertEquals("29 February of a common year snaps to the 28th", "2023-02-28", pickDate(date, 2023, 2, 29));
    }

    private String pickDate(EditText date, int year, int month, int day) {
        touch(date);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((WheelView) dialog.findViewById(R.id.wl_year)).setSeletion(year - 2000);
        ((WheelView) dialog.findViewById(R.id.wl_month)).setSeletion(month - 1);
        ((WheelView) dialog.findViewById(R.id.wl_day)).setSeletion(day - 1);
        // The wheels were set by index: the year counts from 2000, month and day from zero, so
        // 2024-02-29 is 24, 1, 28. Commit writes yyyy-MM-dd into the field and closes the dialog.
        dialog.findViewById(R.id.btn_date_commit).performClick();
        assertFalse(dialog.isShowing());
        return date.getText().toString();
    }

    /** A tap at the right end of the view. */
    private static void touch(View v) {
        // The coordinates are local to the view, 2 pixels in from its right edge; the idle lets a
        // popup or dialog opened by the tap appear.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() - 2, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, v.getWidth() - 2, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A key of the ID keypad: a digit, X, or D for delete. */
    private void key(PopupWindow keypad, char c) {
        // X and D have fixed ids; a digit's id is looked up by name at run time, so '7' finds
        // num_7.
        int id = c == 'X' ? R.id.num_x : c == 'D' ? R.id.btn_del
                : activity.getResources().getIdentifier("num_" + c, "id", activity.getPackageName());
        keypad.getContentView().findViewById(id).performClick();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item is a Map whose "address" entry is the shown name; a missing entry would
            // read as "null".
            names.add(String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(i)).get("address")));
        }
        return names;
    }

    private static void pick(GridView grid, String name) {
        // The position is the name's index in the grid, -1 if the name is absent; the idle lets
        // the grid refill or the popup close.
        grid.performItemClick(null, names(grid).indexOf(name), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
