/*
 * A header bar view that inflates its own title text and back button and reports back-button taps
 * through a small callback interface. Both constructors run init, which inflates the layout into
 * this view before it attaches the click handler. setTitleText changes the shown title, and
 * setClickListener supplies the receiver for back taps.
 */
package com.baidu.hao123.haoyouliao.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hao123.haoyouliao.R;
import com.baidu.hao123.haoyouliao.utils.DebugUtils;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "cccccyyyyy";
    
    // 上下文环境
    private Context mContext;
    
    private RelativeLayout mTitleBar;
    private LinearLayout mBackBtn;
    private TextView mTitle;
    
    //button点击监听
    private OnClickListener mOnClickListener;

    public interface OnClickListener {
        void onBackBtnClick();
    }

    public TitleBar(Context context) {
        super(context);

        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        mContext = context;

        initView();
        actionInit();
    }

    public void initView(){
        // Passing this as the root attaches the inflated layout directly as this view's children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_titlebar, this);

        mTitle = view.findViewById(R.id.title);
        mBackBtn = view.findViewById(R.id.back_btn);
    }
    
    public void actionInit(){
        mBackBtn.setOnClickListener(this);
    }

    public void setTitleText(String data){
        mTitle.setText(data);
    }

    @Override
    public void onClick(View v) {
        DebugUtils.d(TAG, "viewid===" + v.getId());
        switch (v.getId()){
            case R.id.back_btn:
                DebugUtils.d(TAG, "back_btn==");
                // Called without a null check, so a listener must be set through setClickListener
                // before the back button can be tapped.
                mOnClickListener.onBackBtnClick();
                break;
        }
    }

    public void setClickListener(OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }
}
