/*
 * Wraps a WebView with a two-way message bridge between page script and native code, plus share
 * actions, a network-error popup and a toast. handleSchemeData takes a URL carrying a fixed scheme
 * prefix and decodes it into one of two things: a reply to an earlier native call, or a call to a
 * registered native handler. Native code calls script through invokeJsHandler, which queues a
 * message that sendMessage escapes and runs as a javascript: URL. init must be called after
 * construction, with an Activity, to set up settings, clients, popups and the handler table.
 */
package com.baidu.hao123.haoyouliao.component.haowebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.hao123.haoyouliao.R;
import com.baidu.hao123.haoyouliao.component.HaoToast;
import com.baidu.hao123.haoyouliao.component.NetworkErrorWindow;
import com.baidu.hao123.haoyouliao.utils.DebugUtils;
import com.baidu.hao123.haoyouliao.utils.NetworkUtil;
import com.baidu.hao123.haoyouliao.utils.share.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * H5包装的webview
 *
 */
public class HaoWebview extends WebView {
    private static final String TAG = "cccccyyyyy";

    // Java API
    // 供JS调用的Native Handler注册的Map
    private Map<String, BridgeHandler> mNativeHandlerMap = new HashMap<>();

    // Java API回调注册的Map
    private Map<String, CallBackFunction> mNativeCallbackMap = new HashMap<>();

    // 用来存储在JSBridge加载完成之前，发生给JS的消息
    private List<BridgeMessage> mStartupMessages = new ArrayList<>();

    public CookieManager mCookieManager = CookieManager.getInstance();

    // url白名单
    public List<String> urlWhiteList;

    /**
     * Counter used in native callback ids; it starts at 1 and increases by one for each
     * invokeJsHandler call that passes a callback.
     */
    private int callbackId = 1;

    public Context mContext;
    public Activity mActivity;
    
    private OnWebviewListener mOnWebviewListener;
    
    public static final int STATE_PAGE_START = 10000;
    public static final int STATE_PAGE_END = 10001;

    public ShareUtils mShareUtils;
    public HaoToast mHaoToast;
    public NetworkErrorWindow mNetworkErrorWindow;

    private HaoWebview mHaoWebview;
    private HaoWebviewWebChromeClient mHaoWebviewWebChromeClient;
    private HaoWebviewClient mHaoWebviewClient;
    
    private String mRootPath;
    
    //WebView页面开始加载和加载完成的回调
    public interface OnWebviewListener {
    	void onPageStarted();

        void onPageFinished();
    }

    public HaoWebview(Context context) {
        super(context);
    }

    public HaoWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HaoWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HaoWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Native与JS之间的回调
     */
    public interface CallBackFunction {
        void onCallBack(String data);
    }
    /**
     * JS调用Java的方法的集合
     */
    public interface BridgeHandler {
        void handler(String data, CallBackFunction function);
    }

    /**
     * Must run after construction and before pages load, because the constructors do nothing
     * beyond WebView's own setup. The context must be an Activity, since the popups and file
     * choosers anchor to it.
     */
    public void init(Context context) {
        mContext = context;
        mActivity = (Activity) mContext;
        mHaoWebview = this;

        mShareUtils = new ShareUtils(context);
        mHaoToast = new HaoToast(context);
        mNetworkErrorWindow = new NetworkErrorWindow(context);

        //网络异常弹窗的点击事件
        mNetworkErrorWindow.setClickListener(new NetworkErrorWindow.OnClickListener() {
            @Override
            public void onMainViewClick() {
                mHaoWebview.reload();
            }
        });

        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);//是否允许数据库存储
        getSettings().setJavaScriptEnabled(true);//是否允许js执行

        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 默认：根据proxy，重定向等确定是 否缓存.

        getSettings().setDomStorageEnabled(true);

        // Remote debugging of page content is turned on only at platform level 19 and up, and only
        // when DebugUtils.isDebug() returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DebugUtils.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //修改user-agent
        String ua = getSettings().getUserAgentString();
        // Appends a marker to the stock agent; for example, an agent ending in X becomes one
        // ending in "X; HAOPassion/1.0.0".
        String uaCustomStr = "; " + HaoWebviewConfig.HAOBROWSER_UA_KEYWORD + "/" + HaoWebviewConfig.HAOBROWSER_VERSION_NAME;
        getSettings().setUserAgentString(ua  + uaCustomStr);

