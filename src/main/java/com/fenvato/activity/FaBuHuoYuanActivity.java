/*
 * Shows a form that publishes a new cargo listing or, when started with a serialized "goodsItem"
 * extra, edits that listing. onCreate picks the mode, fills the form and shows only the matching
 * submit button. Spinner callbacks turn the chosen labels into codes held in huowuleixing,
 * ganxianleixing and chengxing. A worker thread builds the three-level province/city/district
 * lists, and its message through mHandler sets isLoaded, which unlocks the address pickers. Each
 * submit handler checks fields in a fixed order, sends them through HttpUtils and gets a
 * CommonStringCallback code back in updateUI, which shows a toast and closes the screen.
 */
package com.fenvato.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.obvato.NiceSpinner;
import com.google.gson.Gson;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.GetJsonDataUtil;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.GoodsItem;
import com.fenvato.vo.JsonBean;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.VehicleItem;
import com.wl.jhm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * onCreate uses the ViewInject fields straight after super.onCreate, so they must already be bound
 * to this layout's views by the time super.onCreate returns.
 */
@ContentView(R.layout.activity_fa_bu_huo_yuan)
public class FaBuHuoYuanActivity extends BaseActivity {

    /**
     * Request code given to CommonStringCallback by onCommitClick and matched in updateUI to show
     * the publish-success toast.
     */
    private static final int COMMIT_HUOYUAN_INFO = 100;
    /**
     * Request code given to CommonStringCallback by onModifyCommitClick and matched in updateUI to
     * show the modify-success toast.
     */
    private static final int COMMIT_HUOYUAN_MODIFY = 101;

    @ViewInject(R.id.fabuhuoyuan_commit)
    private TextView btn_commit;
    @ViewInject(R.id.fabuhuoyuan_modify)
    private TextView btn_modify;
    @ViewInject(R.id.fabuhuoyuan_editname)
    private EditText goods_name;
    @ViewInject(R.id.fabuhuoyuan_editweight)
    private EditText goods_weight;
    @ViewInject(R.id.fabuhuoyuan_editvolume)
    private EditText goods_volume;
    @ViewInject(R.id.fabuhuoyuan_editprice)
    private EditText goods_price;
    @ViewInject(R.id.fabuhuoyuan_editremark)
    private EditText goods_remark;
    @ViewInject(R.id.fabuhuoyuan_loader)
    private EditText goods_loader;
    @ViewInject(R.id.fabuhuoyuan_receiver)
    private EditText goods_receiver;
    @ViewInject(R.id.fabuhuoyuan_loader_tel)
    private EditText goods_loader_tel;
    @ViewInject(R.id.fabuhuoyuan_receiver_tel)
    private EditText goods_receiver_tel;
    @ViewInject(R.id.fabuhuoyuan_load_time)
    private TextView goods_load_time;
    @ViewInject(R.id.fabuhuoyuan_company)
    private TextView goods_compay;
    @ViewInject(R.id.fabuhuoyuan_birthland)
    private TextView goods_birth_land;
    @ViewInject(R.id.fabuhuoyuan_from)
    private EditText goods_from;
    @ViewInject(R.id.fabuhuoyuan_destination)
    private TextView goods_destination;
    @ViewInject(R.id.fabuhuoyuan_to)
    private EditText goods_to;
    @ViewInject(R.id.fabuhuoyuan_edit_car)
    private EditText goods_car;
    @ViewInject(R.id.fabuhuoyuan_pai)
    private RadioButton goods_pai;
    @ViewInject(R.id.fabuhuoyuan_zhai)
    private RadioButton goods_zhai;
    @ViewInject(R.id.fabuhuoyuan_way0)
    private RadioButton goods_price_way0;
    @ViewInject(R.id.fabuhuoyuan_way1)
    private RadioButton goods_price_way1;
    @ViewInject(R.id.fabuhuoyuan_payway0)
    private RadioButton goods_pay_way0;
    @ViewInject(R.id.fabuhuoyuan_payway1)
    private RadioButton goods_pay_way1;
    @ViewInject(R.id.fabuhuoyuan_editsun_weight)
    private EditText goods_sun_weight;
    @ViewInject(R.id.fabuhuoyuan_editsun_price)
    private EditText goods_sun_price;
    @ViewInject(R.id.fabuhuoyuan_bussiness_type)
    private NiceSpinner ns_bussiness_type;
    @ViewInject(R.id.fabuhuoyuan_good_type)
    private NiceSpinner ns_good_type;
    @ViewInject(R.id.fabuhuoyuan_chexing)
    private NiceSpinner ns_chexing;


