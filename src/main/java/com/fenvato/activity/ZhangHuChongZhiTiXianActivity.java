/*
 * Runs one screen in three modes chosen by the "function" extra: 1 is a recharge form, 2 is a
 * withdrawal form prefilled with the balance, and 3 shows only the bank card. In every mode it
 * loads a paged list of withdrawable waybills through HttpUtils. Each response comes back through
 * the handler as a JsonMsg, and updateUI either refills or extends waybillList, then swaps the
 * refresh content between the list and an empty-list text. Tapping a row toggles its selected flag
 * and recomputes the count and total. The next button checks the amount and the card, then opens a
 * confirmation dialog whose first button submits waybillList.
 */
package com.fenvato.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.obvato.enhancededittext.EnhancedEditText;
import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.UserInfo;
import com.fenvato.vo.WaybillItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zhang_hu_chong_zhi_ti_xian)
public class ZhangHuChongZhiTiXianActivity extends BaseActivity implements
        OnRefreshLoadMoreListener {

    /**
     * Handler code for the submission response; updateUI shows a toast and closes the screen when
     * it arrives.
     */
    private final static int MSG_TI_XIAN = 0;
    /**
     * Rows asked for per page; a load-more page with fewer rows than this marks the end of the
     * data.
     */
    protected static final int PAGE_SIZE = 10;
    @ViewInject(R.id.srl_waybill)
    private SmartRefreshLayout srl_waybill;
    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;
    @ViewInject(R.id.tv_kahao_value)
    private TextView tv_kahao;
    @ViewInject(R.id.et_jine_value)
    private EnhancedEditText et_jine;
    @ViewInject(R.id.keyongyue_value)
    private TextView tv_keyongyue;
    /**
     * Mode read from the "function" extra: 1 is recharge, 2 is withdraw, 3 is bank card view; any
     * other value, including the default 0, reaches finish() in onCreate.
     */
    private int function = 0;
    @ViewInject(R.id.lv_waybill)
    private RecyclerView lv_waybill;
    @ViewInject(R.id.rl_keyongyue)
    private LinearLayout rl_tixian_keyongyue;
    @ViewInject(R.id.tv_jine)
    private TextView tv_jine;
    @ViewInject(R.id.btn_all)
    private TextView btn_all;
    @ViewInject(R.id.text_number)
    private TextView text_number;
    /**
     * Built in code rather than injected; updateUI puts it in place of the list whenever
     * waybillList is empty.
     */
    private TextView tips_listEmpty;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;

    private WaybillAdapter waybillAdapter;
    /**
     * The one list shared by the adapter, the selection totals and the submission; a refresh
     * clears and refills it, and a load more appends to it.
     */
    private List<WaybillItem> waybillList;
    private UserInfo userInfo;
    protected final static int MSG_WAYBILL_LIST_REFRESH = 1;
    protected final static int MSG_WAYBILL_LIST_LOAD_MORE = 2;
    /**
     * Index of the last page merged in. It is reset to 0 on resume and refresh, and advanced only
     * when a load-more response reaches updateUI.
     */
    private int pageIndex;
    /**
     * Rows parsed from the latest response, held only until they are merged into waybillList.
     */
    private List<WaybillItem> httpList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        function = getIntent().getIntExtra("function", 0);
        // The two log calls below dereference userInfo, so the caller must always put this extra.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        Log.e("onYinHangKaClick", userInfo.toString());
        Log.e("onYinHangKaClick",
                userInfo.company_bank + userInfo.bank_account_number + userInfo.company_bank);
        switch (function) {
            case 1:
                ((TextView) findViewById(R.id.tv_function)).setText("充值");
                tv_jine.setText("充值金额");
                rl_tixian_keyongyue.setVisibility(View.GONE);
                break;
            case 2:
                ((TextView) findViewById(R.id.tv_function)).setText("提现");
                tv_jine.setText("提现金额");
                // Withdrawal mode fills the amount with the whole account_banlance and shows the
                // available-balance row with the same value.
                et_jine.setText(String.valueOf(userInfo.account_banlance));
                rl_tixian_keyongyue.setVisibility(View.VISIBLE);
                tv_keyongyue.setText(String.valueOf(userInfo.account_banlance));
                break;
            case 3:
                ((TextView) findViewById(R.id.tv_function)).setText("我的银行卡");
                // Mode 3 hides the info text, the input block and the next button, leaving the
                // card and the waybill list.
                findViewById(R.id.tv_yinhangka_info).setVisibility(View.GONE);
                findViewById(R.id.ll_input).setVisibility(View.GONE);
                findViewById(R.id.tv_next).setVisibility(View.GONE);
                break;
            default:
                finish();
                break;
        }

        tv_bank.setText(userInfo.company_bank);// 银行名称
        tv_kahao.setText(userInfo.bank_account_number);// 银行卡号
        srl_waybill.setOnRefreshLoadMoreListener(this);

        // Created here, before onResume sends the first request, so updateUI always has a list to
        // fill.
        waybillList = new ArrayList<WaybillItem>();

        lv_waybill.setLayoutManager(new LinearLayoutManager(this));
        waybillAdapter = new WaybillAdapter();
        lv_waybill.addItemDecoration(new SpacesItemDecoration(10));
        lv_waybill.setAdapter(waybillAdapter);
        //用来显示列表为空时的文字
        tips_listEmpty = new TextView(this);
        // Copies the list's current size and position so the text can stand in the same place when
        // it is swapped in.
        tips_listEmpty.setWidth(lv_waybill.getWidth());
        tips_listEmpty.setHeight(lv_waybill.getHeight());
        tips_listEmpty.setX(lv_waybill.getX());
        tips_listEmpty.setY(lv_waybill.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有可提现的运单！");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 0; once that response arrives, it replaces any pages
        // loaded earlier along with their selections.
        pageIndex = 0;
        HttpUtils.getIntance().getWaybillWithDrawList(pageIndex, PAGE_SIZE, loginUser.Token,
                new CommonStringCallback(handler, MSG_WAYBILL_LIST_REFRESH));
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Requests pageIndex + 1 without changing pageIndex. For example, after page 0 it asks for
        // page 1, and pageIndex becomes 1 only in updateUI.
        loadingDialog.show();
        HttpUtils.getIntance().getWaybillWithDrawList(pageIndex + 1, PAGE_SIZE,
                loginUser.Token,
                new CommonStringCallback(handler, MSG_WAYBILL_LIST_LOAD_MORE));// 加载更多
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 0;
        loadingDialog.show();
        // Hides the selection summary, because the refreshed rows replace the ones it was totalled
        // from.
        text_number.setVisibility(View.INVISIBLE);
        HttpUtils.getIntance().getWaybillWithDrawList(pageIndex, PAGE_SIZE, loginUser.Token,
                new CommonStringCallback(handler, MSG_WAYBILL_LIST_REFRESH));
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case MSG_TI_XIAN:
                Toast.makeText(this, "提现提交成功", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                finish();
                break;
            case MSG_WAYBILL_LIST_REFRESH:// 读取可提现运单列表
                httpList = WaybillItem.parseList(msg.jsonData);
                Log.e("updateUIZZ: ", msg.jsonData.toString());
                // Clear-then-add keeps the adapter's list object the same. setNoMoreData(false)
                // below re-enables load more after an earlier end of data.
                waybillList.clear();
                waybillList.addAll(httpList);
                // 结束下拉刷新
                srl_waybill.finishRefresh();
                srl_waybill.setNoMoreData(false);
                loadingDialog.dismiss();
                break;
            case MSG_WAYBILL_LIST_LOAD_MORE:
                // 加载更多
                httpList = WaybillItem.parseList(msg.jsonData);
                waybillList.addAll(httpList);
                pageIndex++;
                // With PAGE_SIZE 10, a page of 7 rows ends loading. A full page of 10 allows one
                // more request, which may come back empty.
                if (httpList.size() < PAGE_SIZE) {
                    srl_waybill.finishLoadMoreWithNoMoreData();
                } else {
                    srl_waybill.finishLoadMore();
                }
                loadingDialog.dismiss();

                break;

            default:
                break;
        }
        // Runs after every message, MSG_TI_XIAN and unknown codes included.
        waybillAdapter.notifyDataSetChanged();
        if (waybillList.size() == 0) {
            srl_waybill.setRefreshContent(tips_listEmpty);
        } else {
            srl_waybill.setRefreshContent(lv_waybill);
        }
    }

    @Event(R.id.iv_back)
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 运单
     */
    @Event(R.id.tv_yundan)
    private void onWayClick(View view) {

    }

    /**
     * Counts the selected rows and adds up their withdrawable_amount. For example, two selected
     * rows of 120.5 and 80 give "已选(2个)\n总提现200.5元"; the total is printed with Java's default
     * number formatting.
     */
    private void jiSuan() {
        int bishu = 0;
        double jiesuanzongjia = 0;
        for (int i = 0; i < waybillList.size(); i++) {
            if (waybillList.get(i).selected) {
                bishu += 1;
                jiesuanzongjia += waybillList.get(i).withdrawable_amount;
            }
        }
        text_number.setText("已选(" + bishu + "个)\n总提现" + jiesuanzongjia + "元");
        text_number.setVisibility(View.VISIBLE);
        waybillAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every loaded row selected and totals all of them; there is no deselect-all, but rows
     * can still be toggled one by one afterwards.
     */
    @Event(R.id.btn_all)
    private void onAllClick(View view) {
        double zongjia = 0;
        for (int i = 0; i < waybillList.size(); i++) {
            waybillList.get(i).selected = true;
            zongjia += waybillList.get(i).withdrawable_amount;
        }
        text_number.setText("已选(" + waybillList.size() + "个)\n总提现" + zongjia + "元");
        text_number.setVisibility(View.VISIBLE);
        waybillAdapter.notifyDataSetChanged();
    }

    @Event(R.id.tv_next)
    private void onNextClick(View view) {
        // The casts assume the card views hold plain String text, as set in onCreate.
        String bank = (String) tv_bank.getText();
        String kahao = (String) tv_kahao.getText();
        String jine = String.valueOf(et_jine.getText());
        // The empty text is checked first so that an empty string never reaches Float.valueOf;
        // other text that is no number (a lone ".") gets the same prompt.
        float amount;
        try {
            // An amount that is empty or does not parse becomes 0, so it fails the check below in
            // either mode.
            amount = jine.equals("") ? 0 : Float.valueOf(jine);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            initInformationPromptDialog("友情提示", "请正确填写" + tv_jine.getText() + "!",
                    "确定", null, null, this);
            return;
        }
        // Rejects card numbers shorter than 16 characters; this also keeps substring(length - 4)
        // below in range.
        if (kahao.length() < 16) {
            initInformationPromptDialog("警告", "您的银行卡不可用！", "确定", null,
                    null, this);
            return;
        }
        // The recharge dialog shows the typed amount and the card's last four characters, e.g. a
        // number ending in 1234 shows "（1234）".
        if (function == 1) {
            initInformationPromptDialog("确认充值", "付款账户：" + bank + "（"
                    + kahao.substring(kahao.length() - 4) + "）" + "\n充值金额："
                    + jine + "元", "取消", null, new String[]{"确定"}, this);
        } else {
            // Withdrawal path; in mode 3 the next button is hidden, so only mode 2 arrives here.
            if (waybillList.isEmpty()) {
                Toast.makeText(this, "没有可提现的运单", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog shows the sum of the selected rows, not the typed amount, which only had
            // to be above 0.
            double totalPrice = 0d;
            for (WaybillItem waybillItem : waybillList) {
                if (waybillItem.selected)
                    totalPrice += waybillItem.withdrawable_amount;
            }
            if (totalPrice <= 0) {
                Toast.makeText(this, "请选择要提现的运单", Toast.LENGTH_SHORT).show();
                return;
            }
            initInformationPromptDialog("确认提现", "提现到账户：" + bank + "（"
                    + kahao.substring(kahao.length() - 4) + "）" + "\n提现金额："
                    + totalPrice + "元", "取消", null, new String[]{"确定"}, this);
        }

    }

    /**
     * 显示提示对话框，点击第一个按钮时提交提现
     */
    public void initInformationPromptDialog(String title, String mesage,
                                            String cancel, String[] destructive, String[] others,
                                            Context context) {

        // Builds the alert with the given title, message and buttons; the listener below is
        // attached for every dialog this method opens, the prompts included.
        AlertView mAlertViewExt = new AlertView(title, mesage, cancel,
                destructive, others, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 submits through tiXianWithWayBill with the token and the whole
                // waybillList, selected flags included. Its response comes back as MSG_TI_XIAN.
                if (position == 0) {
                    loadingDialog.show();
                    HttpUtils.getIntance().tiXianWithWayBill(loginUser.Token, waybillList,
                            new CommonStringCallback(handler, MSG_TI_XIAN));// 提现
                }
            }
        });
        mAlertViewExt.show();
    }

    /**
     * Reads the activity's waybillList directly, so changes to that list show only after
     * notifyDataSetChanged.
     */
    private class WaybillAdapter extends
            RecyclerView.Adapter<WaybillAdapter.DefineViewHolder> {

        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_waybill_withdraw, parent, false);
            DefineViewHolder holder = new DefineViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(DefineViewHolder holder, int position) {
            WaybillItem waybillItem = waybillList.get(position);
            holder.tv_car_id.setText("运单号：" + waybillItem.ID);
            holder.tv_owner.setText(waybillItem.OwnerName + "/"
                    + waybillItem.GoodsName);
            holder.tv_price.setText("运  费:" + waybillItem.withdrawable_amount);
            holder.cb_tixian.setChecked(waybillItem.selected);
            holder.tv_carrier.setText("承运人：" + waybillItem.CarrierName);
            holder.tv_driver.setText("司    机：" + waybillItem.DriverName);
            // CreateTime is taken as seconds; 1000L forces the product into long arithmetic, so
            // 1,600,000,000 seconds becomes 1,600,000,000,000 ms without int overflow.
            holder.tv_yundan_time.setText(TimeUtils.RelativeDateFormat(new Date(
                    waybillItem.CreateTime * 1000L)));
            holder.tv_yundan_title.setText("从" + waybillItem.getFrom() + "到"
                    + waybillItem.getTo());
            holder.tv_car_plate.setText("车牌号：" + waybillItem.PlateNumber);
        }

        @Override
        public int getItemCount() {
            // Guards a null list, though onCreate always assigns waybillList.
            return waybillList == null ? 0 : waybillList.size();
        }

        public List<WaybillItem> getData() {
            return waybillList;
        }


        class DefineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView iv_header;
            public TextView tv_owner;
            public TextView tv_price;
            public CheckBox cb_tixian;
            public TextView tv_carrier;
            public TextView tv_driver;
            public TextView tv_yundan_time;
            public TextView tv_yundan_title;
            public TextView tv_car_plate;
            public TextView tv_car_id;

            public DefineViewHolder(View itemView) {
                super(itemView);
                // The whole row, not only the checkbox, toggles selection.
                itemView.setOnClickListener(this);
                iv_header = (ImageView) itemView.findViewById(R.id.iv_header);
                tv_owner = (TextView) itemView.findViewById(R.id.tv_owner);
                tv_price = (TextView) itemView.findViewById(R.id.tv_price);
                cb_tixian = (CheckBox) itemView.findViewById(R.id.cb_tixian);
                tv_carrier = (TextView) itemView.findViewById(R.id.tv_carrier);
                tv_driver = (TextView) itemView.findViewById(R.id.tv_driver);
                tv_yundan_time = (TextView) itemView.findViewById(R.id.tv_yundan_time);
                tv_yundan_title = (TextView) itemView.findViewById(R.id.tv_yundan_title);
                tv_car_plate = (TextView) itemView.findViewById(R.id.tv_car_plate);
                tv_car_id = (TextView) itemView.findViewById(R.id.tv_car_id);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while the row's data is changing;
                // such a click skips the toggle but still recomputes the totals.
                int position = getAdapterPosition();
                if (position >= 0) {
                    waybillList.get(position).selected = !waybillList.get(position).selected;
                    cb_tixian.setChecked(waybillList.get(position).selected);
                }
                // Recomputes the summary and redraws every row, so the checkboxes follow the
                // flags.
                jiSuan();
            }
        }
    }
}
