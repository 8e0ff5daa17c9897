/*
 * Builds an ad "dislike" dialog in code: a vertical list with a bold title and one clickable
 * TextView per FilterWord, with padding converted from dp through the screen density. Clicking an
 * item dismisses the dialog, then passes that word to the listener set through
 * setOnDislikeItemClick, if there is one.
 */
package com.renlerix.mhweather.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

/**
 * 模板广告的自定义"不感兴趣"弹窗：列出广告给出的 FilterWord，点选一项后关闭弹窗并回调所选的那一项。
 * 交给 TTNativeExpressAd.setDislikeDialog(..)。
 */
public class DislikeDialog extends Dialog {
    private OnDislikeItemClick onDislikeItemClick;

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels: at density 3 this is 48 px, and half of it (24 px) is used for vertical
        // padding.
        int pad = (int) (16 * density);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(pad, pad / 2, pad, pad / 2);

        TextView titleTv = new TextView(context);
        titleTv.setText("不感兴趣的原因");
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setPadding(0, pad / 2, 0, pad / 2);
        list.addView(titleTv);

        // words must not be null; an empty list shows only the title.
        for (final FilterWord word : words) {
            TextView itemTv = new TextView(context);
            itemTv.setText(word.getName());
            itemTv.setPadding(0, pad / 2, 0, pad / 2);
            itemTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is already dismissed when the listener runs; the listener is read
                    // at click time, so it can be set after construction.
                    dismiss();
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(word);
                    }
                }
            });
            list.addView(itemTv);
        }
        setContentView(list);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }
}
