/*
 * Bottom share menu: a full-width popup built from a layout with five platform buttons and a
 * cancel button. The constructor inflates the view and finds the buttons, then wires every button
 * to this window's onClick. onClick turns a platform button into the matching ShareUtils
 * share-type constant for the registered listener; cancel only dismisses the menu.
 */
package com.baidu.hao123.haoyouliao.utils.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.hao123.haoyouliao.R;

/**
 * 分享的菜单view
 */
public class ShareMenuPopupWindow extends PopupWindow implements View.OnClickListener{
    public static final String TAG = "cccccyyyyy";

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private View mPopupWindowView;
    private LinearLayout mShareQqBtn;
    private LinearLayout mShareWxBtn;
    private LinearLayout mShareWxTimelineBtn;
    private LinearLayout mShareWxFavoriteBtn;
    private LinearLayout mShareQzoneBtn;
    private LinearLayout mCancelBtn;

    public ShareMenuPopupWindow(Context context) {
        super(context);
        mContext = context;
        // Order matters: actionInit sets listeners on the button fields that popupwindowInit
        // fills, so reversing these calls would reach null fields.
        popupwindowInit();
        actionInit();
    }

    public void popupwindowInit() {
        mLayoutInflater = LayoutInflater.from(mContext);

        // Inflated with no parent, so the root layout params are not applied; the popup's own
        // width and height below set its size.
        mPopupWindowView = mLayoutInflater.inflate(R.layout.view_share_popupwindow, null, false);
        setContentView(mPopupWindowView);

        setOutsideTouchable(true);
        // Focusable, so the popup takes key input such as back, and outside-touchable, so taps
        // beyond its bounds reach it.
        setFocusable(true);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.popup_anim);

        mShareQqBtn = mPopupWindowView.findViewById(R.id.btn_share_qq);
        mShareWxBtn = mPopupWindowView.findViewById(R.id.btn_share_wx);

        mShareWxTimelineBtn = mPopupWindowView.findViewById(R.id.btn_share_wx_timeline);

        mShareWxFavoriteBtn = mPopupWindowView.findViewById(R.id.btn_share_wx_favorite);
        mShareQzoneBtn = mPopupWindowView.findViewById(R.id.btn_share_qzone);

        mCancelBtn = mPopupWindowView.findViewById(R.id.btn_cancel);
    }

    public void actionInit() {
        mShareWxBtn.setOnClickListener(this);
        mShareWxTimelineBtn.setOnClickListener(this);
        mShareWxFavoriteBtn.setOnClickListener(this);
        mShareQqBtn.setOnClickListener(this);
        mShareQzoneBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * Must be set before a share button is pressed; onClick calls it without a null check.
     */
    private OnBtnClickListener mOnBtnClickListener;
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Share buttons do not dismiss the menu themselves; ShareUtils closes it when the
            // share finishes.
            case R.id.btn_share_qq:
                mOnBtnClickListener.onSocialShareBtnClick(ShareUtils.SHARE_TYPE_QQ);
                break;
            case R.id.btn_share_qzone:
                mOnBtnClickListener.onSocialShareBtnClick(ShareUtils.SHARE_TYPE_QZONE);
                break;
            case R.id.btn_share_wx:
                mOnBtnClickListener.onSocialShareBtnClick(ShareUtils.SHARE_TYPE_WX);
                break;
            case R.id.btn_share_wx_timeline:
                mOnBtnClickListener.onSocialShareBtnClick(ShareUtils.SHARE_TYPE_WX_TIMELINE);
                break;
            case R.id.btn_share_wx_favorite:
                mOnBtnClickListener.onSocialShareBtnClick(ShareUtils.SHARE_TYPE_WX_FAVORITE);
                break;
            // Cancel closes the menu without notifying the listener.
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnBtnClickListener {
        /**
         * Receives one of the ShareUtils SHARE_TYPE_* constants from onClick, never SHARE_PANEL.
         */
        void onSocialShareBtnClick(int socialShareBtnId);
    }
}
