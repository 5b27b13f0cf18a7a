/*
 * Shows the privacy policy PDF bundled in the app's assets in a scrolling viewer, and closes when
 * the header back button is tapped.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;

import com.joanzapata.pdfview.PDFView;
import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_privacy_policy)
public class PrivacyPolicyActivity extends BaseActivity {
    @ViewInject(R.id.pdfview)
    private PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the asset with page 1 as the default, the minimap off and vertical swiping on;
        // load() comes last because the earlier calls only configure the request.
        pdfView.fromAsset("隐私政策.pdf").defaultPage(1).showMinimap(false).enableSwipe(true).
                swipeVertical(true).load();
    }

    @Event(R.id.super_head_back)
    private void OnBackClick(View view){
        finish();
    }
}
