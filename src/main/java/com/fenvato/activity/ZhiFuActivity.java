/*
 * Takes an amount for a gas station pump and pays it through two server calls, using the account
 * balance type. onCreate reads the station id and gun number from the launching Intent.
 * onZhiFuClick checks the amount in cents and asks the server to create an order. updateUI parses
 * the reply into the shared payOrder and opens a grid password popup. inputFinish then sends the
 * payment for payOrder.ID, and a success reply sets RESULT_OK and closes the screen.
 * onActivityResult separately handles the pay_result string returned by an external payment
 * control.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.GridPasswdPopupWindow;
import com.fenvato.utils.AppUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.L;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.PayOrder;
import com.fenvato.vo.User;
import com.wl.jhm.R;

public class ZhiFuActivity extends BaseActivity implements GridPasswdPopupWindow.OnPasswordInputFinish {

    /**
     * 支付宝支付
     */
    public final static int ZHIFU_TYPE_ZHI_FU_BAO = 1;
    /**
     * 微信支付
     */
    public final static int ZHIFU_TYPE_WEI_XIN = 2;
    /**
     * 银联支付
     */
    public final static int ZHIFU_TYPE_YIN_LIAN = 3;
    /**
     * 现钞
     */
    public final static int ZHIFU_TYPE_XIAN_CHAO = 4;
    /**
     * 信用
     */
    public final static int ZHIFU_TYPE_XIN_YONG = 5;
    /**
     * 账户余额
     */
    public final static int ZHIFU_TYPE_ZHANGHUYUE = 6;

    private TextView txt_attention;

    /**
     * 加油站消息
     */
    private int gasStationId;
    /**
     * Defaults to 0 when the Intent has no "gunnumber" extra, and unlike the station id it is
     * never checked.
     */
    private int gasStationGunNumber;

    private EditText edt_pay_money;

    private RadioButton btn_zhifubao;
    private RadioButton btn_weixin;
    private RadioButton btn_yinlian;
    private RadioButton btn_xianchao;
    private RadioButton btn_xinyong;
    private RadioButton btn_zhanghuyue;
    /**
     * 获取验证码，或者立即支付操作按钮
     */
    private TextView btn_commit;

    /**
     * Created in onCreate with this activity as its listener, so the typed password arrives in
     * inputFinish.
     */
    private GridPasswdPopupWindow gridPasswdPopupWindow;

    LinearLayout layout_zhifufangshi;
    private User loginUser;
    private String orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_fu);
        loginUser = AppUtils.getApplication().getLoginUser();
        payOrder = new PayOrder();
        // A missing "gasid" extra yields 0, which the check below treats as no station.
        gasStationId = getIntent().getIntExtra("gasid", 0);
        gasStationGunNumber = getIntent().getIntExtra("gunnumber", 0);

        if (gasStationId <= 0) {
            Toast.makeText(this, "对方加油站不存在", Toast.LENGTH_SHORT).show();
            // finish() does not return early, so the rest of onCreate still binds the views and
            // fills the notice text.
            finish();
        }

        edt_pay_money = (EditText) findViewById(R.id.edt_pay_money);

        btn_zhifubao = (RadioButton) findViewById(R.id.btn_zhifubao);
        btn_weixin = (RadioButton) findViewById(R.id.btn_weixin);
        btn_yinlian = (RadioButton) findViewById(R.id.btn_yinlian);
        btn_xianchao = (RadioButton) findViewById(R.id.btn_xianchao);
        btn_xinyong = (RadioButton) findViewById(R.id.btn_xinyong);
        btn_zhanghuyue = (RadioButton) findViewById(R.id.btn_zhanghuyue);

        btn_commit = (TextView) findViewById(R.id.btn_commit);
        txt_attention = (TextView) findViewById(R.id.txt_attention);

        layout_zhifufangshi = (LinearLayout) findViewById(R.id.layout_zhifufangshi);

        gridPasswdPopupWindow = new GridPasswdPopupWindow(this, this);
        // The payment method group stays hidden, and onZhiFuClick always sends the account balance
        // type.
        layout_zhifufangshi.setVisibility(View.GONE);
        String attention = "";
        // Joins up to three non-blank user notes. A separator goes in only once attention already
        // has text, so LimitReward and MinfeeFirst alone give "LimitReward， MinfeeFirst" with no
        // leading comma.
        if (!StringUtils.isBlank(loginUser.RewardPayonline)) {
            attention += loginUser.RewardPayonline;
        }

        if (!StringUtils.isBlank(loginUser.LimitReward)) {

            if (!StringUtils.isBlank(attention)) {
                attention += "， ";
            }
            attention += loginUser.LimitReward;
        }
        if (!StringUtils.isBlank(loginUser.MinfeeFirst)) {
            if (!StringUtils.isBlank(attention)) {
                attention += "， ";
            }
            attention += loginUser.MinfeeFirst;
        }
        txt_attention.setText(attention);
        // INVISIBLE rather than GONE keeps the notice's space in the layout.
        if (StringUtils.isBlank(attention)) {
            txt_attention.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 后退按钮的点击事件处理，直接退出
     */
    public void onBackClick(View view) {
        this.finish();
    }

    /**
     * 第三方支付调用后的回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        L.d("YinLian requestCode:" + requestCode);
        // Without a result Intent there is no pay_result to read, so nothing is reported.
        if (data == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String payResult = data.getExtras().getString("pay_result");
        // Only the three known strings show a message. Any other value is ignored silently.
        if(payResult.equalsIgnoreCase("success")){
            msg = "支付成功";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        }else if(payResult.equalsIgnoreCase("fail")){
            msg = "支付失败";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }else if(payResult.equalsIgnoreCase("cancel")){
            msg = "用户取消了支付";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the amount in cents, or -1 after showing a toast. Callers treat any value of 0 or
     * less as rejected.
     */
    private int validateMoney() {
        String entityMoney = edt_pay_money.getText().toString();
        if (StringUtils.isBlank(entityMoney)) {
            Toast.makeText(this, "请输入支付金额", Toast.LENGTH_SHORT).show();
            return -1;
        }
        int amountToBePaid = 0;
        double tempMoney;
        try {
            tempMoney = Double.parseDouble(entityMoney);
        } catch (NumberFormatException e) {
            // e.g. a lone "." is no amount
            Toast.makeText(this, "请输入支付金额", Toast.LENGTH_SHORT).show();
            return -1;
        }
        // 元转换为分，四舍五入避免浮点误差
        amountToBePaid = (int) Math.round(tempMoney * 100);

        // With input 0.29 the product is 28.999999999999996 and Math.round gives 29 cents. An
        // input of 0.004 rounds to 0 and is rejected here, as is any negative amount.
        if (amountToBePaid <= 0) {
            Toast.makeText(this, "请输入大于1分的金额", Toast.LENGTH_SHORT).show();
            return -1;
        }
        return amountToBePaid;
    }

    /**
     * 点击提交按钮，以账户余额方式创建支付订单
     *
     * @param view 提交按钮控件
     */
    public void onZhiFuClick(View view) {
        int amountToBePaid = validateMoney();
        if (amountToBePaid <= 0) {
            return;
        }
        // The reply is posted to handler with MSG_CREATE_ORDER and comes back through updateUI.
        HttpUtils.getIntance().CreateOrder(loginUser.Token, gasStationId, gasStationGunNumber, ZHIFU_TYPE_ZHANGHUYUE, amountToBePaid, new CommonStringCallback(handler, MSG_CREATE_ORDER));

        // This dialog is dismissed in updateUI's MSG_CREATE_ORDER case.
        loadingDialog.show("创建订单...");
    }

    /**
     * These ids link each CommonStringCallback reply to its case in updateUI.
     */
    private final static int MSG_CREATE_ORDER = 13;

    private final static int MSG_ZHI_FU = 14;
    /**
     * Shared between order creation and payment. It is filled from the create reply and read by
     * inputFinish.
     */
    private PayOrder payOrder;

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);

        switch (msg.what) {
            case MSG_CREATE_ORDER:
                loadingDialog.dismiss();
                // If parsing fails the order is cleared and no popup appears, so inputFinish
                // cannot be reached for that reply.
                if (payOrder.parsePayOrder(msg.jsonData)) {
                    // Anchored to layout_pay, the popup shows the server's PayMoney and CouponUse
                    // rather than the typed amount.
                    gridPasswdPopupWindow.show(findViewById(R.id.layout_pay), payOrder.PayMoney, payOrder.CouponUse);
                } else {
                    payOrder.clear();
                }
                break;
            case MSG_ZHI_FU:
                gridPasswdPopupWindow.dismiss();
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }


    @Override
    public void inputFinish(String password) {
        loadingDialog.show("支付中...");
        // Pays the order whose ID came from the last successful create reply.
        HttpUtils.getIntance().ZhiFu(loginUser.Token, payOrder.ID, password, new CommonStringCallback(handler, MSG_ZHI_FU));
    }

    /**
     * Counts down 120000 ms in one-second ticks, showing whole seconds on the button. A
     * millisUntilFinished of 45300 shows as "45s" through integer division.
     */
    public void startCount() {
        final int millisInFuture = 60 * 2 * 1000;
        CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                btn_commit.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The button's label and enabled state come back only when the countdown ends.
                btn_commit.setText("获取支付验证码");
                btn_commit.setEnabled(true);

            }
        };
        // The button is disabled before the timer starts, so it cannot be pressed again during the
        // countdown.
        btn_commit.setEnabled(false);
        countDownTimer.start();
    }

}
