/*
 * A text-entry screen that collects input and passes it to the native side. It reads the input
 * type, length limit, orientation, initial text, title and single-line flag from intent extras. It
 * then builds either a landscape or a portrait editor and raises the soft keyboard about 500 ms
 * later. Input is submitted through the IME Done action, the layout's OK or Finish button, or Back
 * while the keyboard is visible. Each submission goes through procInputText, which sends the text
 * over AEEJNIBridge and finishes. In landscape mode the window starts fully transparent and is
 * shown only after the delayed keyboard step posts message 1 to mHandler.
 */
package com.zm.ppldj;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zm.aee.AEEJNIBridge;

import java.util.Timer;
import java.util.TimerTask;

public class InputActivity extends Activity {
	private LinearLayout mLayout = null;
	private EditText mEditText = null;
	private long mDismissBeginTick = 0;	
	/**
	 * Created at the end of onCreate; the delayed landscape step checks it for null before posting
	 * message 1 to it.
	 */
	private Handler mHandler = null;//输入法延迟弹出
	/**
	 * Missing extras give 0, so single-line mode is off unless the caller passes 1.
	 */
	private int 	mSingleLine = 0;		//是否单行输入, 1为单行
	private String	mText = null;

	protected void onCreate(Bundle savedInstanceState) {
		// Missing int extras read as 0: type 0 is plain text, and orientation 0 matches neither
		// branch, so the current screen orientation is used.
		int nType = this.getIntent().getExtras().getInt("type");
		int maxlen = this.getIntent().getExtras().getInt("maxlen");
		int orientation = this.getIntent().getExtras().getInt("orientation");
		String strInit = this.getIntent().getExtras().getString("strInit");
		String strTitle =this.getIntent().getExtras().getString("title");
		mSingleLine = this.getIntent().getExtras().getInt("singleLine");
		int layoutOrientation = this.getResources().getConfiguration().orientation;
		Log.i("aee", "InputActivity  orientation" + layoutOrientation);
 
 		// If the current configuration is neither landscape nor portrait, neither builder below
 		// runs and the screen has no editor.
 		if (orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_PORTRAIT) //未指定横竖屏时沿用当前方向
 		{
 			Log.i("aee", "InputActivity  begin setTheme Transparent ");
 			super.onCreate(savedInstanceState);
 		}
 		else
 		{
 			// The theme must be set before super.onCreate for it to apply to the window.
 			setTheme(android.R.style.Theme_Black_NoTitleBar); //切换到无标题栏
 			super.onCreate(savedInstanceState);		
 			// An explicitly requested orientation overrides the current one when choosing the
 			// layout.
 			layoutOrientation = orientation ;					
 		}
 		
 		if (layoutOrientation == Configuration.ORIENTATION_LANDSCAPE) 
 			CreateLandscapeStyleEx(nType, maxlen, strInit);
 		else if (layoutOrientation == Configuration.ORIENTATION_PORTRAIT)
 			CreatePortraitStyle(nType, maxlen, strInit, strTitle);
 		
 		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{	
				// Message 1 comes from SoftInputDelayPopEx; it makes the window opaque grey and
				// fully visible again.
				case 1:
					{
						getWindow().setBackgroundDrawable(new ColorDrawable(0xFFC3C0C0));
						SetViewAlpha(1.0f);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Used with 0.0f to hide the landscape window while the keyboard comes up, and with 1.0f to
	 * reveal it.
	 */
	private void SetViewAlpha( float alpha)
	{
		Window window = this.getWindow(); 
		WindowManager.LayoutParams wl = window.getAttributes();
		// Overwrites all window flags, leaving only FLAG_KEEP_SCREEN_ON.
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; //只保留屏幕常亮标志
		wl .alpha = alpha;
		window.setAttributes(wl);
	}
	
	private void CreateLayout() { // 创建布局
		mLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setContentView(mLayout, layParam);
	}

	private void CreateLandscapeStyle(int nType, int maxlen,String strInit)
	{
		CreateLayout();
		mEditText = new InputEditText(this);
		SetViewAlpha(0.0f);
				
		mLayout.addView(mEditText);		
		// With maxlen 64 the editor accepts at most 63 characters; TextView runs setText through
		// these filters, so a longer strInit is cut to that length.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen - 1) });
		mEditText.setText(strInit);
		
		// Type 2 masks the text, type 1 allows digits with a sign and a decimal point, and any
		// other type is plain text.
		if (nType == 2) {// 密码输入
			mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else if (nType == 1) {// 数字输入
			mEditText.setKeyListener(new DigitsKeyListener(true, true));
		}
		
		mEditText.requestFocus();
		
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {				 				 			
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
					procInputText();
				}
				// Returning false lets the editor's default Done handling run as well.
				return false;
			}
		});
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		int options = mEditText.getImeOptions();
		// Clears the no-extract flag, so the IME may use its full-screen extract mode here, unlike
		// the Ex variant.
		mEditText.setImeOptions(options & (~EditorInfo.IME_FLAG_NO_EXTRACT_UI));
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); //强制弹输入法
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);	
		SoftInputDelayPop();//延时500毫秒弹输入法
	} 
	
	private void CreateLandscapeStyleEx(int nType, int maxlen,String strInit)
	{
		setContentView(R.layout.input_landscape);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.edit_layout);  		
		mEditText = new InputEditText(this);		
		
		// The InputEditText constructor already sets single-line mode; this also fixes the height
		// at one line.
		if(mSingleLine == 1) 
			setSingleLine();
		
		SetViewAlpha(0.0f);
		LinearLayout.LayoutParams textLayParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		textLayParams.weight = 1.0f;
		mEditText.setGravity(Gravity.LEFT | Gravity.TOP);
		mEditText.setEms(10);
		// Index 0 puts the editor before the layout's existing children, and weight 1 lets it take
		// the free space.
		layout.addView(mEditText, 0, textLayParams);	
		
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen - 1) });
		mEditText.setText(strInit);
		
		if (nType == 2) {// 密码输入
			mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else if (nType == 1) {// 数字输入
			mEditText.setKeyListener(new DigitsKeyListener(true, true));
		}
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {				 				 			
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
					procInputText(); 
				}
				return false;
			}
		});
		
		Button btnOK = (Button)findViewById(R.id.mybuttonFinish);
		btnOK.setOnClickListener(new Button.OnClickListener() { //按钮触发检查响应事件
			public void onClick(View v) { 					
				// The keyboard is hidden first because procInputText finishes the activity
				// straight away.
				closeKeyboard();	//先隐藏
				procInputText();	//再处理
			}		
		});
		
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.setImeOptions(mEditText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		CharSequence text = mEditText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			int len = text.length();
			// Places the caret at the end of the text, capped at maxlen - 1: for maxlen 10 and a
			// 12-character text it is placed at 9.
			Selection.setSelection(spanText, len >= maxlen ? maxlen - 1 : len );
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); //强制弹输入法
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		SoftInputDelayPopEx();//延时500毫秒弹输入法
	} 
	
	private void CreatePortraitStyle(int nType, int maxlen,String strInit,String strTitle) {
		setContentView(R.layout.input);
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.input_layout);  
		mEditText = new InputEditText(this);
		if(mSingleLine == 1) setSingleLine();
		
		LinearLayout.LayoutParams textLayParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Weight 2 makes the editor take the larger share of the portrait layout next to the title
		// and buttons.
		textLayParams.weight = 2;

		mEditText.setGravity(Gravity.LEFT | Gravity.TOP);
		mEditText.setScrollContainer(true);
		mEditText.setVerticalScrollBarEnabled(true);
		layout.addView(mEditText, 1, textLayParams);	
				
		TextView textTitle = (TextView)this.findViewById(R.id.myTextView);
		if(textTitle != null)
		{
			String strShowTitle = "请输入";
			// A null or empty title falls back to the default prompt.
			if(strTitle == null || strTitle.length() == 0)
				strShowTitle = "请输入";
			else
				strShowTitle = strTitle;
			textTitle.setText(strShowTitle);
		}
		
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen - 1) });
		mEditText.setText(strInit);
		
		if (nType == 2) {// 密码输入
			mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else if (nType == 1) {// 数字输入
			mEditText.setKeyListener(new DigitsKeyListener(true, true));
		}
			 
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {				
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
					procInputText();
				}
				return false;
			}
		});
		
		Button btnOK = (Button)findViewById(R.id.myButtonOK);
		btnOK.setOnClickListener(new Button.OnClickListener() { //按钮触发检查响应事件
			public void onClick(View v) {
				procInputText();
			}		
		});
		
		Button btnCancel = (Button)findViewById(R.id.myButtonCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() { //按钮触发检查响应事件
			public void onClick(View v) {
				// Cancel finishes without sending anything over the bridge.
				InputActivity.this.finish();
			}		
		});
		
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);//对应的方法是onEditorAction
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); //强制弹输入法
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		
		CharSequence text = mEditText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			int len = text.length();
			Selection.setSelection(spanText, len >= maxlen ? maxlen - 1 : len );
		}
		// Focus must be on the editor before the delayed openKeyboard call, or showSoftInput has
		// no view to target.
		mEditText.requestFocus();
		SoftInputDelayPop();//延时500毫秒弹输入法
	} 
	
	private void SoftInputDelayPop()
	{
		Timer timer = new Timer();
		// The Timer thread ends after its one run; the keyboard call itself goes to the UI thread.
		timer.schedule(new TimerTask(){
		 			public void run() {							   
		 					// Cancelling inside the task lets the Timer thread end after this
		 					// single run.
		 					timer.cancel();
		 						runOnUiThread(new Runnable() { public void run() { openKeyboard(); } });
		 	    } 
		 		},
		 		500);
	}

	private void SoftInputDelayPopEx()
	{
		Handler initHandler = new Handler();
		// The Handler runs this on the main thread after 500 ms. By then onCreate has finished, so
		// mHandler is normally set.
		initHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mEditText != null)	
			     	{
					mEditText.requestFocus();		     				
	     			openKeyboard();
    	    			
	    	    		// Posting message 1 only after the keyboard request keeps the window
	    	    		// invisible until the keyboard is on its way.
	    	    		Message msg = Message.obtain();
	    	    		msg.what = 1;
	    			    if(mHandler != null)
	    			    {
		    			     mHandler.sendMessage(msg);
	    			    }
			     	}
				}
			}, 500);
    		
	}
	
	private void procInputText()
	{
		Log.i("aee", "procInputText");
		// Password-type input is still read here as plain text; the masking only affects display.
		mText = mEditText.getText().toString();
		AEEJNIBridge.sendMessage(20, 1, mText);
	    // Every submission path ends the activity here, so the text is sent only once per screen.
	    finish(); 						
	}
	
	private void openKeyboard()
	{//弹出输入法
        InputMethodManager m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(mEditText != null)	
        m.showSoftInput(mEditText, 0);
	}
	
	private void closeKeyboard()
	{//隐藏输入法
        InputMethodManager m = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs the editor's window token, which exists only once the
        // editor is attached.
        if(mEditText != null)	
        m.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	private void setSingleLine()
	{
		if(mEditText != null )
		{
			mEditText.setLines(1);
			mEditText.setSingleLine(true);
		}		
	}
	
    /**
     * An inner class, so its key handling can call the activity's procInputText and
     * getSystemService directly.
     */
    public class InputEditText extends EditText {
 
    	/**
    	 * This initializer runs after super(context), using the outer activity's system service.
    	 */
    	InputMethodManager mImm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        private boolean mBackKeyProcess = false;

        public InputEditText(Context context) {
            super(context);

            this.setSingleLine(true);//默认单行
        }
        
		@Override
		public boolean dispatchKeyEventPreIme(KeyEvent event)
		{
			// Pre-IME dispatch sees Back before the keyboard consumes it. When the keyboard was
			// up, Back submits the text; otherwise false lets Back close the activity without
			// sending.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
			 	mBackKeyProcess = false;
			 	
			 	//输入法显示时按返回键则提交输入
			 	if(SoftInputIsShow()) 
				{
			 		procInputText();
			 		return true;
				} 	 	
			}

			return false;
		}
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				mBackKeyProcess = true;
			}		
	            
			return super.onKeyUp(keyCode, event);
		}
		
		private boolean SoftInputIsShow()
		{
			// hideSoftInputFromWindow returns true only when it actually hid a visible keyboard,
			// so this check also hides the keyboard as a side effect.
			return mImm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
    }

    @Override
    protected void onPause() 
    {
    	super.onPause();
    	// The analytics pause and resume calls must be paired with the lifecycle so that session
    	// time is counted.
    	MobclickAgent.onPause(this);
    } 

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	MobclickAgent.onResume(this);
    } 
}
