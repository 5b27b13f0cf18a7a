/*
 * Sends a consultation through HttpUtils.touSu when the view with id 2131230844 is clicked. The
 * request carries fixed type values, the current time and the detail text. A success reply closes
 * the activity with a toast.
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
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_consult)
public class ConsultActivity extends BaseActivity {

    protected final static int MSG_CONSULT = 0;

    @ViewInject(R.id.sp_consult_per)
    private NiceSpinner sp_consult_per;

    @ViewInject(R.id.txt_content)
    private EditText txt_content;

    @ViewInject(R.id.txt_detail)
    private EditText txt_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists hold the same single "平台" entry: roles 2 and 4 get the first list, roles 1
        // and 3 the second, and any other role leaves the spinner without data.
        List<String> list = new ArrayList<>();
        list.add("平台");

        if(loginUser.UserRole==2||loginUser.UserRole==4){
            sp_consult_per.setDataList(list);
        }

        list = new ArrayList<>();
        list.add("平台");

        if(loginUser.UserRole==3||loginUser.UserRole==1){
            sp_consult_per.setDataList(list);
        }

    }

    @Event({2131230844})
    private void onConsultClick(View view){
        Log.e("zixun   ",loginUser.UserMobile+"  "+getTouSuPer()+"   "+TimeUtils.getCurrentTimeInString()+"   "+txt_detail.getText().toString());
        // No loading dialog is shown. The spinner choice only goes to the log; touSu gets 0 in
        // both numeric slots, the fixed title "咨询", the current time, an empty string and the
        // detail text.
        HttpUtils.getIntance().touSu(loginUser.Token,0,loginUser.ID,loginUser.UserMobile,0
                ,"咨询",TimeUtils.getCurrentTimeInString(),"",txt_detail.getText().toString(),new CommonStringCallback(handler,MSG_CONSULT));
    }

    /**
     * Maps the spinner text to a number: "平台" gives 1 and "承运人" gives 2. Anything else gives 3,
     * including null, since the constants call equals.
     */
    public int getTouSuPer(){
        String txt = sp_consult_per.getText();
        if("平台".equals(txt)) return 1;
        else if("承运人".equals(txt)) return 2;
        else    return 3;
    }

    @Override
    protected void updateUI(JsonMsg rspData) {
        super.updateUI(rspData);
        // Replies with other request codes are ignored, so the activity stays open.
        if(rspData.what != MSG_CONSULT) return;
        if(loadingDialog!=null) loadingDialog.dismiss();
        Toast.makeText(this,"已完成咨询",Toast.LENGTH_SHORT).show();
        finish();
    }
}
