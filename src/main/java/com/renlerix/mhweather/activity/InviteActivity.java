/*
 * Shows the uid passed in as the invite code and lets the user copy it to the clipboard or send it
 * through the system share sheet.
 */
package com.renlerix.mhweather.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlerix.mhweather.R;

/**
 * 邀请好友：显示邀请码（即 uid，extra "uid"），可复制或分享给好友；
 * 好友在“填写邀请码”页填写后，邀请人可在赚钱页领取邀请奖励。
 */
public class InviteActivity extends BaseActivity {

    /**
     * The decimal text of the uid; it is "0" when the intent has no uid extra.
     */
    private String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        // getIntExtra falls back to 0, so a missing uid is shown as the code "0".
        inviteCode = String.valueOf(getIntent().getIntExtra("uid", 0));
        TextView invite_code = findViewById(R.id.invite_code);
        invite_code.setText(inviteCode);

        findViewById(R.id.invite_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.invite_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Puts the bare code on the primary clip, replacing whatever was there before.
                cm.setPrimaryClip(ClipData.newPlainText("Label", inviteCode));
                showToast(v.getContext(), "复制成功");
            }
        });
        findViewById(R.id.invite_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text embeds the app name and the code, so the receiver knows what to
                // enter.
                intent.putExtra(Intent.EXTRA_TEXT, "一起来" + getString(R.string.app_name) + "赚金币，填写我的邀请码 " + inviteCode + " 可领金币奖励");
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(intent, "分享给好友"));
            }
        });
    }
}
