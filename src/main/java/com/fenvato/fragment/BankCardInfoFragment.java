/*
 * Shows a bank-card form. When its view is created it requests the bank list, and the reply comes
 * back through the base fragment's handler tagged GET_BANKS. updateUI then fills the bank spinner
 * with each entry's bank_name. The host reads the entered values through the three getters and
 * calls deal to validate them before it moves on.
 */
package com.fenvato.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.NiceSpinner;
import com.fenvato.activity.AuthenticationActivity;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_bank_card_info)
public class BankCardInfoFragment extends BaseFragment{

    @ViewInject(R.id.ee_bank_account_number)
    private TextView ee_bank_account_number;

    @ViewInject(R.id.ee_bank_person)
    private TextView ee_bank_person;

    @ViewInject(R.id.sp_company_bank)
    private NiceSpinner sp_company_bank;


    public static final int GET_BANKS = 6;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the views, including the spinner this reply fills, are
        // injected first. The callback tags the reply with GET_BANKS so updateUI can recognise it.
        HttpUtils.getIntance().getBankList(loginUser.Token,new CommonStringCallback(handler, GET_BANKS));
    }


    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);

        if(msg.what==GET_BANKS) {

            try {
                // The bank list is read from the full reply. ret_data is an array, so the base
                // handler's optJSONObject gives null for it and the handler passes the whole reply
                // object instead.
                JSONArray banks=msg.jsonData.getJSONArray("ret_data");
                Log.e("bANk: ",banks.toString());
                List<String> stringList= new ArrayList<>();
                for (int i = 0; i <banks.length() ; i++) {

                    JSONObject object=banks.getJSONObject(i);
                    stringList.add(object.getString("bank_name"));

                }

                // If an entry lacks bank_name or is not an object, an exception is thrown before
                // this line. The spinner then keeps its previous list and the error is only
                // printed.
                sp_company_bank.setDataList(stringList);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public  String getBankName(){

        // Returns the spinner's current text, which may still be the fixed label; deal treats that
        // label as no bank chosen.
        return sp_company_bank.getText();
    }

    public String getBankAccount(){

        return  ee_bank_account_number.getText().toString();
    }

    public  String getBankPerson(){

        return ee_bank_person.getText().toString();
    }

    /**
     * Checks run in order and stop at the first failure with a toast. Only when all pass does it
     * return true, and the host moves on from step 1.
     */
    public boolean deal(){

        // A spinner whose text still equals this fixed label counts as no bank selected.
        if("开户行".equals(sp_company_bank.getText())){

            Toast.makeText(getActivity(), "请填写开户行", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(StringUtils.isBlank(ee_bank_account_number.getText().toString())){

            Toast.makeText(getActivity(), "请填写银行账号", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(StringUtils.isBlank(ee_bank_person.getText().toString())){

            Toast.makeText(getActivity(), "请填写转账人姓名", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
