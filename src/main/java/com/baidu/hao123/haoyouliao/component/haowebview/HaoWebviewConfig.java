/*
 * Collects the fixed strings the bridge relies on: the URL prefix that marks page messages, the
 * script-call template, the callback-id pattern, and the two parts of the user-agent suffix.
 */
package com.baidu.hao123.haoyouliao.component.haowebview;

class HaoWebviewConfig {
    static final String SCHEME_PROTOTYPE = "cyb://";

    static final String SEND_MESSAGE_TO_JS_FORMAT = "javascript:JsBridge.sendMessageToJs('%s');";

    static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s";

    static final String JSBRIDGE_URL = "https://gss0.bdstatic.com/5bVWsj_p_tVS5dKfpU_Y_D3/res/js/sdk/jsbridge.js";

    //追加到user-agent中的信息
    static final String HAOBROWSER_UA_KEYWORD = "HAOPassion";
    static final String HAOBROWSER_VERSION_NAME = "1.0.0";
}
