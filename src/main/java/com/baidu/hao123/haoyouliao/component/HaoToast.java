/*
 * Shows a short text message as a small popup near the bottom of an activity's window, as a
 * toast-like notice that leaves focus with the page underneath. The constructor inflates the
 * layout and configures the popup once. openWindow then updates the text and shows the popup, and
 * closeWindow dismisses it.
 */
package com.baidu.hao123.haoyouliao.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.hao123.haoyouliao.R;

//自定义的toast弹窗
public class HaoToast extends PopupWindow {

    private static final String TAG = "cccccyyyyy";

    private LayoutInflater mLayoutInflater;

    private View mPopupWindowView;

    // 上下文环境
    private Context mContext;

    private Activity mActivity;

    private TextView mContent;

    public HaoToast(Context context) {
        super(context);

        mContext = context;
        // The context must be an Activity, because openWindow anchors to its window; any other
        // context fails this cast.
        mActivity = (Activity) context;
        viewInit();
    }

    private void viewInit(){
        mLayoutInflater = LayoutInflater.from(mContext);

        mPopupWindowView = mLayoutInflater.inflate(R.layout.view_share_watting, null, false);
        setContentView(mPopupWindowView);
        
        mContent = mPopupWindowView.findViewById(R.id.content);
        
        setOutsideTouchable(true);
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void openWindow(String content) {
    	// A null argument keeps whatever text was shown last.
    	if(content != null){
    		mContent.setText(content);
    	}
    	
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 154);
    }

    public void closeWindow() {
        dismiss();
    }
}
