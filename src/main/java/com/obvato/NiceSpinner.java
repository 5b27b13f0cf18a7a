/*
 * Builds a drop-down picker in code: a centered text and a right-aligned arrow inside a
 * RelativeLayout, plus a ListView held in a focusable PopupWindow. dataList feeds the private
 * adapter, and clickPsition tells the adapter which row carries the selection mark; both change
 * through picks in the list, setDataList and setSelectedText. Opening the list rotates the arrow
 * up, and dismissing it, by a pick or by a touch outside, rotates it back down. Any touch on the
 * spinner first hides the soft keyboard.
 */
package com.obvato;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down choice: a text with a down arrow that, when tapped, opens its list below itself (or below
 * the view set by setDropDownView); picking an entry shows it as the text and tells the callback.
 * The text attribute (Text) is shown until something is picked or set.
 */
public class NiceSpinner extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private TextView spinnerText;
    private ImageView arrowImg;
    private ListView listView;
    private PopupWindow mPopupWindow;
    private View dropDownView;
    private SpinnerAdapter adapter;

    private List<String> dataList = new ArrayList<String>();
    /**
     * Index of the marked row in dataList, or -1 for none; setDataList and setSelectedText derive
     * it with indexOf, which marks the first of duplicate strings, while a pick in the list stores
     * the exact row.
     */
    private int clickPsition = -1;

    private Animation rotateUp;
    private Animation rotateDown;

    /**
     * Screen density, read once in init and used by dip2px.
     */
    private float scale = 0.0f;
    private NiceSpinnerCallBack mCallBack;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        scale = mContext.getResources().getDisplayMetrics().density;

        setOnClickListener(this);

        // Returns false so the touch still reaches onClick after the keyboard is hidden.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        spinnerText = new TextView(mContext);
        spinnerText.setSingleLine(true);
        spinnerText.setEllipsize(TextUtils.TruncateAt.END);
        spinnerText.setGravity(Gravity.CENTER);
        spinnerText.setId(R.id.spinner_text);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);// 默认文字大小

        // Text, TextColor and TextSize come from the NiceSpinner attributes; a missing Text leaves
        // the view empty.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.NiceSpinner);
        // 获取自定义属性和默认值
        String text = ta.getString(R.styleable.NiceSpinner_Text);
        int textColor = ta.getColor(R.styleable.NiceSpinner_TextColor, 0xFF53565F);
        // -1 marks a missing attribute; only a positive pixel size replaces the 16sp default.
        float textSize = ta.getDimensionPixelSize(R.styleable.NiceSpinner_TextSize, -1);
        ta.recycle();// 用完必须回收

        spinnerText.setText(text);
        spinnerText.setTextColor(textColor);
        if (textSize > 0) {
            spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(spinnerText, textParams);

        arrowImg = new ImageView(mContext);
        arrowImg.setImageResource(R.mipmap.xiangxiajiantou);// 设置默认箭头图片

        // Both rotations are kept for reuse; setFillAfter before each start holds the arrow at the
        // end angle until the opposite animation runs.
        rotateUp = AnimationUtils.loadAnimation(mContext, R.anim.spinner_arrow_animation_up);// 向上旋转
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateDown = AnimationUtils.loadAnimation(mContext, R.anim.spinner_arrow_animation_down);// 向下旋转
        rotateDown.setInterpolator(new LinearInterpolator());

        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.setMargins(0, 0, dip2px(5), 0);// 向左偏移5dp
        addView(arrowImg, arrowParams);

        listView = new ListView(mContext);
        adapter = new SpinnerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order matters: the text is updated and the popup dismissed before the callback,
                // so the callback sees getText() already equal to the picked entry and the arrow
                // already turning back.
                clickPsition = position;
                String picked = dataList.get(position);
                spinnerText.setText(picked);
                mPopupWindow.dismiss();
                if (mCallBack != null) {
                    mCallBack.onTextChanged(picked, NiceSpinner.this);
                }
            }
        });

        // The last argument makes the popup focusable, so it takes key events and the back key
        // closes it.
        mPopupWindow = new PopupWindow(listView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // A background is what lets outside touches and the back key dismiss the popup on older
        // Android versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        // INPUT_METHOD_NOT_NEEDED keeps the keyboard from showing over the list while it is open.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateDown.setFillAfter(true);
                arrowImg.startAnimation(rotateDown);
            }
        });
    }

    /**
     * Holds a single callback; a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void addCallBack(NiceSpinnerCallBack niceSpinnerCallBack) {
        mCallBack = niceSpinnerCallBack;
    }

    /**
     * 根据手机的分辨率从 dp 转成 px
     */
    private int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 5dp at density 1.5 gives
        // 8px, and at density 2.75 gives 14 (13.75 + 0.5 = 14.25).
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置列表；显示的文字不变
     */
    public void setDataList(List<String> list) {
        // Keeps the caller's list object, not a copy, and null becomes an empty list; the mark
        // then follows the current text, e.g. text "B" in ["A","B"] marks row 1, and text not in
        // the list gives -1 with no row marked.
        dataList = list == null ? new ArrayList<String>() : list;
        clickPsition = dataList.indexOf(getText());
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置文字
     */
    public void setText(String text) {
        // Changes only the text; the marked row stays as it was, so text and mark can disagree
        // until setSelectedText or a pick.
        spinnerText.setText(text);
    }

    /**
     * 设置文字，并在列表中标记为已选
     */
    public void setSelectedText(String text) {
        spinnerText.setText(text);
        clickPsition = dataList.indexOf(text);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取文字
     */
    public String getText() {
        return spinnerText.getText().toString();
    }

    /**
     * 列表显示在这个视图的下方
     */
    public void setDropDownView(View v) {
        dropDownView = v;
    }

    /**
     * 点击事件：打开列表
     */
    @Override
    public void onClick(View v) {
        // With no entries the list does not open and the arrow does not turn.
        if (dataList.isEmpty()) {
            return;
        }
        rotateUp.setFillAfter(true);// 动画停留在结束位置
        arrowImg.startAnimation(rotateUp);

        // The popup takes the anchor's width; before the anchor is laid out that width is 0, so
        // the popup falls back to wrapping its rows.
        View anchor = dropDownView == null ? this : dropDownView;
        int width = anchor.getWidth();
        mPopupWindow.setWidth(width > 0 ? width : LayoutParams.WRAP_CONTENT);
        // Refreshes the rows so they show the current dataList and clickPsition.
        adapter.notifyDataSetChanged();
        mPopupWindow.showAsDropDown(anchor);// 显示在这个视图的下方
    }

    /**
     * Reads the outer dataList field on each call, so after setDataList and notifyDataSetChanged
     * it shows the new list.
     */
    private class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused when offered; the row layout must contain R.id.spinner_text and
            // R.id.spinner_select, and both are reset on every call so a recycled row carries no
            // stale text or mark.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.nice_spinner_item, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.spinner_text);
            textView.setText(dataList.get(position));

            // Only the picked row shows the selection mark; INVISIBLE keeps row widths equal.
            ImageView imageView = convertView.findViewById(R.id.spinner_select);
            imageView.setVisibility(clickPsition == position ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

    /**
     * Called after a pick in the list, not after setText or setSelectedText; view is the spinner
     * that fired it.
     */
    public interface NiceSpinnerCallBack {
        void onTextChanged(String text, View view);
    }
}
