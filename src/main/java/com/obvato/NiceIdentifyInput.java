/*
 * Turns an EditText into a field typed on its own popup digit keypad instead of the system soft
 * keyboard. The attribute constructor runs init, which blocks the soft keyboard, wires the touch
 * handler and text watcher, and builds a PopupWindow whose keys all route to onClick. Each touch
 * hides the IME and, if the keypad is closed, editTextClick sizes and anchors it from whichever
 * reference views the setters supplied. Keys add or delete text through StringUtils, and each
 * change goes to the callback, which can close the keypad by returning true.
 */
package com.obvato;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvato.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NiceIdentifyInput extends EditText implements View.OnClickListener{

	private Context mContext ;
	private DisplayMetrics  dm;
	private PopupWindow mPopupWindow;
	private TextView txt_x;
	private View bottomView;
	private View dropDownView;
	private View heightView;
	private View mPopView;
	private View widthView;
	private ViewGroup heightViewGroup;
	
	/**
	 * Hold caller-set sizes or results from editTextClick, which writes them back, so a computed
	 * value (including the negative LayoutParams constants) carries into later calls.
	 */
	private int spinnerListHeight;
	private int spinnerListWidth;
	private int screenHeight;
	private int screenWidth;
	/**
	 * A value of 1 makes the x key close the keypad; any other value makes it type its label.
	 */
	private int xmode=0;
	
	//键盘事件回调
	private NiceIdentifyInputCallBack mCallBack;
	
	/** 构造函数*/
	public NiceIdentifyInput(final Context context) {
		super(context);
		this.mContext = context ;
	}

	/**
	 * Only this constructor calls init, so the keypad, touch listener and text watcher exist only
	 * for fields inflated from XML.
	 */
	public NiceIdentifyInput(final Context context, final AttributeSet attrs)
	{
		super(context,attrs);
		this.mContext = context ;
		init(attrs);	
	}
	
	public void init(final AttributeSet attrs){
		//获取到屏幕的高宽
		dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		//隐藏键盘
		hideSoftInputMethod();
		
		// Returning false lets EditText still handle the touch for focus and cursor placement; the
		// isShowing check stops a second showAs call while open.
		this.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (!mPopupWindow.isShowing()) {
					editTextClick() ;
				}
				return false;
			}
		});
		
		//编辑框内容发生变化之后，回调返回 true 时隐藏popupWindow
		this.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The callback is optional; a true result closes the keypad after any change,
				// including one typed on the keypad itself.
				if (mCallBack!=null) {
					if (mCallBack.onTextChanged(s.toString(),NiceIdentifyInput.this)) {
						mPopupWindow.dismiss();
					}
				}
				
			}});

		// Inflated without a parent, so the popup's own size settings decide its layout.
		mPopView = LayoutInflater.from(mContext).inflate(R.layout.layout_nice_identify_input, null);
		mPopView.findViewById(R.id.num_0).setOnClickListener(this);
		mPopView.findViewById(R.id.num_1).setOnClickListener(this);
		mPopView.findViewById(R.id.num_2).setOnClickListener(this);
		mPopView.findViewById(R.id.num_3).setOnClickListener(this);
		mPopView.findViewById(R.id.num_4).setOnClickListener(this);
		mPopView.findViewById(R.id.num_5).setOnClickListener(this);
		mPopView.findViewById(R.id.num_6).setOnClickListener(this);
		mPopView.findViewById(R.id.num_7).setOnClickListener(this);
		mPopView.findViewById(R.id.num_8).setOnClickListener(this);
		mPopView.findViewById(R.id.num_9).setOnClickListener(this);
		mPopView.findViewById(R.id.num_x).setOnClickListener(this);
		mPopView.findViewById(R.id.btn_del).setOnClickListener(this);
		mPopView.findViewById(R.id.btn_ok).setOnClickListener(this);

		txt_x=mPopView.findViewById(R.id.num_x);

		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Overrides the focusable flag from the constructor so the EditText keeps focus and keeps
		// receiving the inserted text.
		mPopupWindow.setFocusable(false);
		// Together with the background drawable, a touch outside the popup dismisses it.
		mPopupWindow.setOutsideTouchable(true); 
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public void editTextClick(){
		// The width view's current width wins; it reads 0 if that view has not been laid out yet.
		if (widthView==null) {
			spinnerListWidth = spinnerListWidth==0?ViewGroup.LayoutParams.MATCH_PARENT:spinnerListWidth;
		}else {
			spinnerListWidth = widthView.getWidth();
		}
		
		// Height runs from the bottom of the field to the top of heightView. Example: heightView
		// top at y=900, anchor top at y=300, field height 100 gives 500. Note it subtracts this
		// field's height even when dropDownView supplies the position.
		if (heightView!=null) {
			int[] location = new int[2];
			heightView.getLocationOnScreen(location);
			spinnerListHeight = location[1];
			if (dropDownView==null) {
				this.getLocationOnScreen(location);
			}else{
				dropDownView.getLocationOnScreen(location);
			}
			spinnerListHeight = spinnerListHeight - location[1] - this.getHeight();
			spinnerListHeight = spinnerListHeight<=0?ViewGroup.LayoutParams.WRAP_CONTENT:spinnerListHeight;
		}else{
			spinnerListHeight = spinnerListHeight==0?ViewGroup.LayoutParams.WRAP_CONTENT:spinnerListHeight;
		}
		
		// When set, this overrides the heightView result: height runs from the anchor's bottom to
		// the group's bottom. Example: group top 200, group height 1000, anchor top 300, anchor
		// height 100 gives 200-300-100+1000=800.
		if (heightViewGroup!=null) {
			int[] location = new int[2];
			heightViewGroup.getLocationOnScreen(location);
			spinnerListHeight = location[1];
			if (dropDownView==null) {
				this.getLocationOnScreen(location);
				spinnerListHeight = spinnerListHeight - location[1] - this.getHeight();
			}else{
				dropDownView.getLocationOnScreen(location);
				spinnerListHeight = spinnerListHeight - location[1] - dropDownView.getHeight();
			}
			spinnerListHeight = spinnerListHeight + heightViewGroup.getHeight();
			// Zero or negative space falls back to WRAP_CONTENT, which is itself negative, so the
			// test is <=0.
			spinnerListHeight = spinnerListHeight<=0?ViewGroup.LayoutParams.WRAP_CONTENT:spinnerListHeight;
		}
		
		mPopupWindow.setWidth(spinnerListWidth);
		mPopupWindow.setHeight(spinnerListHeight);
		
		// bottomView takes priority and pins the keypad to the bottom of its window; otherwise it
		// drops below dropDownView, else below the field.
		if (bottomView!=null) {
			mPopupWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else{
			if (dropDownView!=null) {
				mPopupWindow.showAsDropDown(dropDownView);
			}else{
				mPopupWindow.showAsDropDown(this);
			}
		}
	}
	
	/**
	 * 设置    x 的功能 1 标示返回事件，其余标示 x 符号
	 * @param xmode
	 */
	public void setNumXFunc(int xmode){
		// Only mode 1 relabels the key; switching back does not restore the original label.
		this.xmode=xmode;
		if (xmode==1&&txt_x!=null) {
			txt_x.setText("返回");
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.num_0 || viewId == R.id.num_1 
				|| viewId == R.id.num_2 || viewId == R.id.num_3 
				|| viewId == R.id.num_4 || viewId == R.id.num_5
				|| viewId == R.id.num_6 || viewId == R.id.num_7
				|| viewId == R.id.num_8 || viewId == R.id.num_9
				) {
			// The inserted text is the button's label, so the layout's labels decide the
			// characters.
			String num = ((TextView) v).getText().toString();
			StringUtils.addEditString(NiceIdentifyInput.this, num);
		} else if (viewId == R.id.num_x) {
			if (xmode==1) {
				mPopupWindow.dismiss();
			}else {
				String num = ((TextView) v).getText().toString();
				StringUtils.addEditString(NiceIdentifyInput.this, num);
			}
		} else if (viewId == R.id.btn_del) {
			StringUtils.deleteEditString(NiceIdentifyInput.this);
		} else if (viewId == R.id.btn_ok) {
            mPopupWindow.dismiss();
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputMethod(){ 
		// API 16 and up and API 14–15 expose differently named methods for the same switch, looked
		// up by reflection; below 14 the input type is cleared instead.
		final int currentVersion = Build.VERSION.SDK_INT;
		String methodName = null; 
		if(currentVersion >= 16){
			methodName = "setShowSoftInputOnFocus"; 
		}else if(currentVersion >= 14){ 
			methodName = "setSoftInputShownOnFocus";
		}  
		if(methodName == null){ 
			setInputType(InputType.TYPE_NULL); 
		}else{ 
			Method setShowSoftInputOnFocus;
			try { 
				setShowSoftInputOnFocus = EditText.class.getMethod(methodName,boolean.class);
				setShowSoftInputOnFocus.setAccessible(true); 
				setShowSoftInputOnFocus.invoke(this, false);  
			}catch(final NoSuchMethodException e) { 
				// If the method is missing, clearing the input type still keeps the keyboard away;
				// the other failures are only printed and leave the setting unchanged.
				setInputType(InputType.TYPE_NULL); 
				e.printStackTrace();
			}catch(IllegalAccessException e) {  
				e.printStackTrace();
			}catch(IllegalArgumentException e) {  
				e.printStackTrace();
			}catch(InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 设置弹出布局的锚点布局*/
	public void setDropDownView(View dropDownView) {
		this.dropDownView = dropDownView;
	}
	
	/** 设置弹出布局定宽的布局*/
	public void setWidthView(View widthView) {
		this.widthView = widthView;
	}
	
	/** 设置弹出布局定高的布局*/
	public void setHeightView(View heightView) {
		this.heightView = heightView;
	}
	
	/** 设置弹出布局从底部弹出*/
	public void setBottomView(View bottomView) {
		this.bottomView = bottomView;
	}
	
	/** 设置弹出布局定高的布局*/
	public void setHeightViewGroup(ViewGroup heightViewGroup) {
		this.heightViewGroup = heightViewGroup;
	}
	
	public int getSpinnerListWidth() {
		return spinnerListWidth;
	}

	/**
	 * Used by editTextClick only when no widthView is set, and 0 means MATCH_PARENT.
	 */
	public void setSpinnerListWidth(int width) {
		this.spinnerListWidth = width;
	}

	public int getSpinnerListHeight() {
		return spinnerListHeight;
	}

	/**
	 * Used only when neither heightView nor heightViewGroup is set, and 0 means WRAP_CONTENT.
	 */
	public void setSpinnerListHeight(int height) {
		this.spinnerListHeight = height;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth() {
		return screenWidth;
	}
	
	/**
	 * 获取屏幕高度
	 */
	public int getScreenHeigh() {
		return screenHeight;
	}
	
	/**
	 * 添加键盘内容变更事件回调
	 */
	public void addCallBack(final NiceIdentifyInputCallBack callBack){
		// Holds one callback; a later call replaces the earlier one.
		this.mCallBack=callBack;
	}
	
	/**
	 * 定制键盘内容回调
	 */
	public interface NiceIdentifyInputCallBack{
		/**
		 * Return true to close the keypad after this change.
		 */
		boolean onTextChanged(String text,View view);
	}

}
