/*
 * Runs a step-by-step certification form. A StepperIndicator shows the steps, and the personal,
 * bank-card and company fragments are swapped into R.id.fl_renzheng as the user moves forward.
 * Company roles get five steps including the company page, and individual roles get four. The
 * indicator's current step is the only record of progress: onNextClicked reads it, and the public
 * doStep takes the step just finished. Both paths end in doAuthen, which picks the upload for the
 * user's role and reads every field from the three fragments. The reply comes back through
 * BaseActivity's handler, and updateUI finishes the activity on the AUTHENTICATION_USER message.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.StepperIndicator;
import com.fenvato.fragment.BankCardInfoFragment;
import com.fenvato.fragment.BaseFragment;
import com.fenvato.fragment.CompanyInfoFragment;
import com.fenvato.fragment.IndividualInfoFragment;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;
import com.wl.jhm.R;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.bean.BaseModel;
import library.cdpdata.com.cdplibrary.bean.CheckUserModel;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.GsonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_authentication)
public class AuthenticationActivity extends BaseActivity {

    /**
     * Holds the position in the form: onNextClicked switches on its getCurrentStep(), and its
     * getStepCount() of 4 or 5 is how later code tells individual roles from company roles.
     */
    @ViewInject(R.id.si_renzheng)
    private StepperIndicator si_auth;

    @ViewInject(R.id.btn_next)
    private TextView btn_next;
    /**
     * Assigned in onCreate, and changeFragment uses it, so no step change may run before onCreate.
     */
    private FragmentManager fragmentManager;
    /**
     * Request code handed to CommonStringCallback for every certification upload; BaseActivity's
     * handler copies it into JsonMsg.what so updateUI can recognise the reply.
     */
    public static final int AUTHENTICATION_USER = 10;
    /**
     * The three fragments are created once in onCreate and reused, so doAuthen reads the same
     * instances that were shown on each page.
     */
    private IndividualInfoFragment individualInfoFragment;
    private CompanyInfoFragment companyInfoFragment;
    private BankCardInfoFragment bankCardInfoFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("123code", loginUser.CertificationStatus + "");
        // The SDK is set up only when certification status is not 1, which below counts as
        // finished, and only while the user's InitCDP flag is false.
        if (1 != loginUser.CertificationStatus && !loginUser.InitCDP) {
            CDPDataApi.getInstance().init(getApplicationContext(), "YOUR_CDP_APP_KEY", new CallBackListener() {
                @Override
                public void onSuccess(String s) {
                    // The flag is set on any success reply, before parsing, so even a reply that
                    // cannot be parsed stops a second init for this user.
                    loginUser.InitCDP = true;
                    // The reply is parsed into BaseModel<CheckUserModel>; a null model or null
                    // data ends the callback quietly.
                    BaseModel<CheckUserModel> dataModel = GsonUtils.getInstance().fromJson(s, CheckUserModel.class);
                    if (null == dataModel)
                        return;
                    CheckUserModel checkUserModel = dataModel.data;
                    if (checkUserModel == null)
                        return;
                    // Each non-empty product list raises its own toast, so both toasts may show
                    // one after the other.
                    if (checkUserModel.interfaceProductOne != null && checkUserModel.interfaceProductOne.size() > 0) {
                        Toast.makeText(AuthenticationActivity.this, "OCR产品可用", Toast.LENGTH_SHORT).show();
                    }
                    if (checkUserModel.interfaceProductTwo != null && checkUserModel.interfaceProductTwo.size() > 0) {
                        Toast.makeText(AuthenticationActivity.this, "实名认证产品可用", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(String s) {
                    // Failure only shows the SDK's message; InitCDP stays false, so the next
                    // onCreate tries again.
                    Toast.makeText(AuthenticationActivity.this, s, Toast.LENGTH_SHORT).show();
                }
            });
        }
        fragmentManager = getSupportFragmentManager();
        individualInfoFragment = new IndividualInfoFragment();
        bankCardInfoFragment = new BankCardInfoFragment();
        companyInfoFragment = new CompanyInfoFragment();

        // Roles outside these four keep the indicator's labels and count unchanged.
        if (loginUser.UserRole == User.ROLE_COM_HOULIER || loginUser.UserRole == User.ROLE_COM_CONSIGNOR) {
            si_auth.setLabels(new CharSequence[]{"个人信息", "银行卡信息", "公司信息", "认证中", "成功"});
            si_auth.setStepCount(5);
        } else if (loginUser.UserRole == User.ROLE_IDV_HOULIER || loginUser.UserRole == User.ROLE_IDV_CONSIGNOR) {
            si_auth.setLabels(new CharSequence[]{"个人信息", "银行卡信息", "认证中", "成功"});
            si_auth.setStepCount(4);
        }

        // Status 1 moves the indicator to its step count and hides next. Status 0 stops two before
        // the count: index 3 of 5 or 2 of 4, the "认证中" label in both lists, also with next hidden.
        // Any other status with a known role starts the form on the personal page; an unknown role
        // gets no fragment.
        if (1 == loginUser.CertificationStatus) {
            si_auth.setCurrentStep(si_auth.getStepCount());
            btn_next.setVisibility(View.GONE);

        } else if (loginUser.CertificationStatus == 0) {
            si_auth.setCurrentStep(si_auth.getStepCount() - 2);
            btn_next.setVisibility(View.GONE);
        } else if (loginUser.UserRole == User.ROLE_IDV_CONSIGNOR || loginUser.UserRole == User.ROLE_COM_HOULIER || loginUser.UserRole == User.ROLE_IDV_HOULIER || loginUser.UserRole == User.ROLE_COM_CONSIGNOR) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_renzheng, individualInfoFragment);
            transaction.commit();
        }
    }

    /**
     * Shows the loading dialog and sends one upload chosen by role. The dialog closes in updateUI
     * on success, or in BaseActivity's handler on an error or a bad reply.
     */
    private void doAuthen() {
        loadingDialog.show("提交中。。。");
        switch (loginUser.UserRole) {
            case User.ROLE_COM_CONSIGNOR:
                // When isLegal() is false the flag argument is "1", and when true it is "0"; the
                // commission picture is sent in both branches. This method takes the token first.
                if (!companyInfoFragment.isLegal()) {

                    HttpUtils.getIntance().authenticateHuoZhuCompanyUser(
                            loginUser.Token, individualInfoFragment.getUserName(),
                            individualInfoFragment.getIdCardNum(), individualInfoFragment.getIdCardPositivePic(),
                            individualInfoFragment.getIdCardNegativePic(), individualInfoFragment.getUserAddr(),
                            companyInfoFragment.getCompanyName(), companyInfoFragment.getCompanyNature(),
                            companyInfoFragment.getCompanyPhone(), companyInfoFragment.getCompanyAddr(),
                            companyInfoFragment.getBusinessLicensePic(), "1", companyInfoFragment.getCommissionPic(),
                            companyInfoFragment.getCreditCode(),
                            bankCardInfoFragment.getBankName(), bankCardInfoFragment.getBankAccount(),
                            individualInfoFragment.getEndTime(), bankCardInfoFragment.getBankPerson(),
                            new CommonStringCallback(handler, AUTHENTICATION_USER)
                    );

                } else if (companyInfoFragment.isLegal()) {
                    HttpUtils.getIntance().authenticateHuoZhuCompanyUser(
                            loginUser.Token, individualInfoFragment.getUserName(),
                            individualInfoFragment.getIdCardNum(), individualInfoFragment.getIdCardPositivePic(),
                            individualInfoFragment.getIdCardNegativePic(), individualInfoFragment.getUserAddr(),
                            companyInfoFragment.getCompanyName(), companyInfoFragment.getCompanyNature(),
                            companyInfoFragment.getCompanyPhone(), companyInfoFragment.getCompanyAddr(),
                            companyInfoFragment.getBusinessLicensePic(), "0", companyInfoFragment.getCommissionPic(),
                            companyInfoFragment.getCreditCode(), bankCardInfoFragment.getBankName(),
                            bankCardInfoFragment.getBankAccount(), individualInfoFragment.getEndTime(),
                            bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER)
                    );
                }
                break;
            case User.ROLE_COM_HOULIER:
                // The card pictures, bank account and company data stay out of the log.
                Log.e("qiye   ", "submit");
                Log.e("     qiye  cyr", "company");
                Log.e("ischeck", companyInfoFragment.isLegal() + "");

                // The same flag rule as the consignor case, but the "0" branch sends an empty
                // commission picture, and the token comes after the address rather than first.
                if (companyInfoFragment.isLegal()) {
                    Log.e("12356", "legal");
                    HttpUtils.getIntance().authenticateChengYunRenCompanyUser(individualInfoFragment.getUserName(), individualInfoFragment.getIdCardPositivePic(), individualInfoFragment.getIdCardNegativePic(),
                            individualInfoFragment.getIdCardNum(), individualInfoFragment.getUserAddr(), loginUser.Token,
                            companyInfoFragment.getCompanyName(), companyInfoFragment.getCompanyNature(),
                            companyInfoFragment.getCompanyPhone(), companyInfoFragment.getCompanyAddr(), companyInfoFragment.getBusinessLicensePic(),
                            "0", "", companyInfoFragment.getCreditCode(), bankCardInfoFragment.getBankName(),
                            bankCardInfoFragment.getBankAccount(), individualInfoFragment.getEndTime(), bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER));
                } else if (!companyInfoFragment.isLegal()) {
                    Log.e("cdcdc ", "commission");
                    HttpUtils.getIntance().authenticateChengYunRenCompanyUser(individualInfoFragment.getUserName(), individualInfoFragment.getIdCardPositivePic(), individualInfoFragment.getIdCardNegativePic(),
                            individualInfoFragment.getIdCardNum(), individualInfoFragment.getUserAddr(), loginUser.Token,
                            companyInfoFragment.getCompanyName(), companyInfoFragment.getCompanyNature(),
                            companyInfoFragment.getCompanyPhone(), companyInfoFragment.getCompanyAddr(), companyInfoFragment.getBusinessLicensePic(),
                            "1", companyInfoFragment.getCommissionPic(), companyInfoFragment.getCreditCode(), bankCardInfoFragment.getBankName(),
                            bankCardInfoFragment.getBankAccount(), individualInfoFragment.getEndTime(), bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER));
                }
                break;
            case User.ROLE_IDV_CONSIGNOR:
                // Individual consignors add the emergency contact, emergency mobile and handheld
                // ID picture, and send no company data.
                HttpUtils.getIntance().authenticateHuoZhuIndividialUser(individualInfoFragment.getUserName(), individualInfoFragment.getEmerContact(),
                        individualInfoFragment.getEmerMobile(), individualInfoFragment.getIdCardPositivePic(), individualInfoFragment.getIdCardNegativePic(),
                        individualInfoFragment.getIdCardHandheldPic(), individualInfoFragment.getIdCardNum(), individualInfoFragment.getUserAddr(),
                        loginUser.Token, bankCardInfoFragment.getBankName(), bankCardInfoFragment.getBankAccount(), individualInfoFragment.getEndTime(),
                        bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER)
                );
                break;
            case User.ROLE_IDV_HOULIER:
                Log.e("   qiye cyr ", individualInfoFragment.getUserName());
                // Individual carriers send the handheld picture but no emergency contact; the
                // token again follows the address.
                HttpUtils.getIntance().authenticateChengYunRenIndividialUser(individualInfoFragment.getUserName(), individualInfoFragment.getIdCardPositivePic()
                        , individualInfoFragment.getIdCardNegativePic(), individualInfoFragment.getIdCardHandheldPic(), individualInfoFragment.getIdCardNum(),
                        individualInfoFragment.getUserAddr(), loginUser.Token, bankCardInfoFragment.getBankName(),
                        bankCardInfoFragment.getBankAccount(), individualInfoFragment.getEndTime(), bankCardInfoFragment.getBankPerson(), new CommonStringCallback(handler, AUTHENTICATION_USER));
                break;
        }
    }

    /**
     * Only replies with status 1 get here, since BaseActivity filters the rest; on the
     * certification reply the dialog closes, a toast confirms and the activity finishes.
     */
    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        if (jsonMsg.what == AUTHENTICATION_USER) {
            loadingDialog.dismiss();
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Finishes without sending anything.
     */
    @Event({2131230834})
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Takes the step just finished. 0 moves from the personal page to the bank page at step 1. 1
     * submits for four-step roles or opens the company page at step 2. 2 submits. Any other value
     * only dismisses the dialog, and doAuthen shows it again when it submits.
     */
    public void doStep(int nextStep) {
        loadingDialog.dismiss();
        switch (nextStep) {
            case 0:
                si_auth.setCurrentStep(1);

                changeFragment(bankCardInfoFragment);
                break;
            case 1:
                // A count of 4 means an individual role, whose last form page is the bank page.
                if (si_auth.getStepCount() == 4) {
                    doAuthen();

                } else {
                    changeFragment(companyInfoFragment);
                    si_auth.setCurrentStep(2);
                }
                break;
            case 2:
                doAuthen();
                break;
        }
    }

    /**
     * Replaces whatever is in fl_renzheng without adding the transaction to the back stack, so
     * system back does not return to the previous page.
     */
    private void changeFragment(BaseFragment toFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_renzheng, toFragment);
        transaction.commit();

    }

    /**
     * Nothing here moves past step 0: the personal fragment's deal() result is ignored, and in
     * this class only doStep(0) advances from it. Step 1 acts only when the bank fragment's deal()
     * returns true. Steps 3 and above do nothing.
     */
    @Event(R.id.btn_next)
    private void onNextClicked(View view) {
        int currentStep = si_auth.getCurrentStep();
        Log.e("step    ", currentStep + "");
        switch (currentStep) {
            case 0:
                individualInfoFragment.deal();
                break;
            case 1:
                Log.e("ssad1", si_auth.getStepCount() + "");
                if (bankCardInfoFragment.deal()) {
                    if (si_auth.getStepCount() == 4) {
                        doAuthen();

                    } else {
                        changeFragment(companyInfoFragment);
                        si_auth.setCurrentStep(2);
                    }
                }
                break;
            case 2:

                companyInfoFragment.deal();
                break;
        }

    }
}
