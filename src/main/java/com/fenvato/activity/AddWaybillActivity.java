/*
 * Lets the user choose a driver and a vehicle from two spinners and submit them as a waybill for
 * the goods id passed in the intent. onCreate requests both lists, and updateUI fills each spinner
 * with text labels plus a label-to-ID map. The add click accepts a choice only if the spinner text
 * is a key of its map, then sends the matching IDs. The MSG_ADD_WAYBILL reply shows a toast and
 * closes the screen.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obvato.NiceSpinner;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.DriverItem;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.VehicleItem;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_waybill)
public class AddWaybillActivity extends BaseActivity {
    /**
     * Handler codes that route the three replies in updateUI.
     */
    protected static final int MSG_GET_DRIVERS = 1;
    protected static final int MSG_GET_VEHICLES = 2;
    protected static final int MSG_ADD_WAYBILL = 3;

    /**
     * A single request for page 0 asks for up to this many rows, so each list loads in one call.
     */
    protected static final int PAGE_SIZE = 100000;

    @ViewInject(R.id.ns_driver)
    private NiceSpinner ns_driver;
    @ViewInject(R.id.ns_vehicle)
    private NiceSpinner ns_vehicle;

    private int goodsId;

    /**
     * Label-to-ID maps built in updateUI. When a label repeats, the map keeps the ID of the last
     * item with it.
     */
    HashMap<String, Integer> driverMap;
    HashMap<String, Integer> vehicleMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        driverMap = new HashMap<>();
        vehicleMap = new HashMap<>();

        // Defaults to 0 when the extra is absent, and that 0 is sent as is.
        goodsId = getIntent().getIntExtra("goods_id", 0);

        ns_driver.setDropDownView(ns_driver);
        ns_vehicle.setDropDownView(ns_vehicle);

        HttpUtils.getIntance().getDriverList(0, PAGE_SIZE, loginUser.Token,
                new CommonStringCallback(handler, MSG_GET_DRIVERS));

        HttpUtils.getIntance().getVehicleList(0, PAGE_SIZE, loginUser.Token,
                new CommonStringCallback(handler, MSG_GET_VEHICLES));

    }

    @Event(R.id.iv_title_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.btn_waybill_add)
    private void onWaybillAddClick(View view) {

        // This check fails until the driver list has loaded and an item is chosen, because only
        // labels added by updateUI are keys.
        if (!driverMap.containsKey(ns_driver.getText())) {
            Toast.makeText(this, "请选择司机", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!vehicleMap.containsKey(ns_vehicle.getText())) {
            Toast.makeText(this, "请选择车辆", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("aassssss111  ",driverMap.toString() );
        Log.e("aassssss222  ",vehicleMap.toString() );

        loadingDialog.show("提交中...");

        HttpUtils.getIntance().addWaybill(loginUser.Token,
                goodsId,
                vehicleMap.get(ns_vehicle.getText()),
                driverMap.get(ns_driver.getText()),
                new CommonStringCallback(handler, MSG_ADD_WAYBILL));
    }


    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);

        switch (msg.what) {
            case MSG_GET_DRIVERS:
                List<DriverItem> driverItems = DriverItem.parseList(msg.jsonData);

                ArrayList<String> driverLabels = new ArrayList<>();
                for (int i = 0; i < driverItems.size(); i++) {

                    // The label is UserName/Mobile; for example, A and 100 give "A/100". The same
                    // string is the map key, so the spinner text maps back to the ID.
                    driverLabels.add(driverItems.get(i).UserName + "/" + driverItems.get(i).Mobile);
                    driverMap.put(driverItems.get(i).UserName + "/" + driverItems.get(i).Mobile, driverItems.get(i).ID);
                }

                ns_driver.setDataList(driverLabels);

                break;
            case MSG_GET_VEHICLES:
                List<VehicleItem> vehicleItems = VehicleItem.parseList(msg.jsonData);
                Log.e("DRIVER_____   ",msg.jsonData.toString());
                ArrayList<String> vehicleLabels = new ArrayList<>();
                for (int i = 0; i < vehicleItems.size(); i++) {

                    vehicleLabels.add(vehicleItems.get(i).PlateNumber);
                    // The plate number is both the shown label and the key.
                    vehicleMap.put(vehicleItems.get(i).PlateNumber, vehicleItems.get(i).ID);
                }

                ns_vehicle.setDataList(vehicleLabels);
                break;
            case MSG_ADD_WAYBILL:
                Toast.makeText(this, "摘单成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

}
