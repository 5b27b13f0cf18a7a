/*
 * Lets the user file a complaint about one waybill. onCreate fills the target spinner according to
 * the logged-in role, getTouSuPer turns the chosen text into the target's ID, and onTouSuClick
 * posts the complaint. updateUI closes the screen once a message arrives whose what equals
 * MSG_TOU_SU, the code handed to the request callback.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvato.NiceSpinner;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.WaybillItem;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_yun_dan_tou_shu)
public class YunDanTouSuActivity extends BaseActivity {

	// 控件
	@ViewInject(R.id.sp_tousu_per)
	private NiceSpinner sp_tousu_per;
	@ViewInject(R.id.txt_detail)
	private EditText txt_detail;
	@ViewInject(R.id.txt_content)
	private EditText txt_content;
	// 消息what值等参数
	protected static final int MSG_TOU_SU = 0;
	// 变量
	private WaybillItem waybillItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取单个运单详细数据
		waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");
		List<String> ownerOptions= new ArrayList<String>();
		List<String> carrierOptions= new ArrayList<String>();
		ownerOptions.add("货主");	    
		ownerOptions.add("平台");
		// Roles 2 and 4 may pick the owner or the platform, and roles 1 and 3 the carrier or the
		// platform; for any other role setDataList is never called here.
		if(loginUser.UserRole==2||loginUser.UserRole==4){
			sp_tousu_per.setDataList(ownerOptions);
		}
		carrierOptions.add("承运人");
		carrierOptions.add("平台");
		if(loginUser.UserRole==3||loginUser.UserRole==1){
			sp_tousu_per.setDataList(carrierOptions);
		}

	}
	public int getTouSuPer(){
		// Matching is by displayed text: "货主" gives OwnerID, "承运人" gives CarrierID, and "平台" or
		// anything else gives 0, so a role-2 user picking "平台" sends 0 as the target.
		if("货主".equals(String.valueOf(sp_tousu_per.getText()))){
			return waybillItem.OwnerID;
		}else if("承运人".equals(String.valueOf(sp_tousu_per.getText()))){
			return waybillItem.CarrierID;
		}
		return 0;
	}

	@Override
	protected void updateUI(JsonMsg msg) {
		super.updateUI(msg);
		if (msg.what == MSG_TOU_SU) {
			// loadingDialog is not created in this class and may be null, hence the check before
			// dismissing.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			Toast.makeText(this, "已完成投诉", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * 【投诉】按钮点击事件
	 * 
	 * @param view
	 */
	@Event(R.id.btn_tousu_commit)
	private void onTouSuClick(View view) {
		// The log calls getTouSuPer and the time helper separately from the request, so the logged
		// time can differ from the one actually sent.
		Log.e("tousu   ",loginUser.UserMobile+"  "+waybillItem.ConsignNumber+" "+getTouSuPer()+"   "+TimeUtils.getCurrentTimeInString()+"   "+txt_detail.getText().toString());
		// Sends the fixed title "投诉", the current time string and a reference built as "TY" +
		// GoodsID + three spaces + ConsignNumber; for example, GoodsID 15 and ConsignNumber "A1"
		// give "TY15   A1". The detail text may be empty.
		HttpUtils.getIntance().touSu(loginUser.Token,
				waybillItem.ID,
				loginUser.ID,
				loginUser.UserMobile,
				getTouSuPer(),
				"投诉",
				TimeUtils.getCurrentTimeInString(),
				"TY"+waybillItem.GoodsID+"   "+ waybillItem.ConsignNumber,
				txt_detail.getText().toString(),
				new CommonStringCallback(handler, MSG_TOU_SU));
	};

	/**
	 * 【返回】按钮点击事件
	 * 
	 * @param view
	 */
	@Event(R.id.btn_back)
	private void onBackClick(View view) {
		finish();
	}

}
