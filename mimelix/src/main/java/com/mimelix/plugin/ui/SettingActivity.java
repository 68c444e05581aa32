/*
 * Settings screen run under the plugin framework. Back finishes the screen. The agreement and
 * privacy rows both go through openPage, which turns a title and an address from string resources
 * into the extras WebViewActivity reads.
 */
package com.mimelix.plugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mimelix.plugin.R;
import com.qihoo360.replugin.loader.a.PluginActivity;

/**
 * Settings: the user agreement and the privacy policy, each opened in WebViewActivity.
 */
public class SettingActivity extends PluginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.setting_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(R.string.user_agreement_title, R.string.user_agreement_url);
            }
        });
        findViewById(R.id.setting_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage(R.string.privacy_policy_title, R.string.privacy_policy_url);
            }
        });
    }

    /**
     * Takes resource ids, not text. The extra keys "title" and "targetUrl" have to match the keys
     * WebViewActivity reads from its intent.
     */
    private void openPage(int title, int url) {
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("title", getString(title));
        i.putExtra("targetUrl", getString(url));
        startActivity(i);
    }
}
