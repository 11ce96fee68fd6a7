/*
 * Covers the whole activity window with an error layout and turns a tap on that layout into a
 * callback. The constructor inflates and configures the popup, then wires the click handler, in
 * that order, because actionInit needs the view that viewInit finds. openWindow and closeWindow
 * show and dismiss the popup. Callers register an OnClickListener to react to taps, and HaoWebview
 * uses it to reload the page.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.hao123.haoyouliao.R;

public class NetworkErrorWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "cccccyyyyy";

    private LayoutInflater mLayoutInflater;

    private View mPopupWindowView;

    // 上下文环境
    private Context mContext;
    private Activity mActivity;
    
    private LinearLayout mErrorMainView;

    /**
     * This is the nested OnClickListener declared below, which hides View.OnClickListener inside
     * this class; while it is null, taps are ignored.
     */
    private OnClickListener mOnClickListener;

    public interface OnClickListener {
        void onMainViewClick();
    }

    public NetworkErrorWindow(Context context) {
        super(context);

        mContext = context;
        // Throws ClassCastException unless given an Activity, whose decor view openWindow anchors
        // to.
        mActivity = (Activity) context;

        viewInit();
        actionInit();
    }

    private void viewInit() {
        mLayoutInflater = LayoutInflater.from(mContext);

        mPopupWindowView = mLayoutInflater.inflate(R.layout.view_network_error, null, false);
        setContentView(mPopupWindowView);
        
        mErrorMainView = mPopupWindowView.findViewById(R.id.error_main_layout);
        
        setOutsideTouchable(true);
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void actionInit() {
        mErrorMainView.setOnClickListener(this);
    }

    public void openWindow() {
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void closeWindow() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.error_main_layout:
                if(mOnClickListener != null){
                    mOnClickListener.onMainViewClick();
                }
                break;
        }

    }

    public void setClickListener(OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }
}