        //清除会话Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Session cookies are cleared on each init. On newer levels the call is asynchronous
            // and its result is ignored.
            mCookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {

                }
            });
        } else {
            mCookieManager.removeSessionCookie();
        }

        // Both clients receive this view. The chrome client uses its activity to start file
        // pickers, and onActivityResult later forwards results to it.
        mHaoWebviewClient = new HaoWebviewClient(this);
        mHaoWebviewWebChromeClient = new HaoWebviewWebChromeClient(this);

        setWebViewClient(mHaoWebviewClient);

        setWebChromeClient(mHaoWebviewWebChromeClient);

        // Handlers are registered last. A later registerNativeHandler call with the same name
        // replaces one of these.
        handlerInit();
    }

    public String getRootPath(){
        return mRootPath;
    }

    /**
     * Also rebuilds the URL allow list from scratch, holding the given root path followed by two
     * fixed hosts, so earlier entries are dropped.
     */
    public void setRootPath(String rootpath){
        mRootPath = rootpath;

        urlWhiteList = new ArrayList<>();
        urlWhiteList.add(mRootPath);
        urlWhiteList.add("wappass.baidu.com");
        urlWhiteList.add("passport.qatest.baidu.com");
    }

    /**
     * With the network available and the error popup still showing, this only shows the wait toast
     * and does not close the popup. Without a network, it opens the popup if it is closed and
     * shows a short system toast on every call.
     */
    public void netWorkViewRefresh(){
        //当网络断开时，错误弹窗的处理
        if(NetworkUtil.isNetworkAvailable(mContext)){
            //刷新状态下的等待条
            if (mNetworkErrorWindow.isShowing()) {
                mHaoToast.openWindow("刷新中，请稍后...");
            }
        } else {
            if (!mNetworkErrorWindow.isShowing()) {
                mNetworkErrorWindow.openWindow();
            }

            Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps each script-visible name to a ShareUtils.openShare call with its own share-type
     * constant. The data string is passed on unchanged, and the reply callback is never called.
     */
    private void handlerInit(){
        // 注册分享Handler
        registerNativeHandler("openShare", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mShareUtils.openShare(data, ShareUtils.SHARE_PANEL);
            }
        });

        // 分享事件
        registerNativeHandler("shareToWxFriend", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mShareUtils.openShare(data, ShareUtils.SHARE_TYPE_WX);
            }
        });

        registerNativeHandler("shareToWxTimeline", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mShareUtils.openShare(data, ShareUtils.SHARE_TYPE_WX_TIMELINE);
            }
        });

        registerNativeHandler("shareToWxFavorite", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mShareUtils.openShare(data, ShareUtils.SHARE_TYPE_WX_FAVORITE);
            }
        });

        registerNativeHandler("shareToQqFriend", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mShareUtils.openShare(data, ShareUtils.SHARE_TYPE_QQ);
            }
        });

        registerNativeHandler("shareToQzone", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                mShareUtils.openShare(data, ShareUtils.SHARE_TYPE_QZONE);
            }
        });
    }

    public List<BridgeMessage> getStartupMessages() {
        return mStartupMessages;
    }

    /**
     * Passing null switches queueMessage from buffering to sending each message at once. While the
     * list is non-null, messages only collect in it, and nothing in this class sends them.
     */
    public void setStartupMessages(List<BridgeMessage> mStartupMessages) {
        this.mStartupMessages = mStartupMessages;
    }

    /**
     * 处理url的Scheme 数据信息
     *
     * @param url
     */
    public void handleSchemeData(String url) {
        BridgeMessage bridgeMessage;
        String dataJSON = getDataFromUrl(url);
        // JS返回给Native的信息
        if (dataJSON != null) {
            try {
                bridgeMessage = BridgeMessage.toObject(dataJSON);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A nativeCallbackId marks a reply to an earlier invokeJsHandler call. The stored
            // callback gets the data and is then removed, so each id is answered at most once and
            // unknown ids are ignored.
            if (bridgeMessage.getNativeCallbackId() != null) {
                String id = bridgeMessage.getNativeCallbackId();
                CallBackFunction callbackFunction = mNativeCallbackMap.get(id);
                // 此处为Java调用JS之后，JS执行完返回的回调数据
                if (callbackFunction != null) {
                    callbackFunction.onCallBack(bridgeMessage.getDataJson());
                    mNativeCallbackMap.remove(id);
                }
            } else if (bridgeMessage.getHandlerName() != null) {
                // JS触发Java的方法，要求Java返回数据到JS那边去
                CallBackFunction function = new CallBackFunction() {

                    // Java处理完成之后，调用CallBackFunction返回给
                    // JS的参数
                    @Override
                    public void onCallBack(String data) {
                        // 把JS的回调id和返回数据放到out对象当中
                        if (bridgeMessage.getJsCallbackId() != null) {
                            // The reply holds only the script's callback id and the data, so
                            // toJson leaves out the handler name and native id keys.
                            BridgeMessage out = new BridgeMessage();
                            out.setJsCallbackId(bridgeMessage.getJsCallbackId());
                            out.setDataJson(data);
                            queueMessage(out);
                        }
                    }
                };

                // Without a jsCallbackId no reply is sent, so the handler gets a callback that
                // does nothing.
                if (bridgeMessage.getJsCallbackId() == null) {
                    function = new CallBackFunction() {

                        @Override
                        public void onCallBack(String data) {

                        }
                    };
                }
                // Native处理JS调用的功能
                BridgeHandler handler = mNativeHandlerMap.get(bridgeMessage.getHandlerName());
                // Names with no registered handler are dropped without any error.
                if (handler != null) {
                    handler.handler(bridgeMessage.getDataJson(), function);
                }

            }
        }
    }

    // Java注册API，让JS调用的
    public void registerNativeHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored, and a repeated name overwrites the earlier handler.
        if (handler != null)  {
            mNativeHandlerMap.put(handlerName, handler);
        }
    }

    // 提供给Java调用JS使用的API
    public void invokeJsHandler(String handlerName, String data, CallBackFunction callback) {
        BridgeMessage jsMessage = new BridgeMessage();
        // A null or empty handler name sends nothing and stores no callback.
        if (!TextUtils.isEmpty(handlerName)) {
            jsMessage.setHandlerName(handlerName);
            jsMessage.setDataJson(data);
            // 是否有返回
            if (callback != null) {
                // Builds an id such as JAVA_CB_1_5230 from the counter and the thread's CPU time
                // in milliseconds. The callback waits in the map until handleSchemeData receives a
                // reply carrying that id.
                String id = String.format(HaoWebviewConfig.CALLBACK_ID_FORMAT, (callbackId++) + "_" + SystemClock.currentThreadTimeMillis());
                mNativeCallbackMap.put(id, callback);
                jsMessage.setNativeCallbackId(id);
            }
            queueMessage(jsMessage);
        }

    }

    private void queueMessage(BridgeMessage message) {
        if (mStartupMessages != null) {
            mStartupMessages.add(message);
        } else {
            sendMessage(message);
        }
    }

    public void sendMessage(BridgeMessage message) {
        // Escapes the JSON so it can sit inside a single-quoted script string. First, a backslash
        // followed by anything but u, t, r or n gains two more; then each quote not preceded by a
        // backslash gets one; then each apostrophe gets one. For example, {"data":"{\"a\":1}"}
        // becomes {\"data\":\"{\\\"a\\\":1}\"}, which the script string reads back as the original
        // JSON.
        String messageJson = message.toJson();
        // enclosed character is escaped
        // 对（\\）进行过滤处理
        messageJson = messageJson.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        // 对（“）进行过滤处理
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        // 对（'）进行转义，避免跳出JS的单引号字符串
        messageJson = messageJson.replace("'", "\\'");
        // url
        String javascriptCommand = String.format(HaoWebviewConfig.SEND_MESSAGE_TO_JS_FORMAT, messageJson);
        // loadUrl is only called on the main thread; calls from other threads send nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(javascriptCommand);
        }
    }

    // 取得url的Scheme内容
    private String getDataFromUrl(String url) {
        // 检测是否前缀是HaoWebviewConfig.SCHEME_PROTOTYPE
        if (url.startsWith(HaoWebviewConfig.SCHEME_PROTOTYPE)) {
            // 获取url中的内容
            return url.replace(HaoWebviewConfig.SCHEME_PROTOTYPE, "");
        }
        // For bridge URLs, replace strips every occurrence of the prefix, not only the leading
        // one.
        return null;
    }

    public void setOnWebviewListener(OnWebviewListener onWebviewListener){
        mOnWebviewListener = onWebviewListener;
    }

    /**
     * Relays page-start events to the listener set by setOnWebviewListener, if one is set.
     */
    public void onPageStarted(){
        if (mOnWebviewListener  != null){
            mOnWebviewListener.onPageStarted();
        }
    }

    public void onPageFinished(){
        if (mOnWebviewListener != null){
            mOnWebviewListener.onPageFinished();
        }
    }

    //处理文件选择的返回结果
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosting activity must forward its results here so that pending file chooser
        // callbacks are answered.
        mHaoWebviewWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }
}
