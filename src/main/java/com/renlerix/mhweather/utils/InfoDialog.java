/*
 * A one-button dialog assembled through its Builder, which inflates dialog_info, makes the close
 * button log an event and dismiss the dialog, and sizes the main panel from the screen width.
 * Setters fill in the icon, title, message and button, and create() attaches the layout and the
 * button handler and returns the dialog. Outside touches do not close it. Back keeps Dialog's
 * default handling because no key override exists here.
 */
package com.renlerix.mhweather.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renlerix.mhweather.R;
import com.umeng.analytics.MobclickAgent;

public class InfoDialog extends Dialog {
    private InfoDialog(Context context, int theme) {
        super(context, theme);
        // The window background is made transparent, so only the layout's own backgrounds are
        // drawn.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private InfoDialog mDialog;
        private View mLayout;
        private TextView mTitle, mMessage;
        private Button mButton;
        private View.OnClickListener mButtonClickListener;
        private ImageView mIcon;

        public Builder(Context context) {
            mDialog = new InfoDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_info, null);
            mIcon = mLayout.findViewById(R.id.dialog_icon);
            mTitle = mLayout.findViewById(R.id.dialog_title);
            mMessage = mLayout.findViewById(R.id.dialog_message);
            mButton = mLayout.findViewById(R.id.dialog_button);
            // The close button sends an analytics event before it dismisses the dialog.
            mLayout.findViewById(R.id.dialog_iv_close).setOnClickListener(new View.OnClickListener() {//关闭按钮
                @Override
                public void onClick(View view) {
                    // 事件统计：更新弹窗-关闭
                    MobclickAgent.onEvent(context, "gxtc-gb", "更新弹窗-关闭按钮");
                    mDialog.dismiss();
                }
            });

            //动态设置弹窗宽高，此处dialog_ll需要和xml文件内一致
            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(d);
            // Width is 886/1080 of the screen width, and height is 1188/886 of that width, both
            // truncated by integer division. A 1080 px screen gives 886 x 1188, and a 720 px
            // screen gives 590 x 791.
            int width = Math.round(d.widthPixels * 886 / 1080);
            int height = Math.round(width * 1188 / 886);
            LinearLayout dialogLL = mLayout.findViewById(R.id.dialog_ll);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            dialogLL.setLayoutParams(layoutParams);
        }

        public InfoDialog create() {
            // The listener is read at click time, so one set after create() is still used. The
            // dialog is always dismissed after the listener runs.
            mButton.setOnClickListener(v -> {
                if (mButtonClickListener != null) {
                    mButtonClickListener.onClick(v);
                }
                mDialog.dismiss();
            });
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // With setCancelable(true) and no key override, the back key still closes this dialog,
            // while outside touches do not.
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }

        public Builder setButton(@NonNull String text, View.OnClickListener listener) {
            mButton.setText(text);
            mButtonClickListener = listener;
            return this;
        }

        public Builder setIcon(int resid) {
            mIcon.setImageResource(resid);
            return this;
        }

        public Builder setIcon(Bitmap bitmap) {
            mIcon.setImageBitmap(bitmap);
            return this;
        }

        public Builder setMessage(@NonNull String message) {
            mMessage.setText(message);
            return this;
        }

        public Builder setTitle(@NonNull String title) {
            mTitle.setText(title);
            // Setting a title also makes the title view visible.
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }
    }
}
