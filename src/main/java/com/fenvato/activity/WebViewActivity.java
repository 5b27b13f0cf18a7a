/*
 * Downloads the document whose address arrives as the viewUrl extra and displays it with
 * SuperFileView. The file is saved in the "/007/" folder of external storage, under a name made of
 * TimeUtils.getCurrentTimeInLong() and a .pdf suffix. The viewer is told to stop displaying when
 * the activity is destroyed.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.fenvato.usercontrol.SuperFileView;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.wl.jhm.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {


    @ViewInject(R.id.super_file_view)
    private SuperFileView super_file_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String viewUrl = getIntent().getStringExtra("viewUrl");

        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/007/" +TimeUtils.getCurrentTimeInLong() + ".pdf";
        // Only onSuccess and onError act; the waiting, progress, cancel and finish callbacks are
        // left empty.
        HttpUtils.getIntance().downloadFileWithUri(viewUrl,localPath,new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(File result) {
                // The file is shown only on success; a failure says so.
                super_file_view.displayFile(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(WebViewActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the viewer's display when the screen closes; the null check skips this when the
        // view was never injected.
        if (super_file_view != null) {
            super_file_view.onStopDisplay();
        }
    }

    @Event(R.id.tv_back)
    private void onBackClick(View v) {
        finish();
    }
}
