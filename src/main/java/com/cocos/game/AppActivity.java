/*
 * Stores each created instance in a static field, which getContent returns (null before the first
 * onCreate), then passes itself and the WebView default user agent to DeviceInfoUtil.init.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;

public class AppActivity extends Activity {
    private static AppActivity content;

    public static AppActivity getContent() {
        return content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = this;
        DeviceInfoUtil.init(this, WebSettings.getDefaultUserAgent(this));
    }
}
