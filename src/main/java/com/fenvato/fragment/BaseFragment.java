/*
 * Base for the form fragments. It injects annotated views with xUtils, creates a loading dialog
 * and decodes every server reply posted to its handler. Replies with ret_status 1 go to updateUI
 * with their request code in what, and subclasses override updateUI to act on them.
 */
package com.fenvato.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvato.LoadingDialog;
import com.fenvato.HBWLApplication;
import com.fenvato.utils.JPushUtil;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class BaseFragment extends Fragment {
	
	private boolean injected = false;
	protected LoadingDialog loadingDialog;// 加载进度提示
	/**
	 * Expects msg.obj to be a JSON string carrying ret_status and ret_msg. Any parse failure
	 * dismisses the dialog and shows a generic failure toast instead.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				Log.e(" jsonObject",msg.obj.toString());
				int ret_status = jsonObject.getInt("ret_status");
				String ret_msg = jsonObject.getString("ret_msg");
				JSONObject ret_data = jsonObject.optJSONObject("ret_data");
				// When ret_data is missing or is not an object, the whole reply is handed on.
				// Subclasses can then read ret_data themselves as an array or a plain value.
				if(ret_data == null){
					ret_data = jsonObject;
				}
				if(ret_status==1){
					JsonMsg msgVo = new JsonMsg();
					msgVo.what = msg.what;
					msgVo.jsonData = ret_data;
					updateUI(msgVo);
				} else if (ret_status == 901 || ret_status == 1303){
					loginUser.logout();
				} else {
					if(loadingDialog!=null){
						loadingDialog.dismiss();
					}
					JPushUtil.showToast(ret_msg, getActivity());
					LogUtil.d(ret_msg);
				}
			} catch (JSONException e) {
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
				JPushUtil.showToast("操作失败", getActivity());
				e.printStackTrace();
			}
			return false;
		}
	});
	protected  User loginUser;
	
	public BaseFragment(){
		// The user is fetched once, at construction, from the application object.
		loginUser = ((HBWLApplication) x.app()).getLoginUser();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks injection as done so onViewCreated injects only when this method was not used to
		// build the view.
		injected = true;
		View view = x.view().inject(this, inflater,container);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!injected) {
			x.view().inject(this, this.getView());
		}
        // The dialog exists only from here on, so subclasses must call super.onViewCreated before
        // they use loadingDialog.
        loadingDialog = new LoadingDialog(getActivity());
    }
	
	/**
	 * Called only for replies with ret_status 1; the base version does nothing.
	 */
	protected void updateUI(JsonMsg msg){
		
	}
}
