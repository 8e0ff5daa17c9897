/*
 * Shows the about screen with the version text from BaseActivity's static version, which
 * super.onCreate fills from the package info before this layout is set; tapping the nav bar closes
 * the page.
 */
package com.renlerix.mhweather.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlerix.mhweather.R;

/**
 * 关于：应用名称和版本号（设置 → 关于）。
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView about_version = findViewById(R.id.about_version);
        about_version.setText("版本 v" + version);

        findViewById(R.id.about_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
