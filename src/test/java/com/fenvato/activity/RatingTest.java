/*
 * Robolectric tests for the rating, rating-display, complaint and consultation screens, run
 * against an in-process test server. Each test registers or logs in users and drives a screen by
 * setting views and clicking. It then waits for the result toast and checks what the server
 * stored. The `finishedWaybill` helper writes a waybill row straight into the server's `waybills`
 * table and parses the same JSON into the `WaybillItem` the screens receive, so the app side and
 * the server side agree. The first test switches users partway through, so the rating is written
 * by the carrier and read by the owner.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvato.AppTestBase;
import com.fenvato.vo.User;
import com.fenvato.vo.WaybillItem;
import com.google.gson.JsonObject;
import com.obvato.SimpleRatingBar;
import com.wl.jhm.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RatingTest extends AppTestBase {

    /** A finished waybill of the shipper, carried by the carrier, as the server keeps it. */
    private WaybillItem finishedWaybill(int ownerId, int carrierId) throws Exception {
        // The same JsonObject is inserted into the server table and then parsed below, so the item
        // handed to the screen carries exactly the ids stored on the server.
        JsonObject w = new JsonObject();
        w.addProperty("owner_id", ownerId);
        w.addProperty("carrier_id", carrierId);
        w.addProperty("goods_id", 7);
        w.addProperty("status", 4);
        server.insert("waybills", w);
        // parseList reads an object holding a "list" array, so the single row is wrapped as
        // {"list":[row]}; get(0) takes its only entry.
        return WaybillItem.parseList(new JSONObject("{\"list\":[" + w + "]}")).get(0);
    }

    private Intent withWaybill(Class<?> cls, WaybillItem waybill) {
        // The intent is built from the Robolectric application context and carries the waybill
        // under the "waybillItem" extra, which is the key both the rating and the complaint screen
        // are started with here.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("waybillItem", waybill);
    }

    @Test
    public void carrierRatesTheOwnerThenTheOwnerSeesItsRatingsHistoryAndDetail() throws Exception {
        // The owner is only registered, not logged in; the carrier logs in on the next line, so
        // the rating is submitted as the carrier against the owner.
        int owner = register("registerTuoYunUser", "13800000021").getAsJsonObject("user_info").get("id").getAsInt();
        User carrier = login("registerChengYunUser", "13800000022", "identity", "1");
        YunDanPingJiaActivity rate = start(YunDanPingJiaActivity.class, withWaybill(YunDanPingJiaActivity.class, finishedWaybill(owner, carrier.ID)));
        ((SimpleRatingBar) rate.findViewById(R.id.effectiveness)).setRating(5);
        ((SimpleRatingBar) rate.findViewById(R.id.Safety)).setRating(4);
        ((SimpleRatingBar) rate.findViewById(R.id.quality)).setRating(4);
        ((SimpleRatingBar) rate.findViewById(R.id.Satisfaction)).setRating(3);
        type(rate, R.id.et_pingjia_other, "准时");
        click(rate, R.id.tv_btn);
        waitForToast("已完成评价");
        // The stored rating names the owner, not the logged-in carrier, as the rated user.
        assertEquals(owner, server.table("ratings").get(0).get("rated_user_id").getAsInt());

        // Logging in as the owner switches the device user, so the display screen loads the
        // owner's ratings.
        login("login", "13800000021");
        PingJiaShowActivity show = start(PingJiaShowActivity.class);
        TextView count = show.findViewById(R.id.tv_pingjia_numer);
        // The count is filled in asynchronously, so the test waits until it reads one rating
        // before checking the other fields.
        waitFor(() -> "1次".equals(count.getText().toString()));
        // The average is the mean of the four bars set above: (5 + 4 + 4 + 3) / 4 = 16 / 4 = 4.0.
        assertEquals("4.0", ((TextView) show.findViewById(R.id.tv_pingjia_average)).getText().toString());
        assertEquals(5f, ((SimpleRatingBar) show.findViewById(R.id.effectiveness)).getRating(), 0);

        click(show, R.id.show_historical);
        // waitForStarted returns the intent the display screen fired, and that intent is used to
        // start the history screen.
        PingjiaShowHistoryActivity history = start(PingjiaShowHistoryActivity.class, waitForStarted(show));
        RecyclerView rows = history.findViewById(R.id.history_recyc);
        // A RecyclerView creates its child rows only on measure and layout; without these two
        // calls texts() and getChildAt(0) would find no rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertTrue(texts(rows).contains("准时"));
        // Tapping the first history row opens the detail for that rating.
        rows.getChildAt(0).performClick();
        PingjiaAllActivity detail = start(PingjiaAllActivity.class, waitForStarted(history));
        TextView phone = detail.findViewById(R.id.tv_pingjia_phone);
        waitFor(() -> "13800000021".equals(phone.getText().toString()));
        assertEquals("准时", ((TextView) detail.findViewById(R.id.pingjiaall_content)).getText().toString());
    }

    @Test
    public void noRatingsShowsTheEmptyView() throws Exception {
        login("registerTuoYunUser", "13800000023");
        PingJiaShowActivity show = start(PingJiaShowActivity.class);
        // With no ratings stored, the screen shows its empty view and hides the content layout.
        waitFor(() -> show.findViewById(R.id.is_show).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, show.findViewById(R.id.show_ll).getVisibility());
    }

    @Test
    public void shipperComplainsAboutTheCarrierAndAsksAQuestionAndSeesBoth() throws Exception {
        User shipper = login("registerTuoYunUser", "13800000024");
        int carrier = register("registerChengYunUser", "13800000025", "identity", "1").getAsJsonObject("user_info").get("id").getAsInt();
        // The shipper is the waybill owner here and the freshly registered carrier is the carrier,
        // so the complaint is raised against the carrier.
        YunDanTouSuActivity complain = start(YunDanTouSuActivity.class, withWaybill(YunDanTouSuActivity.class, finishedWaybill(shipper.ID, carrier)));
        ((com.obvato.NiceSpinner) complain.findViewById(R.id.sp_tousu_per)).setText("承运人");
        type(complain, R.id.txt_detail, "迟到");
        click(complain, R.id.btn_tousu_commit);
        waitForToast("已完成投诉");

        ConsultActivity consult = start(ConsultActivity.class);
        type(consult, R.id.txt_detail, "怎么开发票");
        click(consult, R.id.btn_consult);
        waitForToast("已完成咨询");

        // The complaint row on the server is edited in place so that the list shows a known
        // creation time, which is checked below.
        server.table("complaints").get(0).addProperty("create_time", "2026-01-02 03:04:05");
        TouSuManagerActivity mine = start(TouSuManagerActivity.class);
        RecyclerView rows = mine.findViewById(R.id.rv_item);
        // Two items are expected: the complaint and the consultation submitted above.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        // The height is twice the 800 used earlier, so both rows get laid out and rendered.
        rows.layout(0, 0, 480, 1600);
        String shown = texts(rows);
        // The rendered text is passed as the failure message, so a failed check prints what the
        // list actually shows.
        assertTrue(shown, shown.contains("13800000025") && shown.contains("迟到") && shown.contains("平台") && shown.contains("待处理"));
        assertTrue(shown, shown.contains("2026-01-02 03:04:05"));
        // The tip link on the list screen leads to the consultation screen.
        click(mine, R.id.tv_complaint_tip);
        assertEquals(ConsultActivity.class.getName(), waitForStarted(mine).getComponent().getClassName());
    }
}
