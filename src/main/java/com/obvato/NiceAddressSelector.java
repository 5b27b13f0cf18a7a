/*
 * Builds a spinner-like address picker from a centered marquee title and an arrow icon; a tap
 * opens a popup with three linked lists of provinces, cities and areas. All three lists are loaded
 * once from a raw JSON resource into parallel nested lists. Picking a province fills the city list
 * and clears the area list, and picking a city fills the area list for the current province. Every
 * pick rewrites the title. The popup's OK and reset buttons close it and report the three names to
 * the registered callback, with an empty string for each unpicked level.
 */
package com.obvato;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvato.utils.AppUtils;
import com.obvato.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so a tap anywhere on the layout runs onClick below, which sizes
 * and shows the popup.
 */
public class NiceAddressSelector extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mPopView;
    private ImageView arrowImg;
    private TextView spinnerText;

    private Animation rotateUp, rotateDown;

    private int spinnerListWidth;
    private int spinnerListHeight;

    private View dropDownView, widthView, heightView;
    private ViewGroup heightViewGroup;

    private RecyclerView lv_province;
    private RecyclerView lv_city;
    private RecyclerView lv_area;

    private AddressAdapter provinceAdapter;
    private AddressAdapter cityAdapter;
    private AddressAdapter areaAdapter;
    /**
     * Parallel data: cityList.get(i) holds the cities of provinceList.get(i), and
     * areaList.get(i).get(j) holds the areas of city j of that province.
     */
    ArrayList<String> provinceList;
    ArrayList<ArrayList<String>> cityList;
    ArrayList<ArrayList<ArrayList<String>>> areaList;
    private int spinnerTextColor;
    private String spinnerTextTitle;
    private NiceAddressSpinnerCallBack mCallBack;

    public NiceAddressSelector(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public NiceAddressSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * Returns an empty string when no province is picked or the index is out of range, as getData
     * does for all three adapters.
     */
    public String getProvince() {
        return provinceAdapter.getData();
    }

    public String getCity() {
        return cityAdapter.getData();
    }

    public String getArea() {
        return areaAdapter.getData();
    }

    /**
     * Matching is by substring and the first hit wins, so "East" selects "East Province". Order
     * matters: setCurrentItem on the province adapter fires its listener, which loads that
     * province's cities into cityAdapter before the city search picks from them; the city pick
     * then loads the areas the same way. A blank or unmatched level stops the walk and leaves
     * lower levels unpicked.
     */
    public void setAddress(String province, String city, String area) {
        if (StringUtils.isBlank(province)) return;
        int provinceIndex = 0, cityIndex, areaIndex = 0;
        for (; provinceIndex < provinceList.size(); provinceIndex++) {
            if (provinceList.get(provinceIndex).contains(province)) {
                provinceAdapter.setCurrentItem(provinceIndex);
                break;
            }
        }
        // provinceList may be longer than cityList if parsing in initData stopped after a province
        // name was added, so both sizes are checked.
        if (provinceIndex >= provinceList.size() || provinceIndex >= cityList.size())
            return;
        if (StringUtils.isBlank(city)) return;
        cityIndex = 0;
        for (; cityIndex < cityList.get(provinceIndex).size(); cityIndex++) {
            if (cityList.get(provinceIndex).get(cityIndex).contains(city)) {
                cityAdapter.setCurrentItem(cityIndex);
                break;
            }
        }
        // The loop leaves cityIndex equal to the city count when nothing matched, and areaList may
        // be shorter than the other lists after a partial parse.
        if (cityIndex >= cityList.get(provinceIndex).size() || provinceIndex >= areaList.size() || cityIndex >= areaList.get(provinceIndex).size())
            return;
        if (StringUtils.isBlank(area)) return;
        for (; areaIndex < areaList.get(provinceIndex).get(cityIndex).size(); areaIndex++) {
            if (areaList.get(provinceIndex).get(cityIndex).get(areaIndex).contains(area)) {
                areaAdapter.setCurrentItem(areaIndex);
                break;
            }
        }
    }

    /**
     * Builds the title and arrow, creates the popup, then loads data and wires the lists. initData
     * must run before initList, which hands provinceList to the province adapter.
     */
    private void init(AttributeSet attrs) {
        AppUtils.setContext(mContext);
        setOnClickListener(this);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager;
                if ((inputMethodManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE)) != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false lets the touch go on to the click handling, so hiding the
                // keyboard does not swallow the tap that opens the popup.
                return false;
            }
        });
        // A marquee only scrolls while its TextView reports focus, so isFocused always returning
        // true keeps a long title scrolling.
        spinnerText = new AppCompatTextView(mContext) {
            @Override
            public boolean isFocused() {
                return true;
            }
        };
        spinnerText.setSingleLine(true);
        spinnerText.setFocusable(true);
        spinnerText.setFocusableInTouchMode(true);
        spinnerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        spinnerText.setMarqueeRepeatLimit(-1);
        spinnerText.setGravity(Gravity.CENTER);
        spinnerText.setId(R.id.spinner_text);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // With no attribute set, as from the one-argument constructor, the title is null and the
        // color takes its default.
        TypedArray typedArray = mContext.obtainStyledAttributes(
                attrs, R.styleable.NiceSpinner);
        spinnerTextTitle = typedArray.getString(R.styleable.NiceSpinner_Text);
        spinnerTextColor = typedArray.getColor(R.styleable.NiceSpinner_TextColor, 0xFF53565F);
        typedArray.recycle();
        // An empty string makes setSpinnerText show the attribute title in the attribute color.
        setSpinnerText("");
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(spinnerText, params);
        arrowImg = new ImageView(mContext);
        arrowImg.setImageResource(R.mipmap.xiangxiajiantou);
        rotateUp = AnimationUtils.loadAnimation(mContext, R.anim.spinner_arrow_animation_up);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateDown = AnimationUtils.loadAnimation(mContext, R.anim.spinner_arrow_animation_down);
        rotateDown.setInterpolator(new LinearInterpolator());
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, AppUtils.dip2px(10.0F), 0);
        addView(arrowImg, params);
        mPopView = LayoutInflater.from(mContext).inflate(R.layout.layout_nice_address_selector, null);
        // The background drawable and outside-touchable flag make a touch outside the popup close
        // it, and that close runs the dismiss listener that turns the arrow back down.
        mPopupWindow = new PopupWindow(mPopView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Fill-after keeps the arrow at the rotation where the animation ends instead of
                // snapping back.
                rotateDown.setFillAfter(true);
                arrowImg.startAnimation(rotateDown);
            }
        });

        initData();
        initList();
        TextView tv_ok = mPopView.findViewById(R.id.btn_ok);
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                if (mCallBack != null) {
                    mCallBack.AddressChanged(getProvince(), getCity(), getArea());
                }
            }
        });
        TextView tv_reset = mPopView.findViewById(R.id.btn_reset);
        tv_reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each setCurrentItem(-1) fires that adapter's listener with -1, which the range
                // checks in initList turn into empty lists. Each call also writes an empty string
                // to the title, so it falls back to the attribute title.
                areaAdapter.setCurrentItem(-1);
                cityAdapter.setCurrentItem(-1);
                provinceAdapter.setCurrentItem(-1);
                mPopupWindow.dismiss();
                if (mCallBack != null) {
                    mCallBack.AddressChanged(getProvince(), getCity(), getArea());
                }
            }
        });
    }

    /**
     * Blank text means nothing is picked, so the attribute title and color are shown; otherwise
     * the picked name is shown in a fixed highlight color.
     */
    private void setSpinnerText(String dataString) {
        if (StringUtils.isBlank(dataString)) {
            spinnerText.setText(spinnerTextTitle);
            spinnerText.setTextColor(spinnerTextColor);
        } else {
            spinnerText.setText(dataString);
            spinnerText.setTextColor(0xFFFF6400);
        }
    }

    /**
     * Expects a JSON array of objects with "name" and a "city" array, each city having "name" and
     * an "area" array of strings. On any exception the stack trace is printed, and the lists keep
     * whatever was parsed up to that point.
     */
    private void initData() {
        provinceList = new ArrayList<String>();
        cityList = new ArrayList<ArrayList<String>>();
        areaList = new ArrayList<ArrayList<ArrayList<String>>>();
        long startTime = System.currentTimeMillis();
        try {
            InputStream inputStream = mContext.getResources().openRawResource(R.raw.province);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, which JSON parsing does not need.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            JSONArray jsonArray = new JSONArray(sb.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                provinceList.add(object.getString("name"));
                JSONArray cityArray = object.getJSONArray("city");
                ArrayList<String> cityArrayList = new ArrayList<String>();
                ArrayList<ArrayList<String>> areaArrList = new ArrayList<ArrayList<String>>();
                for (int j = 0; j < cityArray.length(); j++) {
                    object = cityArray.getJSONObject(j);
                    cityArrayList.add(object.getString("name"));
                    JSONArray areaArray = object.getJSONArray("area");
                    ArrayList<String> areaArrayList = new ArrayList<String>();
                    for (int k = 0; k < areaArray.length(); k++) {
                        areaArrayList.add(areaArray.getString(k));
                    }
                    areaArrList.add(areaArrayList);
                }
                // A province's cities and areas are added only after its inner loops finish, so a
                // failure inside them leaves provinceList one entry ahead.
                areaList.add(areaArrList);
                cityList.add(cityArrayList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("=========>", "init province data neeed " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Connects the adapters in a chain: a province pick repopulates cities and clears areas, and a
     * city pick repopulates areas. Only the province adapter gets data here; the other two start
     * empty.
     */
    private void initList() {
        provinceAdapter = new AddressAdapter();
        cityAdapter = new AddressAdapter();
        areaAdapter = new AddressAdapter();
        provinceAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < cityList.size()) {
                    cityAdapter.setAddressList(cityList.get(position));
                } else {
                    cityAdapter.setAddressList(new ArrayList<String>());
                }
                // The area list is cleared on every province pick, including -1, because its
                // entries belonged to the previous province.
                areaAdapter.setAddressList(new ArrayList<String>());
            }
        });
        cityAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 short-circuits before areaList is indexed, which the reset button
                // depends on.
                if (position >= 0 && position < areaList.get(provinceAdapter.getCurrentItem()).size()) {
                    areaAdapter.setAddressList(areaList.get(provinceAdapter.getCurrentItem()).get(position));
                } else {
                    areaAdapter.setAddressList(new ArrayList<String>());
                }
            }
        });
        lv_province = mPopView.findViewById(R.id.lv_province);
        lv_province.setLayoutManager(new LinearLayoutManager(mContext));
        lv_province.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        lv_province.setAdapter(provinceAdapter);
        provinceAdapter.setAddressList(provinceList);
        lv_city = mPopView.findViewById(R.id.lv_city);
        lv_city.setLayoutManager(new LinearLayoutManager(mContext));
        lv_city.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        lv_city.setAdapter(cityAdapter);
        lv_area = mPopView.findViewById(R.id.lv_area);
        lv_area.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        lv_area.setLayoutManager(new LinearLayoutManager(mContext));
        lv_area.setAdapter(areaAdapter);
    }

    /**
     * Holds one level's names and a single picked index, with -1 meaning none. Every pick, by tap
     * or by setCurrentItem, updates the shared title and notifies the listener set in initList.
     */
    private class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.DefineViewHolder> {
        private ArrayList<String> addressList;
        private int currentItem;
        private AdapterView.OnItemClickListener itemClickListener;

        class DefineViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            public TextView spinner_text;
            public ImageView spinner_select;

            public DefineViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                spinner_text = itemView.findViewById(R.id.spinner_text);
                spinner_select = itemView.findViewById(R.id.spinner_select);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 while the holder is detached or a layout change is
                // pending, so such taps are ignored.
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    // Rebinds the old and new rows so that only the new row shows as selected.
                    notifyItemChanged(currentItem);
                    currentItem = getAdapterPosition();
                    notifyItemChanged(currentItem);
                    setSpinnerText(getData());
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, v, pos, pos);
                    }
                }
            }
        }

        public AddressAdapter( ) {
            currentItem = -1;
            addressList = new ArrayList<String>();
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Unlike a tap, this does no range check; an index outside the list leaves getData
         * returning an empty string, and the listener gets a null view.
         */
        public void setCurrentItem(int item) {
            notifyItemChanged(currentItem);
            currentItem = item;
            notifyItemChanged(currentItem);
            setSpinnerText(getData());
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, null, currentItem, currentItem);
            }
        }

        public int getCurrentItem() {
            return currentItem;
        }

        public String getData() {
            if (currentItem >= 0 && currentItem < addressList.size()) {
                return addressList.get(currentItem);
            }
            return "";
        }

        /**
         * Copies the entries into the adapter's own list and clears the pick. The listener is not
         * fired, so refilling one level does not cascade to the next.
         */
        public void setAddressList(ArrayList<String> list) {
            currentItem = -1;
            addressList.clear();
            addressList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nice_address_selector_item, parent, false);
            return new DefineViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DefineViewHolder holder, int position) {
            holder.spinner_text.setText(addressList.get(position));
            // Marks the row selected only when it is the picked item, so the item layout can style
            // it.
            holder.spinner_text.setSelected(currentItem == position);
        }

        @Override
        public int getItemCount() {
            return addressList.size();
        }
    }

    /**
     * Optional anchor. When set, the popup drops below it and its position and height replace this
     * view's in the height math.
     */
    public void setDropDownView(View v) {
        dropDownView = v;
    }

    /**
     * When set, the popup width is read from this view each time the popup opens.
     */
    public void setWidthView(View v) {
        widthView = v;
    }

    public void setHeightView(View v) {
        heightView = v;
    }

    public void setHeightViewGroup(ViewGroup v) {
        heightViewGroup = v;
    }

    /**
     * Turns the arrow up, resolves width and height, and shows the popup under the anchor. Results
     * are written back into the width and height fields, so once 0 becomes MATCH_PARENT or
     * WRAP_CONTENT, the getters return that constant.
     */
    @Override
    public void onClick(View v) {
        rotateUp.setFillAfter(true);
        arrowImg.startAnimation(rotateUp);
        if (widthView == null) {
            spinnerListWidth = (spinnerListWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : spinnerListWidth);
        } else {
            spinnerListWidth = widthView.getWidth();
        }
        // Fit the popup between the anchor and the top of the height reference view
        if (heightView == null) {
            spinnerListHeight = (spinnerListHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : spinnerListHeight);
        } else {
            // Example: heightView top at y=1600, this view top at y=300 with a height of 100 gives
            // 1600 - 400 = 1200 px. With another anchor set, that anchor's top and height are used.
            // A result of zero or less falls back to WRAP_CONTENT.
            int[] location = new int[2];
            heightView.getLocationOnScreen(location);
            spinnerListHeight = location[1];
            if (dropDownView == null) {
                getLocationOnScreen(location);
            } else {
                dropDownView.getLocationOnScreen(location);
            }
            spinnerListHeight -= location[1] + (dropDownView == null ? this.getHeight() : dropDownView.getHeight());
            spinnerListHeight = spinnerListHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : spinnerListHeight;
        }
        // Fit the popup between the anchor and the bottom of the height reference group
        if (heightViewGroup != null) {
            int[] location = new int[2];
            heightViewGroup.getLocationOnScreen(location);
            spinnerListHeight = location[1];
            if (dropDownView == null) {
                getLocationOnScreen(location);
                spinnerListHeight -= location[1] + this.getHeight();
            } else {
                dropDownView.getLocationOnScreen(location);
                spinnerListHeight -= location[1] + dropDownView.getHeight();
            }
            spinnerListHeight += heightViewGroup.getHeight();
            spinnerListHeight = spinnerListHeight > 0 ? spinnerListHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Both values may be the MATCH_PARENT or WRAP_CONTENT constants rather than pixel sizes.
        mPopupWindow.setWidth(spinnerListWidth);
        mPopupWindow.setHeight(spinnerListHeight);
        if (dropDownView == null) {
            mPopupWindow.showAsDropDown(this);
        } else {
            mPopupWindow.showAsDropDown(dropDownView);
        }
    }

    /**
     * A disabled picker hides its arrow; clearing the animation first drops any rotation the arrow
     * is holding.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        arrowImg.clearAnimation();
        arrowImg.setVisibility(enabled ? VISIBLE : GONE);
    }

    public int getSpinnerListWidth() {
        return spinnerListWidth;
    }

    /**
     * Zero means MATCH_PARENT at the next open; a set widthView overrides this value.
     */
    public void setSpinnerListWidth(int spinnerListWidth) {
        this.spinnerListWidth = spinnerListWidth;
    }

    public int getSpinnerListHeight() {
        return spinnerListHeight;
    }

    /**
     * Zero means WRAP_CONTENT at the next open; a set heightView or heightViewGroup overrides this
     * value.
     */
    public void setSpinnerListHeight(int spinnerListHeight) {
        this.spinnerListHeight = spinnerListHeight;
    }

    /**
     * Keeps a single callback; a later call replaces the earlier one.
     */
    public void addCallBack(NiceAddressSpinnerCallBack callBack) {
        this.mCallBack = callBack;
    }


    /**
     * Called by the OK and reset buttons with the current picks, and an empty string for any
     * unpicked level.
     */
    public interface NiceAddressSpinnerCallBack {
        void AddressChanged(String province, String city, String area);
    }

}
