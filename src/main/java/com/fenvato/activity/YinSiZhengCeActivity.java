/*
 * Displays a fixed layout bound through the xUtils ContentView annotation and closes itself when
 * the back button is tapped.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;

import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_yin_si_zheng_ce)
public class YinSiZhengCeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 【返回】按钮点击事件
	 * 
	 * @param view
	 */
	@Event(R.id.btn_back)
	private void OnBackClick(View view) {
		// Ends this screen without setting a result, returning to whatever launched it.
		finish();
	}
}
