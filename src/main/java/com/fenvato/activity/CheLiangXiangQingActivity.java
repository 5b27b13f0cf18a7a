/*
 * A plain AppCompatActivity, not BaseActivity, so it sets its layout itself and gets no xUtils
 * injection, login user or shared reply handler.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.wl.jhm.R;

public class CheLiangXiangQingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_che_liang_xiang_qing);
    }
    public void onBackClick(View view){

    }
}