    @ViewInject(R.id.ll_isshow)
    private LinearLayout ll_isshow;

    boolean huosun_isOpen = true;

    /**
     * Set only in modify mode, from the launching intent. onModifyCommitClick reads its id to name
     * the listing being changed.
     */
    private GoodsItem goodsItem;

    TimePickerView pvTime;

    /**
     * Goods-type code set by the goods-type spinner callback. It stays empty until a listed label
     * is chosen, and onCommitClick sends it as it is.
     */
    String huowuleixing = "";
    /**
     * Business-type code sent by onCommitClick. Publish mode seeds it together with the default
     * label, because nothing else sets it until the user changes the spinner.
     */
    String ganxianleixing = "";
    /**
     * Vehicle-type ID found by position in chengxingIDList when the car-type spinner changes.
     */
    String chengxing = "";
    /**
     * Labels and IDs come from two separate VehicleItem instances as parallel lists. Index i must
     * describe the same vehicle type in both lists, or the spinner callback stores the wrong ID.
     */
    ArrayList<String> chengxingList = (ArrayList) new VehicleItem().getCarTypeList();
    ArrayList<String> chengxingIDList = (ArrayList) new VehicleItem().getCarTypeIDList();

    /**
     * A "goodsItem" extra means edit mode: initHuoYuanXiangQing fills and wires the form. Without
     * it the form is wired empty for publishing. Either way the address data starts loading, and
     * only one of the two buttons stays visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从上一页面跳转过来，修改货源
        if (getIntent().hasExtra("goodsItem")) {
            goodsItem = (GoodsItem) getIntent().getSerializableExtra("goodsItem");
            initHuoYuanXiangQing(goodsItem);

            btn_modify.setVisibility(View.VISIBLE);
            btn_commit.setVisibility(View.GONE);
        } else {

            // Both modes call initPage with editable true. That leaves the fields focusable, and
            // the address and load-time handlers need that before they open their pickers.
            initPage(true, "发布货源");
            // Starts the background parse of the address data. The pickers stay closed until
            // MSG_LOAD_SUCCESS sets isLoaded.
            mHandler.sendEmptyMessage(MSG_LOAD_DATA);
            btn_modify.setVisibility(View.GONE);
            btn_commit.setVisibility(View.VISIBLE);
            ns_chexing.setDropDownView(findViewById(R.id.fabuhuoyuan_chexing));
            ns_chexing.setDataList(chengxingList);
            ns_chexing.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
                @Override
                public void onTextChanged(String content, View v) {
                    // Linear search for the first label equal to the shown text, e.g. a match at
                    // index 2 stores chengxingIDList.get(2). If nothing matches, chengxing keeps
                    // its previous value.
                    for (int i = 0; i < chengxingList.size(); i++) {
                        if (content.equals(chengxingList.get(i))) {
                            chengxing = chengxingIDList.get(i);
                            break;
                        }
                    }
                }
            });

            ns_good_type.setDropDownView(findViewById(R.id.fabuhuoyuan_good_type));
            // Double-brace initialization creates an anonymous ArrayList subclass and fills it in
            // its instance initializer.
            ns_good_type.setDataList(new ArrayList<String>() {{
                add("煤炭及制品");
                add("石油、天然气及制品");
                add("金属矿石");
                add("钢铁");
                add("矿建材料");
                add("水泥");
                add("木材");
                add("非金属矿石");
                add("化肥及农药");
                add("盐");
                add("粮食");
                add("机械、设备、电器");
                add("轻工原料及制品");
                add("鲜活农产品");
                add("冷藏冷冻货物");
                add("商品汽车");
                add("其他");
            }});
            ns_good_type.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
                @Override
                public void onTextChanged(String content, View v) {
                    // Maps the visible label to its code, e.g. choosing 钢铁 stores "0400". Text
                    // matching none of the branches leaves huowuleixing unchanged.
                    if (content.equals("煤炭及制品")) {
                        huowuleixing = "0100";
                    } else if (content.equals("石油、天然气及制品")) {
                        huowuleixing = "0200";
                    } else if (content.equals("金属矿石")) {
                        huowuleixing = "0300";
                    } else if (content.equals("钢铁")) {
                        huowuleixing = "0400";
                    } else if (content.equals("矿建材料")) {
                        huowuleixing = "0500";
                    } else if (content.equals("水泥")) {
                        huowuleixing = "0600";
                    } else if (content.equals("木材")) {
                        huowuleixing = "0700";
                    } else if (content.equals("非金属矿石")) {
                        huowuleixing = "0800";
                    } else if (content.equals("化肥及农药")) {
                        huowuleixing = "0900";
                    } else if (content.equals("盐")) {
                        huowuleixing = "1000";
                    } else if (content.equals("粮食")) {
                        huowuleixing = "1100";
                    } else if (content.equals("机械、设备、电器")) {
                        huowuleixing = "1200";
                    } else if (content.equals("轻工原料及制品")) {
                        huowuleixing = "1300";
                    } else if (content.equals("鲜活农产品")) {
                        huowuleixing = "1400";
                    } else if (content.equals("冷藏冷冻货物")) {
                        huowuleixing = "1601";
                    } else if (content.equals("轻工医药产品")) {
                        huowuleixing = "1602";
                    } else if (content.equals("商品汽车")) {
                        huowuleixing = "1701";
                    } else if (content.equals("其他")) {
                        huowuleixing = "1700";
                    }
                }
            });

            ns_bussiness_type.setDropDownView(findViewById(R.id.fabuhuoyuan_bussiness_type));
            // The label is shown and its code is stored in the next line at the same time. A user
            // who never opens this spinner still submits a code that matches the label on screen.
            ns_bussiness_type.setSelectedText("干线普货运输");
            ganxianleixing = "1002996";
            ns_bussiness_type.setDataList(new ArrayList<String>() {{
                add("干线普货运输");
                add("城市配送");
                add("农村配送");
                add("集装箱运输");
                add("其他");
            }});
            ns_bussiness_type.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
                @Override
                public void onTextChanged(String content, View v) {
                    // Same label-to-code rule as the seeded default, e.g. 城市配送 stores "1003997".
                    // Unmatched text leaves ganxianleixing unchanged.
                    if (content.equals("干线普货运输")) {
                        ganxianleixing = "1002996";
                    } else if (content.equals("城市配送")) {
                        ganxianleixing = "1003997";
                    } else if (content.equals("农村配送")) {
                        ganxianleixing = "1003998";
                    } else if (content.equals("集装箱运输")) {
                        ganxianleixing = "1002998";
                    } else if (content.equals("其他")) {
                        ganxianleixing = "1003999";
                    }
                }
            });
        }
    }

    /**
     * 初始化货源详情
     */
    private void initHuoYuanXiangQing(GoodsItem goodsItem) {
        goods_name.setText(goodsItem.goods_name);
        goods_weight.setText(String.valueOf(goodsItem.goods_weight));
        goods_volume.setText(String.valueOf(goodsItem.goods_volume));
        goods_price.setText(String.valueOf(goodsItem.price));
        goods_sun_price.setText(String.valueOf(goodsItem.goods_loss_price));
        goods_sun_weight.setText(String.valueOf(goodsItem.goods_loss_weight));
        goods_car.setText(String.valueOf(goodsItem.need_car_num));
        goods_loader_tel.setText(String.valueOf(goodsItem.loader_mobile));
        goods_receiver_tel.setText(String.valueOf(goodsItem.consignee_mobile));
        goods_compay.setText("样例货运集团");
        ns_good_type.setText(goodsItem.goods_type);
        ns_bussiness_type.setText(goodsItem.bussiness_type);
        goods_from.setText(goodsItem.from_other);
        goods_to.setText(goodsItem.to_other);
        goods_price_way0.setChecked(goodsItem.quote_way == 0);
        goods_price_way1.setChecked(goodsItem.quote_way == 1);
        goods_pay_way0.setChecked(goodsItem.pay_type == 0);
        goods_pay_way1.setChecked(goodsItem.pay_type == 1);
        goods_pai.setChecked(goodsItem.transport_mode == 0);
        goods_zhai.setChecked(goodsItem.transport_mode == 1);


        // Like onFromClick and onDestinationClick, these open the picker only once the address
        // data is loaded.
        goods_birth_land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first so it does not cover the picker. isFocusable
                // stands in for the editable flag set by initPage.
                hideKeyboard(v);
                if (isLoaded && goods_birth_land.isFocusable())
                    showAddressPickerView(v);
            }
        });
        goods_destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                if (isLoaded && goods_destination.isFocusable())
                    showAddressPickerView(v);
            }
        });

        // Edit mode repeats the publish-mode spinner setup, so both modes offer the same labels
        // and store the same codes.
        ns_good_type.setDropDownView(findViewById(R.id.fabuhuoyuan_good_type));
        ns_good_type.setDataList(new ArrayList<String>() {{
            add("煤炭及制品");
            add("石油、天然气及制品");
            add("金属矿石");
            add("钢铁");
            add("矿建材料");
            add("水泥");
            add("木材");
            add("非金属矿石");
            add("化肥及农药");
            add("盐");
            add("粮食");
            add("机械、设备、电器");
            add("轻工原料及制品");
            add("鲜活农产品");
            add("冷藏冷冻货物");
            add("商品汽车");
            add("其他");
        }});
        ns_good_type.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
            @Override
            public void onTextChanged(String content, View v) {
                // A label stored by the listing that is not in this chain leaves huowuleixing
                // unchanged. onModifyCommitClick sends the spinner text, not this code.
                if (content.equals("煤炭及制品")) {
                    huowuleixing = "0100";
                } else if (content.equals("石油、天然气及制品")) {
                    huowuleixing = "0200";
                } else if (content.equals("金属矿石")) {
                    huowuleixing = "0300";
                } else if (content.equals("钢铁")) {
                    huowuleixing = "0400";
                } else if (content.equals("矿建材料")) {
                    huowuleixing = "0500";
                } else if (content.equals("水泥")) {
                    huowuleixing = "0600";
                } else if (content.equals("木材")) {
                    huowuleixing = "0700";
                } else if (content.equals("非金属矿石")) {
                    huowuleixing = "0800";
                } else if (content.equals("化肥及农药")) {
                    huowuleixing = "0900";
                } else if (content.equals("盐")) {
                    huowuleixing = "1000";
                } else if (content.equals("粮食")) {
                    huowuleixing = "1100";
                } else if (content.equals("机械、设备、电器")) {
                    huowuleixing = "1200";
                } else if (content.equals("轻工原料及制品")) {
                    huowuleixing = "1300";
                } else if (content.equals("鲜活农产品")) {
                    huowuleixing = "1400";
                } else if (content.equals("冷藏冷冻货物")) {
                    huowuleixing = "1601";
                } else if (content.equals("轻工医药产品")) {
                    huowuleixing = "1602";
                } else if (content.equals("商品汽车")) {
                    huowuleixing = "1701";
                } else if (content.equals("其他")) {
                    huowuleixing = "1700";
                }
            }
        });

        ns_bussiness_type.setDropDownView(findViewById(R.id.fabuhuoyuan_bussiness_type));
        // Pre-selects the listing's stored business-type label. ganxianleixing is not seeded here,
        // because the modify request sends the label text instead.
        ns_bussiness_type.setSelectedText(goodsItem.bussiness_type);
        ns_bussiness_type.setDataList(new ArrayList<String>() {{
            add("干线普货运输");
            add("城市配送");
            add("农村配送");
            add("集装箱运输");
            add("其他");
        }});
        ns_bussiness_type.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
            @Override
            public void onTextChanged(String content, View v) {
                if (content.equals("干线普货运输")) {
                    ganxianleixing = "1002996";
                } else if (content.equals("城市配送")) {
                    ganxianleixing = "1003997";
                } else if (content.equals("农村配送")) {
                    ganxianleixing = "1003998";
                } else if (content.equals("集装箱运输")) {
                    ganxianleixing = "1002998";
                } else if (content.equals("其他")) {
                    ganxianleixing = "1003999";
                }
            }
        });


        goods_remark.setText(goodsItem.goods_desc);
        goods_loader.setText(goodsItem.loader);
        goods_receiver.setText(goodsItem.consignee);
        goods_load_time.setText(goodsItem.getLoadTime());
        // Joins province, city and district with commas, e.g. "P,C,D". The submit handlers split
        // this back into three parts, so a part that holds a comma would move the later parts.
        goods_birth_land.setText(goodsItem.from_province + "," + goodsItem.from_city + "," + goodsItem.from_district);
        goods_from.setText(goodsItem.from_other);
        goods_destination.setText(goodsItem.to_province + "," + goodsItem.to_city + "," + goodsItem.to_district);
        goods_to.setText(goodsItem.to_other);

        // Runs after the fields are filled. The click handlers test isFocusable only when tapped,
        // so making the fields editable here is early enough.
        initPage(true, "修改货源");
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    /**
     * 页面不可编辑(用于查看货源信息)
     *
     * @param editable true or false
     */
    private void initPage(boolean editable, String title) {
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);

        goods_name.setFocusable(editable);
        goods_car.setFocusable(editable);
        goods_sun_weight.setFocusable(editable);
        goods_sun_price.setFocusable(editable);
        goods_weight.setFocusable(editable);
        goods_volume.setFocusable(editable);
        goods_price.setFocusable(editable);
        goods_price_way0.setEnabled(editable);
        goods_price_way1.setEnabled(editable);
        goods_pay_way0.setEnabled(editable);
        goods_pay_way1.setEnabled(editable);
        goods_zhai.setEnabled(editable);
        goods_pai.setEnabled(editable);
        goods_remark.setFocusable(editable);
        goods_loader.setFocusable(editable);
        goods_receiver.setFocusable(editable);
        goods_load_time.setFocusable(editable);
        goods_birth_land.setFocusable(editable);
        goods_from.setFocusable(editable);
        goods_destination.setFocusable(editable);
        goods_to.setFocusable(editable);

        if (!editable) {
            CheckBox agree = findViewById(R.id.fabuhuoyuan_agree);
            agree.setChecked(!editable);
            findViewById(R.id.fabuhuoyuan_agree).setFocusable(editable);
        }
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);

        switch (msg.what) {
            case COMMIT_HUOYUAN_INFO:
                Toast.makeText(FaBuHuoYuanActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                finish();
                break;

            case COMMIT_HUOYUAN_MODIFY:
                Toast.makeText(FaBuHuoYuanActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Event(R.id.top_back)
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Builds a new time picker on every tap. It is shown only if the load-time view is focusable,
     * i.e. the form is editable.
     */
    @Event(R.id.fabuhuoyuan_load_time)
    private void onLoadTimeClick(View view) {
        hideKeyboard(view);
        initTimePicker();
        if (goods_load_time.isFocusable())
            pvTime.show();
    }

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        // The six flags are year, month, day, hour, minute and second, so seconds are not offered.
        // getTime also forces them to 00.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                goods_load_time.setText(getTime(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).build();
    }


    @Event(R.id.fabuhuoyuan_birthland)
    private void onFromClick(View view) {
        hideKeyboard(view);
        if (isLoaded && goods_birth_land.isFocusable()) {
            showAddressPickerView(view);
        }
    }

    @Event(R.id.fabuhuoyuan_destination)
    private void onDestinationClick(View view) {
        hideKeyboard(view);
        if (isLoaded && goods_destination.isFocusable()) {
            showAddressPickerView(view);
        }
    }

    @Event(R.id.fabuhuoyuan_agreement)
    private void onAgreementClick(View view) {
        Intent intent = new Intent(FaBuHuoYuanActivity.this, RegisterAgreementActivity.class);
        intent.putExtra("agreementType", 3);
        intent.putExtra("jiafang", loginUser.UserName);
        startActivity(intent);
    }

    @Event(R.id.fabuhuoyuan_commit)
    private void onCommitClick(View view) {
        // 检查是否同意协议
        CheckBox agreeBox = findViewById(R.id.fabuhuoyuan_agree);
        if (!agreeBox.isChecked()) {
            Toast.makeText(FaBuHuoYuanActivity.this, "需要您仔细阅读相关协议，并同意", Toast.LENGTH_SHORT).show();
            return;
        }

        // 车辆数
        if (goods_car.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "需要车辆数不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String needCarNum = goods_car.getText().toString();

        // 商品名称
        if (goods_name.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "货物名称不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String goodsName = goods_name.getText().toString();

        // 商品价格
        if (goods_price.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "定价不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        float goodsPrice = Float.parseFloat(goods_price.getText().toString());

        // 商品定价方式
        int priceWay = 0;
        // Any state other than way0 checked, including neither button checked, gives priceWay 1.
        if (!goods_price_way0.isChecked()) {
            priceWay = 1;
        }

        // 货款支付方式
        int payWay = 0;
        if (!goods_pay_way0.isChecked()) {
            payWay = 1;
        }

        // 货物重量和体积
        if (priceWay == 0 && goods_weight.getText().toString().equals("") && goods_volume.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "货物重量和体积不能同时为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        //运输模式 0-派车 1-摘车
        int runMode = 0;
        // runMode is 0 (派车) only when goods_pai is checked, else 1 (摘车); neither checked is
        // refused below.
        if (!goods_pai.isChecked()) {
            // The lines above this comment cover the rule. For example, goods_zhai checked and
            // goods_pai unchecked gives runMode 1.
            runMode = 1;
        }
        if (!goods_zhai.isChecked() && !goods_pai.isChecked()) {
            Toast.makeText(FaBuHuoYuanActivity.this, "请选择运输模式！", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty weight or volume becomes 0.0f. Non-empty text must parse as a float.
        float goodsWeight = 0.0f;
        if (!goods_weight.getText().toString().equals("")) {
            goodsWeight = Float.parseFloat(goods_weight.getText().toString());
        }
        float goodsVolume = 0.0f;
        if (!goods_volume.getText().toString().equals("")) {
            goodsVolume = Float.parseFloat(goods_volume.getText().toString());
        }

        // 货物描述
        if (goods_remark.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "货物描述不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String goodsDesc = goods_remark.getText().toString();

        // 装货人姓名
        if (goods_loader.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "装货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String loader = goods_loader.getText().toString();

        // 装货人联系方式
        if (goods_loader_tel.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "装货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks that the spinner shows a label, but this request sends the ganxianleixing code,
        // not the label.
        if (ns_bussiness_type.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "业务类型代码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Read here only for the log line after the request.
        String goods_type = ns_good_type.getText().toString();

        // 货物类型
        if (ns_good_type.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "货物类型不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        String loader_mobile = goods_loader_tel.getText().toString();

        // 装货时间
        if (goods_load_time.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "装货时间不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String goodsProTime = goods_load_time.getText().toString();

        // 收货人姓名
        if (goods_receiver.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "收货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String receiver = goods_receiver.getText().toString();

        // 收货人联系方式
        if (goods_receiver_tel.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "收货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String consignee_mobile = goods_receiver_tel.getText().toString();

        // 省市县
        if (goods_birth_land.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "发货地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String birth_land = goods_birth_land.getText().toString();
        // The limit -1 keeps trailing empty parts. A city with no districts yields "P,C," from the
        // picker, and this split still gives three parts with the third empty. The later indexes 0
        // to 2 depend on that.
        String[] from_detail = birth_land.split(",", -1);

        // 发货地详细地址
        if (goods_from.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "发货地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String from_other = goods_from.getText().toString();

        // 目的地
        if (goods_destination.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "目的地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String destination = goods_destination.getText().toString();
        String[] to_detail = destination.split(",", -1);

        // 目的地详细地址
        if (goods_to.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "目的地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String to_other = goods_to.getText().toString();

        // The dialog opens only after every required-field check has passed, so a rejected form
        // never shows it.
        loadingDialog.show("提交中...");

        //货物损耗标准
        if (goods_sun_price.getText().toString().equals("")) {
            // An empty loss field counts as 0. The results go into the shared fields declared
            // after this method, not into locals.
            goods_loss_price = 0.0f;
        } else {
            goods_loss_price = Float.parseFloat(goods_sun_price.getText().toString());
        }

        if (goods_sun_weight.getText().toString().equals("")) {
            goods_loss_weight = 0.0f;
        } else {
            goods_loss_weight = Float.parseFloat(goods_sun_weight.getText().toString());
        }
        // Sends the publisher's ID, the split address parts, a fixed 0 after to_other, the two
        // type codes and the token. The reply goes to the inherited handler, not mHandler, with
        // COMMIT_HUOYUAN_INFO.
        HttpUtils.getIntance().publishGoodsInfo(loginUser.ID, goodsName,
                goodsDesc, from_detail[0], from_detail[1], from_detail[2], from_other,
                to_detail[0], to_detail[1], to_detail[2], to_other, 0,
                goodsWeight, goodsVolume, goodsPrice, priceWay,
                goodsProTime, payWay, receiver,
                consignee_mobile, loader, loader_mobile, goods_loss_weight, goods_loss_price,
                needCarNum, runMode, loginUser.Token, huowuleixing,ganxianleixing,
                new CommonStringCallback(handler, COMMIT_HUOYUAN_INFO));

        Log.e("=========fabuhuoyuan   ", priceWay+"    "+ goods_type+"     "+to_detail[0]+to_detail[1]+to_detail[2]);

    }

    /**
     * Shared by both submit handlers. Each submission overwrites them before sending.
     */
    private float goods_loss_price, goods_loss_weight;

    @Event(R.id.fabuhuoyuan_modify)
    private void onModifyCommitClick(View view) {
        // 车辆数
        if (goods_car.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "需要车辆数不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String needCarNum = goods_car.getText().toString();

        //承运公司
        if(goods_compay.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this,"承运公司不能为空！",Toast.LENGTH_SHORT).show();
            return;
        }

        // 商品名称
        if (goods_name.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "货物名称不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String goodsName = goods_name.getText().toString();

        // 商品价格
        if (goods_price.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "定价不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        float goodsPrice = Float.parseFloat(goods_price.getText().toString());

        // 商品定价方式
        int priceWay = 0;
        if (!goods_price_way0.isChecked()) {
            priceWay = 1;
        }

        // 货款支付方式
        int payWay = 0;
        if (!goods_pay_way0.isChecked()) {
            payWay = 1;
        }

        // 货物重量和体积
        if (priceWay == 0 && goods_weight.getText().toString().equals("") && goods_volume.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "货物重量和体积不能同时为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        //运输模式 0-派车 1-摘车
        int runMode = 0;
        if (!goods_pai.isChecked()) {
            runMode = 1;
        }

        if (!goods_zhai.isChecked() && !goods_pai.isChecked()) {
            Toast.makeText(FaBuHuoYuanActivity.this, "请选择运输模式！", Toast.LENGTH_SHORT).show();
            return;
        }

        float goodsWeight = 0.0f;
        if (!goods_weight.getText().toString().equals("")) {
            goodsWeight = Float.parseFloat(goods_weight.getText().toString());
        }
        float goodsVolume = 0.0f;
        if (!goods_volume.getText().toString().equals("")) {
            goodsVolume = Float.parseFloat(goods_volume.getText().toString());
        }

        // 货物描述
        if (goods_remark.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "货物描述不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String goodsDesc = goods_remark.getText().toString();

        // 装货人姓名
        if (goods_loader.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "装货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String loader = goods_loader.getText().toString();

        // 装货人联系方式
        if (goods_loader_tel.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "装货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String loader_mobile = goods_loader_tel.getText().toString();


        // 装货时间
        if (goods_load_time.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "装货时间不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String goodsProTime = goods_load_time.getText().toString();

        // 收货人姓名
        if (goods_receiver.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "收货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        //承运公司
        if(goods_compay.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this,"承运公司不能为空！",Toast.LENGTH_SHORT).show();
            return;
        }
        // The label text itself is sent as the business type. ganxianleixing is not used in this
        // request.
        String business_type = ns_bussiness_type.getText().toString();
        if (ns_bussiness_type.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "业务类型代码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String goods_type = ns_good_type.getText().toString();

        // 货物类型
        if (ns_good_type.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "货物类型不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        String receiver = goods_receiver.getText().toString();

        // 收货人联系方式
        if (goods_receiver_tel.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "收货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String consignee_mobile = goods_receiver_tel.getText().toString();

        // 省市县
        if (goods_birth_land.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "发货地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String birth_land = goods_birth_land.getText().toString();
        // Same three-part split as in onCommitClick. The empty third part from a city without
        // districts is kept.
        String[] from_detail = birth_land.split(",", -1);


        // 发货地详细地址
        if (goods_from.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "发货地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String from_other = goods_from.getText().toString();

        // 目的地
        if (goods_destination.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "目的地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String destination = goods_destination.getText().toString();
        String[] to_detail = destination.split(",", -1);

        Log.e("g_to", from_detail[0]+"+"+from_detail[1]+"+"+from_detail[2]);
        Log.e("g_too", to_detail[0]+"+"+to_detail[1]+"+"+to_detail[2]);

        Log.e("g_to111", to_detail[0]+"+"+to_detail[1]+"+"+to_detail[2]);

        // 目的地详细地址
        if (goods_to.getText().toString().equals("")) {
            Toast.makeText(FaBuHuoYuanActivity.this, "目的地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String to_other = goods_to.getText().toString();

        if (goods_sun_price.getText().toString().equals("")) {
            goods_loss_price = 0.0f;
        } else {
            goods_loss_price = Float.parseFloat(goods_sun_price.getText().toString());
        }

        if (goods_sun_weight.getText().toString().equals("")) {
            goods_loss_weight = 0.0f;
        } else {
            goods_loss_weight = Float.parseFloat(goods_sun_weight.getText().toString());
        }

        // The dialog opens after every check, as in onCommitClick.
        loadingDialog.show("提交中...");
        // The reply comes back with COMMIT_HUOYUAN_MODIFY, so updateUI shows the modify-success
        // toast and closes the screen.
        HttpUtils.getIntance().goodsModify(goodsItem.id, goodsName,
                goodsDesc, from_detail[0], from_detail[1], from_detail[2], from_other,
                to_detail[0], to_detail[1], to_detail[2], to_other, 0,
                goodsWeight, goodsVolume, goodsPrice, priceWay,
                goodsProTime, payWay, receiver,
                consignee_mobile, loader, loader_mobile, goods_loss_weight, goods_loss_price,
                needCarNum, runMode, loginUser.Token, goods_type,business_type, new CommonStringCallback(handler, COMMIT_HUOYUAN_MODIFY));
    }
    /**
     * Builds a new three-level picker on each call over the loaded lists. The view passed in
     * decides which field receives the result.
     */
    private void  showAddressPickerView(final View view){
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            // The three positions index nested lists that line up. For example, option1=2,
            // option2=0 and options3=1 give province 2's name, that province's first city and that
            // city's second district, joined with commas.
            @Override

            public void onOptionsSelect(int option1, int option2, int options3, View v) {

                //返回的分别是三个级别的选中位置

                String address = options1Items.get(option1).getPickerViewText()

                        + "," + options2Items.get(option1).get(option2)

                        + "," + options3Items.get(option1).get(option2).get(options3);

                // Shows the address as a toast, then stores it only if the view is the departure
                // or destination field. Other view IDs get only the toast.
                Toast.makeText(FaBuHuoYuanActivity.this, address, Toast.LENGTH_SHORT).show();
                //设置发货地或者目的地
                if(view.getId() == R.id.fabuhuoyuan_birthland) {
                    goods_birth_land.setText(address);
                } else if(view.getId() == R.id.fabuhuoyuan_destination){
                    goods_destination.setText(address);
                }

            }

        })

                .setTitleText("城市选择")

                .setDividerColor(Color.BLACK)

                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色

                .setContentTextSize(20)

                .build();


        // The three lists must line up by index: options2Items.get(i) holds province i's cities,
        // and options3Items.get(i).get(j) holds the districts of city j.
        pvOptions.setPicker(options1Items, options2Items,options3Items);//三级选择器

        pvOptions.show();

    }
    /**
     * Filled once by initAddressPicker on the worker thread. The pickers read them only after
     * isLoaded turns true.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Codes used only by mHandler: start the load, mark it done, or report a parse failure.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0020;
    private static final int MSG_LOAD_FAILED = 0x0003;

    /**
     * Stays set after the first start, so a repeated MSG_LOAD_DATA does not parse the data a
     * second time.
     */
    private Thread thread;

    /**
     * Set true only on MSG_LOAD_SUCCESS, which is handled on the main thread. Every picker entry
     * point tests it.
     */
    private boolean isLoaded = false;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it. Here
     * that is the thread building the activity, so messages posted by the worker thread run on
     * that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initAddressPicker();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    // From here the address handlers may open the picker.
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    // Only reports the failure. isLoaded is not changed here.
                    Toast.makeText(FaBuHuoYuanActivity.this, "地址文件解析失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /*
    解析省市县数据
    */
    private void initAddressPicker() {
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");

        ArrayList<JsonBean> jsonBean = parseData(JsonData);

        // The province list is replaced, while the city and district lists are appended to in the
        // same order, so index i matches across all three.
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）

            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int j = 0; j < jsonBean.get(i).getCityList().size(); j++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(j).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(j).getArea() == null
                        || jsonBean.get(i).getCityList().get(j).getArea().size() == 0) {
                    // The single empty entry gives an address ending in an empty part, e.g.
                    // "P,C,", which the split with limit -1 keeps.
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(j).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Turns each element of the JSON array into a JsonBean with Gson. On any exception it stops
     * there, posts MSG_LOAD_FAILED and returns the entries parsed so far, which may be none.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Formats the date as yyyy-MM-dd HH:mm:ss in the default time zone. It then replaces the last
     * two characters with "00", so a time ending in ":37" ends in ":00".
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(date);
        time = time.substring(0, time.length() - 2) + "00";
        return time;
    }


    /**
     * 页面销毁之前需调用
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View view) {
        InputMethodManager systemService = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null) {
            systemService.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
