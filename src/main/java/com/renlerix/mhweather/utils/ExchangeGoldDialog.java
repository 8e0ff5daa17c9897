/*
 * A dialog assembled through its Builder, which inflates dialog_exchange, makes the close and
 * secondary buttons dismiss the dialog, and sizes the main panel from the screen width. Setters
 * fill in the icon, title, message and main button. create() then attaches the layout and the main
 * button's handler and returns the dialog. The dialog consumes the back key and ignores outside
 * touches, so the buttons inside the layout are its own ways to close.
 */
package com.renlerix.mhweather.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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

public class ExchangeGoldDialog extends Dialog {
    private long mExitTime;

    private ExchangeGoldDialog(Context context, int theme) {
        super(context, theme);
        // A fully transparent window background, so only the inflated layout's own backgrounds show.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed here instead of going to Dialog's default handling, so back
        // does not close this dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class Builder {
        private ExchangeGoldDialog mDialog;
        private View mLayout;
        private TextView mTitle, mMessage;
        private Button mButton, mButton1;
        private View.OnClickListener mButtonClickListener;
        private ImageView mIcon;

        public Builder(Context context) {
            mDialog = new ExchangeGoldDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.dialog_exchange, null);
            mIcon = mLayout.findViewById(R.id.dialog_icon);
            mTitle = mLayout.findViewById(R.id.dialog_title);
            mMessage = mLayout.findViewById(R.id.dialog_message);
            mButton = mLayout.findViewById(R.id.dialog_button);
            mButton1 = mLayout.findViewById(R.id.dialog_button1);
            // The close button sends an analytics event before it dismisses the dialog.
            mLayout.findViewById(R.id.dialog_iv_close).setOnClickListener(new View.OnClickListener() {//关闭按钮
                @Override
                public void onClick(View view) {
                    // 事件统计：更新弹窗-关闭
                    MobclickAgent.onEvent(context, "gxtc-gb", "更新弹窗-关闭按钮");
                    mDialog.dismiss();
                }
            });
            // The second button only dismisses; it sends no event and calls no listener.
            mButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });


            //动态设置弹窗宽高
            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(d);
            // Width is 886/1080 of the screen width, and height is 1122/1280 of that width.
            // Integer division truncates before Math.round, so a 1080 px screen gives 886 x 776
            // and a 720 px screen gives 590 x 517.
            int width = Math.round(d.widthPixels * 886 / 1080);
            int height = Math.round(width * 1122 / 1280);
            LinearLayout dialogLL = mLayout.findViewById(R.id.dialog_exchange_ll);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            dialogLL.setLayoutParams(layoutParams);
        }

        public ExchangeGoldDialog create() {
            // The handler reads mButtonClickListener at click time, so a listener passed to
            // setButton after create() is still used. The dialog is dismissed after the listener
            // runs, and also when no listener is set.
            mButton.setOnClickListener(v -> {
                if (mButtonClickListener != null) {
                    mButtonClickListener.onClick(v);
                }
                mDialog.dismiss();
            });
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Touches outside the panel do not close the dialog.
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
