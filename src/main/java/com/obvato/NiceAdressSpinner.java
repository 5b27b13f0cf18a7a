/*
 * Renders an address picker: a centred scrolling label and a rotating arrow that open a popup grid
 * of regions, loaded from a province/city database helper and starting with the provinces. Picking
 * an entry that is not a city loads its children. Before that, the previous title and a copy of
 * the previous list are pushed onto two parallel stacks so the back button can restore them. Query
 * results and back presses both pass through one Handler, which swaps the grid contents in place
 * and shows the back button only while a level is stacked. Each dismissal of the popup reports a
 * province and a city to the registered callback, worked out from the stack depth and the popup
 * title. The two-argument constructor runs init, which builds the views and issues the first
 * query.
 */
package com.obvato;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvato.dto.ProvinceCityZoneDatabaseHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public class NiceAdressSpinner extends RelativeLayout implements View.OnClickListener {

    private static final int SEARCH_DONE = 0x3;
    private static final int BTN_BACK = 0x4;

    private Context mContext;

    private SimpleAdapter addressSimpleAdapter;

    /**
     * Backing list of the grid's SimpleAdapter; it is cleared and refilled in place, not
     * reassigned, because the adapter keeps reading this same list instance.
     */
    private ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Replaced on each search call and read later by the handler; its maps feed the "address" and
     * "level" keys that the grid and the item click read.
     */
    private ArrayList<Map<String, Object>> searchResult = new ArrayList<Map<String, Object>>();

    private ProvinceCityZoneDatabaseHelper provinceCityZoneDatabaseHelper;

    private TextView spinnerText;
    private TextView btn_back;
    private TextView btn_commit;
    private TextView txt_title;
    private ImageView arrowImg;
    private View mPopView;
    private PopupWindow mPopupWindow;
    private int spinnerListWidth;
    private int spinnerListHeight;
    private View widthView;

    private View heightView;

    private View dropDownView;

    private ViewGroup heightViewGroup;
    /**
     * Row index that GridViewAdapter marks with its check image; it starts at 0 and
     * getCurrentPosition returns it.
     */
    private int clickPsition = 0;

    private Animation rotateUp;
    private Animation rotateDown;

    private DisplayMetrics dm;
    private float scale = 0.0f;
    private float scaledDensity = 0.0f;

    private int screenWidth;
    private int screenHeight;
    private int mDefaultCount;
    private NiceAddressSpinnerCallBack mCallBack;

    /**
     * Titles and the lists shown under them, pushed and popped in pairs so both stacks keep equal
     * sizes; pushes happen only below size two, so each holds at most two entries.
     */
    private Stack<String> addressStack = new Stack<String>();
    private Stack<ArrayList<Map<String, Object>>> addressListStack = new Stack<ArrayList<Map<String, Object>>>();

    /**
     * Messages are queued, so grid updates from search and back presses run on a later pass of
     * this handler's looper, not inside the call that sent them; both cases end in the back-button
     * visibility check below.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_DONE:
                    // An empty result means the picked address has no lower level, so the popup
                    // closes on that address (its callback still sees it pushed), then the level
                    // just pushed is popped again.
                    if (searchResult.isEmpty()) {
                        // 没有下级地址，关闭弹窗并回退
                        mPopupWindow.dismiss();
                        addressStack.pop();
                        addressListStack.pop();
                    } else {
                        // Copies into mList instead of assigning searchResult, so the adapter
                        // keeps showing the same list instance.
                        mList.clear();
                        mList.addAll(searchResult);
                        addressSimpleAdapter.notifyDataSetChanged();
                    }
                    break;
                case BTN_BACK:
                    // Guards against a back press with nothing stacked; the popped title becomes
                    // both labels and the popped list replaces the grid.
                    if (addressListStack.size() > 0 && addressStack.size() > 0) {
                        String title = addressStack.pop();
                        ArrayList<Map<String, Object>> previousList = addressListStack.pop();
                        spinnerText.setText(title);
                        txt_title.setText(title);
                        mList.clear();
                        mList.addAll(previousList);
                        addressSimpleAdapter.notifyDataSetChanged();
                    }
                    break;
            }

            // The back button shows only while a level is stacked: hidden at the starting list,
            // visible after one drill-down.
            if (addressListStack.size() < 1) {
                btn_back.setVisibility(View.GONE);
            } else {
                btn_back.setVisibility(View.VISIBLE);
            }
            return true;
        }
    });


    public NiceAdressSpinner(Context context) {
        super(context);
        mContext = context;
    }

    public NiceAdressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        dm = mContext.getResources().getDisplayMetrics();

        scale = dm.density;
        scaledDensity = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        provinceCityZoneDatabaseHelper = new ProvinceCityZoneDatabaseHelper(mContext);

        setOnClickListener(this);

        // Hides the soft keyboard on any touch; returning false leaves the event unconsumed, so
        // the click listener still fires.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // A TextView runs its marquee only while it counts as focused or selected, so returning
        // true here keeps the single-line label scrolling without holding real focus.
        spinnerText = new TextView(mContext) {// 将焦点强行设置为true
            @Override
            public boolean isFocused() {
                return true;
            }
        };

        spinnerText.setSingleLine(true);// 设置单行显示，默认文字末未显示不全会换行
        spinnerText.setFocusable(true);
        spinnerText.setFocusableInTouchMode(true);
        spinnerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);// 使其具有跑马灯功能
        spinnerText.setMarqueeRepeatLimit(-1);// marquee_forever表示重复滚动
        spinnerText.setGravity(Gravity.CENTER);// 文字居中
        spinnerText.setId(R.id.spinner_text);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);// 默认文字大小

        TypedArray ta = mContext.obtainStyledAttributes(attrs,
                R.styleable.NiceSpinner);

        // 获取自定义属性和默认值
        String text = ta.getString(R.styleable.NiceSpinner_Text);
        int textColor = ta.getColor(R.styleable.NiceSpinner_TextColor,
                0xFF53565F);
        // The default of -1 marks the attribute as absent, so the 16sp size set above stays unless
        // a positive pixel size is given.
        float textSize = ta.getDimensionPixelSize(
                R.styleable.NiceSpinner_TextSize, -1);

        spinnerText.setText(text);// 设置默认文字内容
        spinnerText.setTextColor(textColor);// 设置文字默认颜色

        if (textSize > 0) {
            spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);// 设置文字默认大小
        }

        LayoutParams layoutparams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // 使文字在中央显示
        addView(spinnerText, layoutparams);

        arrowImg = new ImageView(mContext);
        arrowImg.setImageResource(R.mipmap.xiangxiajiantou);// 设置默认箭头图片

        rotateUp = AnimationUtils.loadAnimation(mContext,
                R.anim.spinner_arrow_animation_up);// 向上旋转
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateDown = AnimationUtils.loadAnimation(mContext,
                R.anim.spinner_arrow_animation_down);// 向下旋转
        rotateDown.setInterpolator(new LinearInterpolator());

        LayoutParams arrowlayouParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowlayouParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowlayouParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowlayouParams.setMargins(0, 0, dip2px(5), 0);// 向左偏移5dp
        addView(arrowImg, arrowlayouParams);

        mPopView = LayoutInflater.from(mContext).inflate(
                R.layout.popupwindow_region_style, null);
        // -1 is the MATCH_PARENT width and the last argument makes the popup focusable; onClick
        // sets the real width and height before each show.
        mPopupWindow = new PopupWindow(mPopView, -1,
                LayoutParams.WRAP_CONTENT, true);// 默认宽高

        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // Runs on every dismissal, whether from commit, a city pick, an empty search result or an
        // outside touch, and reports to the callback whenever one is set.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                rotateDown.setFillAfter(true);
                arrowImg.startAnimation(rotateDown);
                if (mCallBack != null) {
                    String province = "";
                    String city = "";
                    // Stack depth selects the values. Depth 1 reports the title as the province.
                    // Depth 2 takes the province from addressStack.get(1) and the city from the
                    // title; for example, tapping a province then a city leaves [start title,
                    // province] stacked with the city as the title. Depth 0 leaves both strings
                    // empty.
                    int size = addressStack.size();
                    switch (size) {
                        case 0:
                            break;
                        case 1:
                            province = txt_title.getText().toString();
                            break;
                        case 2:
                            province = addressStack.get(1);
                            city = txt_title.getText().toString();
                            break;
                        case 3:
                            province = addressStack.get(1);
                            city = addressStack.get(2);
                            break;
                    }
                    mCallBack.AddressChanged(province, city);
                }
            }
        });

        btn_back = mPopView.findViewById(R.id.txv_puw_region_backlastlevel);
        btn_commit = mPopView.findViewById(R.id.txv_puw_region_sure);
        txt_title = mPopView.findViewById(R.id.txv_puw_region_select);

        // Back goes through the handler so that it is ordered after any search result already
        // queued.
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(BTN_BACK);
            }
        });

        btn_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // Starting title; the first drill-down pushes it as the level to return to.
        txt_title.setText("全国");

        GridView gv_address = mPopView.findViewById(R.id.gv_region);
        gv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map map = mList.get(position);
                String address = String.valueOf(map.get("address"));
                String currTitle = txt_title.getText().toString();

                // A shallow copy of the visible list is stacked because mList is cleared and
                // refilled by the next search, which would otherwise change the stacked list too.
                ArrayList<Map<String, Object>> shownList = (ArrayList<Map<String, Object>>) mList.clone();
                spinnerText.setText(address);
                spinnerText.setTextColor(0xFFFF6400);
                txt_title.setText(address);
                // Levels picked once two entries are stacked are still shown, but they are not
                // stacked, so back can only return to the stacked levels.
                if (addressStack.size() < 2) {
                    addressStack.push(currTitle);
                    addressListStack.push(shownList);
                }

                // An entry whose level is "city" ends the selection; any other level queries its
                // children, and an empty result then closes the popup through the handler.
                if (String.valueOf(map.get("level")).equals("city")) {
                    mPopupWindow.dismiss();
                } else {
                    search(address);
                }
            }
        });
        // Binds each map's "address" value to tv_address in address_gridview_item, reading mList
        // directly.
        addressSimpleAdapter = new SimpleAdapter(mContext, mList, R.layout.address_gridview_item,
                new String[]{"address"}, new int[]{R.id.tv_address});
        gv_address.setAdapter(addressSimpleAdapter);

        // Loads the province list; the grid fills once the handler processes SEARCH_DONE after
        // init returns.
        search("中国");
        ta.recycle();// 用完必须回收
    }

    /**
     * Holds a single callback; a later call replaces the earlier one.
     */
    public void addCallBack(NiceAddressSpinnerCallBack niceAddressSpinnerCallBack) {
        mCallBack = niceAddressSpinnerCallBack;
    }

    /**
     * 根据手机的分辨率从 dp 转成 px
     */
    private int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 5dp at
        // density 2.75 gives 13.75 + 0.5 = 14.25, cast to 14.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 转成 px
     */
    private float sp2px(float spValue) {
        // Returns an unrounded float, e.g. 16sp at scaledDensity 3.0 gives 48.0.
        return (spValue * scaledDensity);
    }

    /**
     * 设置文字
     */
    public void setText(String text) {
        spinnerText.setText(text);
    }

    /**
     * 获取文字
     */
    public String getText() {
        return spinnerText.getText().toString();
    }

    /**
     * Anchor for the popup and reference point for its height; when null, the spinner itself is
     * used.
     */
    public void setDropDownView(View v) {
        dropDownView = v;
    }

    /**
     * When set, onClick copies this view's current width into the popup width.
     */
    public void setWidthView(View v) {
        widthView = v;
    }

    /**
     * When set, onClick sizes the popup to end at this view's top edge.
     */
    public void setHeightView(View v) {
        heightView = v;
    }

    /**
     * When set, onClick sizes the popup to end at this group's bottom edge, replacing the
     * heightView result.
     */
    public void setHeightViewGroup(ViewGroup vg) {
        heightViewGroup = vg;
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        rotateUp.setFillAfter(true);// 动画停留在结束位置
        arrowImg.startAnimation(rotateUp);

        // Without widthView, a width given through setSpinnerListWidth is kept; only 0 is replaced
        // by MATCH_PARENT.
        if (widthView == null) {
            if (spinnerListWidth == 0) {
                spinnerListWidth = LayoutParams.MATCH_PARENT;
            }
        } else {
            spinnerListWidth = widthView.getWidth();// 如果外挂layout则使用它的宽度得值
        }
        if (heightView == null) {
            if (spinnerListHeight == 0) {
                spinnerListHeight = LayoutParams.WRAP_CONTENT;
            }
        } else {
            // The height is the gap from the anchor's bottom to heightView's top, e.g. heightView
            // top 1800px, anchor top 200px and anchor height 100px gives 1800 - 300 = 1500.
            int[] location = new int[2];
            heightView.getLocationOnScreen(location);// 获取外层布局左上角的坐标
            spinnerListHeight = location[1];
            if (dropDownView == null) {
                getLocationOnScreen(location);
            } else {
                dropDownView.getLocationOnScreen(location);
            }
            spinnerListHeight = spinnerListHeight - (location[1] + (dropDownView == null ? getHeight() : dropDownView.getHeight()));

            // If the view lies above the anchor's bottom or touches it, the result is 0 or less
            // and falls back to WRAP_CONTENT.
            if (spinnerListHeight <= 0) {
                spinnerListHeight = LayoutParams.WRAP_CONTENT;
            }
        }

        // Runs after the heightView block and overwrites its result with group top plus group
        // height minus anchor bottom, e.g. group top 0 and height 1920 with the anchor bottom at
        // 300 gives 1620.
        if (heightViewGroup != null) {
            int[] location = new int[2];
            heightViewGroup.getLocationOnScreen(location);
            spinnerListHeight = location[1];

            if (dropDownView == null) {
                getLocationOnScreen(location);
                spinnerListHeight = spinnerListHeight - (location[1] + getHeight());
            } else {
                dropDownView.getLocationOnScreen(location);
                spinnerListHeight = spinnerListHeight - (location[1] + dropDownView.getHeight());
            }

            spinnerListHeight = spinnerListHeight + heightViewGroup.getHeight();

            if (spinnerListHeight <= 0) {
                spinnerListHeight = LayoutParams.WRAP_CONTENT;
            }
        }
        // Either value may be the negative MATCH_PARENT or WRAP_CONTENT constant, which
        // PopupWindow treats as a layout size rather than pixels.
        mPopupWindow.setWidth(spinnerListWidth);
        mPopupWindow.setHeight(spinnerListHeight);

        if (dropDownView == null) {
            mPopupWindow.showAsDropDown(this);// 显示在这个视图的下方
        } else {
            mPopupWindow.showAsDropDown(dropDownView);
        }
    }

    /**
     * 从数据库查询下级地址
     */
    public void search(String address) {
        // 编辑模式下不访问数据库
        if (isInEditMode()) {
            return;
        }
        // The literal 中国 selects the province query; any other name is passed to getCity as the
        // parent. The result is not shown here, because the handler applies it later from the
        // queue.
        if (address.equals("中国")) {
            searchResult = provinceCityZoneDatabaseHelper.getProvince();
        } else {
            searchResult = provinceCityZoneDatabaseHelper.getCity(address);
        }
        handler.sendEmptyMessage(SEARCH_DONE);
    }


    /**
     * 下部分为外部使用函数
     */

    /**
     * 设置是否有效，设置无效后箭头也随之消失
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Drops any fill-after rotation so the arrow returns to its unrotated pose before it is
        // shown or hidden.
        arrowImg.clearAnimation();
        if (enabled) {
            arrowImg.setVisibility(View.VISIBLE);
        } else {
            arrowImg.setVisibility(View.GONE);
        }
    }

    /**
     * 启动动画
     */
    public void startAnimation(boolean showState) {
        // An overload taking a flag, not View's startAnimation(Animation): true rotates the arrow
        // up, false rotates it down.
        rotateUp.setFillAfter(true);// 动画停留在结束位置

        if (showState == true) {
            arrowImg.startAnimation(rotateUp);
        } else {
            arrowImg.startAnimation(rotateDown);
        }
    }

    /**
     * 获得当前点击位置
     */
    public int getCurrentPosition() {
        return clickPsition;
    }


    public int getSpinnerListWidth() {
        return spinnerListWidth;
    }


    public void setSpinnerListWidth(int spinnerListWidth) {
        this.spinnerListWidth = spinnerListWidth;
    }


    public int getSpinnerListHeight() {
        return spinnerListHeight;
    }


    public void setSpinnerListHeight(int spinnerListHeight) {
        this.spinnerListHeight = spinnerListHeight;
    }


    public int getScreenWidth() {
        return screenWidth;
    }


    public int getScreenHeigh() {
        return screenHeight;
    }

    /**
     * Grid adapter over plain strings; it inflates nice_spinner_item rows, reuses convertView when
     * one is offered, and shows the spinner_select image only on the row equal to clickPsition.
     */
    private class GridViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> list;

        public GridViewAdapter(Context context, ArrayList<String> list) {
            super();
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        /**
         * Swaps the list reference without notifying, so notifyDataSetChanged must be called for
         * the grid to redraw.
         */
        public void setDataList(ArrayList<String> dataList) {
            list = dataList;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nice_spinner_item, null);
            }

            TextView textView = convertView
                    .findViewById(R.id.spinner_text);
            textView.setText(list.get(position));

            ImageView imageView = convertView
                    .findViewById(R.id.spinner_select);

            if (clickPsition == position) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Receives the province and city on each popup dismissal; either may be empty when that level
     * was not chosen.
     */
    public interface NiceAddressSpinnerCallBack {
        void AddressChanged(String addressProvince, String addressCity);
    }
}
