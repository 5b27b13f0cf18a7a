/*
 * Exercises the fuel screens for a logged-in driver: the nearby station list and its map, the
 * payment screen with its password popup, and the refuel history. The position is set through
 * locateAt before login or before a pull. Stations come from the server's gas_stations table, so
 * the distance order and the empty case depend on the coordinates given. pay types the amount,
 * waits for the password popup and fills it. Results are read back from toasts, the activity
 * result, and the users and gas_history rows.
 */
package com.fenvato.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.fenvato.AppTestBase;
import com.fenvato.vo.User;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FuelTest extends AppTestBase {

    private User driverAt(double lat, double lng) throws Exception {
        // Sets the position before logging in, so screens started afterwards already have a
        // location.
        locateAt(lat, lng);
        return login("registerChengYunUser", "13800000031", "identity", "0");
    }

    private int stationId(String name) {
        return server.find("gas_stations", "name", name).get("id").getAsInt();
    }

    private ZhiFuActivity payScreen(int gasId) {
        // ZhiFuActivity is opened straight from an intent carrying the station id in "gasid" and
        // gun 1, without going through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiFuActivity.class)
                .putExtra("gasid", gasId).putExtra("gunnumber", 1);
        return start(ZhiFuActivity.class, intent);
    }

    private void pay(ZhiFuActivity screen, String amount, String password) throws Exception {
        type(screen, R.id.edt_pay_money, amount);
        screen.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // no loading dialog above the password
        // The popup is taken from the application shadow, which holds the most recently shown
        // popup window.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The password field is found by type, not by id: every EditText directly under the
        // popup's root gets the password. No button is tapped after this, and the callers' toasts
        // follow from setting the text alone.
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (popup.getChildAt(i) instanceof EditText) ((EditText) popup.getChildAt(i)).setText(password);
        }
    }

    private static String listed(RecyclerView list) {
        // Measure specs of 0 mean an unspecified size. The 480×2000 layout then makes the
        // RecyclerView bind and attach its rows so texts can read them; without a layout the
        // adapter has items but no child views.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return texts(list);
    }

    @Test
    public void nearbyStationsNearestFirstThenTheMapAndItsPanelOpenThePayment() throws Exception {
        driverAt(39.9300, 116.4300);
        AddOilListActivity list = start(AddOilListActivity.class);
        RecyclerView stations = list.findViewById(R.id.lv_oil);
        // Three stations are seeded for this area, so a count of 3 means the whole reply has been
        // loaded.
        waitFor(() -> stations.getAdapter().getItemCount() == 3);
        String shown = listed(stations);
        // The list must start with the nearest station and keep the other two in distance order;
        // distance and address text come from the same row.
        assertTrue(shown, shown.startsWith("中石化东城加油站 | 92#") && shown.indexOf("中石油朝阳路") < shown.indexOf("中石化海淀桥"));
        assertTrue(shown, shown.contains("1.1公里") && shown.contains("东直门南大街"));

        click(list, R.id.btn_mapview);
        // The intent the map button started is used to start AddOilActivity by hand, so the map
        // receives whatever extras the list passed.
        AddOilActivity map = start(AddOilActivity.class, waitForStarted(list));
        com.amap.api.maps.AMap drawn = ((MapView) map.findViewById(R.id.map)).getMap();
        // Four markers: the current position first, then one per station.
        waitFor(() -> drawn.getMapScreenMarkers().size() == 4);
        java.util.List<Marker> markers = drawn.getMapScreenMarkers();
        assertEquals("当前位置", markers.get(0).getTitle());
        // onMarkerClick is called directly with the third marker. Its info panel must show the
        // station listed second, and its pay button must pass that station's id as gasid.
        map.onMarkerClick(markers.get(2));
        assertEquals(View.VISIBLE, map.findViewById(R.id.layout_info).getVisibility());
        assertTrue(texts(map.findViewById(R.id.layout_info)).startsWith("中石油朝阳路加油站"));
        click(map, R.id.btn_zhifu);
        Intent toPay = waitForStarted(map);
        assertEquals(stationId("中石油朝阳路加油站"), toPay.getIntExtra("gasid", 0));
    }

    @Test
    public void noStationNearShowsTheNotice() throws Exception {
        // No seeded station lies near these coordinates, so the list shows the empty notice.
        driverAt(34.7500, 113.6200);
        AddOilListActivity list = start(AddOilListActivity.class);
        waitFor(() -> texts(list.findViewById(R.id.srl_oil)).contains("您附近没有加油站！"));
        View screen = list.findViewById(android.R.id.content);
        // Laying out the whole content view at exactly 1080×1920 checks that the notice's view
        // gets a non-zero height, not only that its text exists.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertTrue(((ViewGroup) list.findViewById(R.id.srl_oil)).getChildAt(0).getHeight() > 0);
    }

    @Test
    public void aPullWithoutAFixEndsSoTheNextPullListsTheStations() throws Exception {
        // Logged in without locateAt, so there is no position yet. The first pull has no fix and
        // must still end its refresh so that the second pull, after locating, can load.
        login("registerChengYunUser", "13800000032", "identity", "0");
        AddOilListActivity list = start(AddOilListActivity.class);
        View layout = list.findViewById(R.id.srl_oil);
        // Idling the main looper runs pending work, so each pull starts from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        pull(layout);
        shadowOf(Looper.getMainLooper()).idle();
        locateAt(39.93, 116.43);
        pull(layout);
        RecyclerView stations = list.findViewById(R.id.lv_oil);
        waitFor(() -> stations.getAdapter().getItemCount() == 3);
    }

    /** A finger drawn 390 px down the layout. */
    private static void pull(View layout) {
        // Down at y=10, moves to 200 and then 400, up at 400, all at x=100 and sharing one
        // timestamp.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 200, 400, 400};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
    }

    @Test
    public void payFromTheBalanceThenTheRefuelIsInTheHistory() throws Exception {
        User user = driverAt(39.93, 116.43);
        // The balance is set on the server row: the driver has 100 and pays 50, so 50 must remain.
        server.find("users", "mobile", user.UserMobile).addProperty("account_banlance", 100.0);
        ZhiFuActivity screen = payScreen(stationId("中石化东城加油站"));
        // "000000" is the password the server accepts in these tests; the refused case uses
        // "123456".
        pay(screen, "50", "000000");
        waitForToast("支付成功");
        // A successful payment sets RESULT_OK on the pay screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(50.0, server.find("users", "mobile", user.UserMobile).get("account_banlance").getAsDouble(), 0);

        GasUpHistoryActivity history = start(GasUpHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.lv_oil_history);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        String shown = listed(rows);
        // The history row shows the station and the amount paid from the balance, with two
        // decimals.
        assertTrue(shown, shown.startsWith("中石化东城加油站 | 余额支付:50.00元"));
    }

    @Test
    public void emptyHistoryShowsTheNotice() throws Exception {
        driverAt(39.93, 116.43);
        GasUpHistoryActivity history = start(GasUpHistoryActivity.class);
        waitFor(() -> texts(history.findViewById(R.id.srl_oil_history)).contains("没有加油记录！"));
    }

    @Test
    public void amountChecksWrongPasswordAndTooSmallABalanceAreRefused() throws Exception {
        driverAt(39.93, 116.43);
        ZhiFuActivity screen = payScreen(stationId("中石化东城加油站"));
        screen.findViewById(R.id.btn_commit).performClick();
        // An empty amount is refused before any request is made.
        waitForToast("请输入支付金额");
        // 0.001 is below one fen (0.01), so it gets the minimum-amount prompt.
        type(screen, R.id.edt_pay_money, "0.001");
        screen.findViewById(R.id.btn_commit).performClick();
        waitForToast("请输入大于1分的金额");
        // The wrong password is refused by the server. With the right one the payment still fails,
        // because this driver was given no balance.
        pay(screen, "10", "123456");
        waitForToast("支付密码错误");
        pay(screen, "10", "000000");
        waitForToast("账户余额不足");
        // None of the refused attempts may leave a refuel record.
        assertTrue(server.table("gas_history").isEmpty());
    }

    @Test
    public void payScreenShowsTheNoticesAndRefusesAnAmountThatIsNoNumber() throws Exception {
        User user = driverAt(39.93, 116.43);
        // The notice fields are set on the logged-in User object, not on the server row. The pay
        // screen joins them with a full-width comma and a space.
        user.RewardPayonline = "在线支付有奖";
        user.MinfeeFirst = "可用油资：20元";
        ZhiFuActivity screen = payScreen(stationId("中石化东城加油站"));
        assertEquals("在线支付有奖， 可用油资：20元", text(screen, R.id.txt_attention));
        // A lone "." is not a number and gets the same prompt as an empty amount. The toast is
        // read at once, so it is shown synchronously on the tap.
        type(screen, R.id.edt_pay_money, ".");
        screen.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingStationClosesThePayment() throws Exception {
        driverAt(39.93, 116.43);
        // Station id 0 matches no station, so the screen toasts and finishes itself.
        ZhiFuActivity screen = payScreen(0);
        waitForToast("对方加油站不存在");
        assertTrue(screen.isFinishing());
    }
}
