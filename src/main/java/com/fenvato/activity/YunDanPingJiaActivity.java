/*
 * Collects four star ratings and a free-text remark for one waybill and posts them as a rating.
 * The waybill comes from the launching intent, and the rated party is chosen from the logged-in
 * user's role. updateUI treats a message whose what equals MSG_PING_JIA, the code handed to the
 * request callback, as completion and closes the screen.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvato.SimpleRatingBar;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.WaybillItem;
import com.wl.jhm.R;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ping_jia_new)
public class YunDanPingJiaActivity extends BaseActivity {

	// 控件
	@ViewInject(R.id.effectiveness)
	private SimpleRatingBar effectiveness;
	@ViewInject(R.id.Safety)
	private SimpleRatingBar Safety;
	@ViewInject(R.id.quality)
	private SimpleRatingBar quality;
	@ViewInject(R.id.Satisfaction)
	private SimpleRatingBar Satisfaction;
	@ViewInject(R.id.et_pingjia_other)
	private EditText et_pingjia_other;
	// 消息what值等参数
	protected static final int MSG_PING_JIA = 2;
	// 变量
	private WaybillItem waybillItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The caller must put a WaybillItem under "waybillItem"; onCommitClick dereferences it
		// with no null check.
		super.onCreate(savedInstanceState);
		// 获取单个运单详细数据
		waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");
	}

	/**
	 * Roles 2 and 4 rate the waybill's owner and roles 1 and 3 rate its carrier; any other role
	 * yields 0, so a UserRole of 5 sends 0 as the rated ID.
	 */
	public int getPingJiaID(){
		if(loginUser.UserRole==2||loginUser.UserRole==4){
			return waybillItem.OwnerID;
		}else if(loginUser.UserRole==3||loginUser.UserRole==1){
			return waybillItem.CarrierID;
		}
		return 0;
	}
	/**
	 * 【返回】按钮点击事件
	 *
	 * @param view
	 */
	@Event(R.id.btn_back)
	private void onBackClick(View view) {
		finish();
	}

	/**
	 * 【确认】点击事件
	 * 
	 * @param view
	 */
	@Event(R.id.tv_btn)
	private void onCommitClick(View view) {
		// Each bar is read as a float at the moment of the tap; the remark may be empty and is
		// sent unchanged.
		float effectivenessScore = effectiveness.getRating();
		float safetyScore = Safety.getRating();
		float qualityScore = quality.getRating();
		float satisfactionScore = Satisfaction.getRating();
		String comment = et_pingjia_other.getText().toString();
		HttpUtils.getIntance().pinJiaScore(
				loginUser.Token,
				waybillItem.ID,
				effectivenessScore,
				safetyScore,
				qualityScore,
				satisfactionScore,
				comment,
				loginUser.ID,
				getPingJiaID(),
				new CommonStringCallback(handler, MSG_PING_JIA));
		// getPingJiaID is evaluated again here, but it reads only loginUser and waybillItem, so it
		// logs the same ID that was sent.
		LogUtil.d("=========pingjia=======" + waybillItem.ID + "======" + getPingJiaID() +"------"+
				effectivenessScore+ "  "+
				safetyScore+ "  "+
				qualityScore+ "  "+
				satisfactionScore+ "  "+comment);
	};

	@Override
	protected void updateUI(JsonMsg msg) {
		super.updateUI(msg);
		if (msg.what == MSG_PING_JIA) {
			// loadingDialog is not created in this class and may be null, hence the check before
			// dismissing.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			Toast.makeText(this, "已完成评价", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
}
