/*
 * Splash screen that counts down and then opens LoginActivity, unless the user taps the skip area
 * first. A Handler runs myRunnale once at once and then once a second, lowering count and showing
 * it. When count reaches 0 it starts login and finishes. Skipping and onDestroy both clear the
 * Handler's queue, so the countdown cannot open login again.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wl.jhm.R;

public class WelComeActivity extends BaseActivity {

    private Handler mHandler;
    private ImageView wellcomeImg;
    private TextView counts;
    private RelativeLayout next;

    /**
     * Starts at 4 because the first tick runs at once and lowers the count before showing it. The
     * label reads 3s, 2s and 1s at 0, 1 and 2 seconds, and login opens at 3 seconds.
     */
    private int count = 4;

    private String urls = "http://imgs5.imgtn.bdimgsadasdsadsadasd.com/it/u=3253084641,1582561932&fm=26&gp=0.jpg";

    private Runnable myRunnale = new Runnable() {
        @Override
        public void run() {
            count--;
            if (count > 0) {
                // Re-posts itself for the next second; the chain ends only when count reaches 0 or
                // the queue is cleared.
                mHandler.postDelayed(myRunnale,1000);
                counts.setText(count+"s");
            }else {
                Intent intent = new Intent(WelComeActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_welcome, null);
        setContentView(view);
        initView(view);
        initWelCome();

    }

    private void initView(View view) {
        wellcomeImg = (ImageView) view.findViewById(R.id.welcome_img);
        next = (RelativeLayout) view.findViewById(R.id.next_show);
        counts = (TextView) view.findViewById(R.id.count_text);

        loadImage(urls);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(WelComeActivity.this,"点击跳过",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(WelComeActivity.this,LoginActivity.class);
                startActivity(intent);
                // Clears the pending tick so the countdown does not start LoginActivity a second
                // time.
                mHandler.removeCallbacksAndMessages(null);
                finish();
            }
        });
    }


    private void initWelCome() {
        // Created before the first post, which runs the first tick as soon as the main looper gets
        // to it.
        mHandler = new Handler();
        mHandler.post(myRunnale);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early (back) drops the pending ticks, so login does not open after it.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadImage(String urls) {
    }
}
