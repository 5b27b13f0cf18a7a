/*
 * Shows the activity_an_quan_jia_shi layout, injected through BaseActivity, and finishes itself
 * when the view with resource id 2131230834 is clicked.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;

import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_an_quan_jia_shi)
public class AnQuanJiaShiActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Event({2131230834})
    private void OnBackClick(View view){
        this.finish();
    }

}
