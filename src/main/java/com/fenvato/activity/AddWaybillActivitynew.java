/*
 * Lets the user choose a driver and a vehicle in two AutoCompleteTextView fields and submit them
 * as a waybill for the goods id from the intent. onCreate requests both lists. updateUI adds a
 * label per item to driverList or vehicleList, maps each label to its ID and attaches a
 * SearchAdapter over that list. On submit the typed text must equal a label exactly. The matching
 * IDs are then sent, and the MSG_ADD_WAYBILL reply shows a toast and closes the screen.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.fenvato.adapter.SearchAdapter;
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

@ContentView(R.layout.activity_add_waybill_new)
public class AddWaybillActivitynew extends BaseActivity {
    protected static final int MSG_GET_DRIVERS = 1;
    protected static final int MSG_GET_VEHICLES = 2;
    protected static final int MSG_ADD_WAYBILL = 3;

    /**
     * A single request for page 0 asks for up to this many rows, so each list loads in one call.
     */
    protected static final int PAGE_SIZE = 100000;

    @ViewInject(R.id.ns_driver)
    private AutoCompleteTextView ns_driver;
    @ViewInject(R.id.ns_vehicle)
    private AutoCompleteTextView ns_vehicle;

    private int goodsId;

    /**
     * Label-to-ID maps. When a label repeats, the map keeps the ID of the last item with it.
     */
    HashMap<String, Integer> driverMap;
    HashMap<String, Integer> vehicleMap;
    private List<DriverItem> driverItems;
    /**
     * Adapter sources kept as fields. The shown code only appends to them, so a second reply of
     * the same kind would add its labels again.
     */
    private ArrayList<String> driverList=new ArrayList<>();
    private ArrayList<String> vehicleList=new ArrayList<>();
    private List<VehicleItem> httpList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        driverMap = new HashMap<>();
        vehicleMap = new HashMap<>();
        driverItems=new ArrayList<DriverItem>();

        // Defaults to 0 when the extra is absent, and that 0 is sent as is.
        goodsId = getIntent().getIntExtra("goods_id", 0);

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

        Log.e("aassssss   ",ns_driver.getText().toString());

        // toString() turns the Editable into a String so it can equal a String key. Text that is
        // typed or edited but is not a full label fails here.
        if (!driverMap.containsKey(ns_driver.getText().toString())) {
            Toast.makeText(this, "请选择司机", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!vehicleMap.containsKey(ns_vehicle.getText().toString())) {
            Toast.makeText(this, "请选择车辆", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e("你 ====  ",ns_vehicle.getText().toString() );
        Log.e("DATAS",ns_driver.getText()+"---DRIVER_KEY" );
        Log.e("DATAS",ns_vehicle.getText()+"---VEHICLE_KEY" );
        Log.e("DATAS",vehicleMap.toString()+"---VEHICLEMAP" );
        Log.e("DATAS",driverMap.toString()+"---DIVERMAP" );
        Log.e("DATAS",vehicleMap.get(ns_vehicle.getText())+"---VEHICLEMAP_tostring" );
        Log.e("DATAS",driverMap.get(ns_driver.getText())+"---DIVERMAP_tostring" );
        Log.e("DATAS",goodsId+"---GOODSID" );
        loadingDialog.show("提交中...");
        // The lookups use toString() too, because an Editable never equals a String key, so get()
        // on the Editable itself would return null.
        Integer vehicleId=vehicleMap.get(ns_vehicle.getText().toString());
        Integer driverId=driverMap.get(ns_driver.getText().toString());
        HttpUtils.getIntance().addWaybill(loginUser.Token,
                goodsId,
                vehicleId,
                driverId,
                new CommonStringCallback(handler, MSG_ADD_WAYBILL));
    }


    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);

        switch (msg.what) {
            case MSG_GET_DRIVERS:
                driverItems = DriverItem.parseList(msg.jsonData);
                List<DriverItem> driverHttpList = DriverItem.parseList(msg.jsonData);
                Log.e("MSG_GET_DRIVERS    ",msg.jsonData.toString());
                Log.e("MSG_GET_DRIVERS +++   ",driverHttpList.toString());
                for (int i = 0; i < driverItems.size(); i++) {
                    // The label is UserName/Mobile; for example, A and 100 give "A/100". The same
                    // string is the map key, so the chosen text maps back to the ID.
                    driverList.add(driverItems.get(i).UserName + "/" + driverItems.get(i).Mobile);
                    driverMap.put(driverItems.get(i).UserName + "/" + driverItems.get(i).Mobile, driverItems.get(i).ID);
                }

                SearchAdapter<String> driverAdapter=new SearchAdapter<>(this,android.R.layout.simple_list_item_1,driverList,-1);
                ns_driver.setAdapter(driverAdapter);
                // The field is left empty after the adapter is set, so submit passes only once the
                // user has typed or picked a full label.
                ns_driver.setText("");
                break;
            case MSG_GET_VEHICLES:
               httpList = VehicleItem.parseList(msg.jsonData);
                List<VehicleItem> vehicleItems=VehicleItem.parseList(msg.jsonData);
                Log.e("MSG_GET_VEHICLES",msg.jsonData.toString());
                Log.e("MSG_GET_VEHICLES+++",vehicleItems.toString());

                for (int i = 0; i < httpList.size(); i++) {
                    vehicleList.add(httpList.get(i).PlateNumber);
                    // The plate number is both the shown label and the key. Two vehicles with one
                    // plate keep the last ID.
                    vehicleMap.put(httpList.get(i).PlateNumber, httpList.get(i).ID);
                }
                SearchAdapter<String> vehicleAdapter=new SearchAdapter<>(this,android.R.layout.simple_list_item_1,vehicleList,-1);
                ns_vehicle.setAdapter(vehicleAdapter);
                ns_vehicle.setText("");
                break;
            case MSG_ADD_WAYBILL:
                Toast.makeText(this, "摘单成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

}
