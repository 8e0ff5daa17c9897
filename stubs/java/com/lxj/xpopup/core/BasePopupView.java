// Small replacement for the XPopup library (com.lxj.xpopup), written for this app: a FrameLayout
// that show() adds over the whole activity (to its decor view) and dismiss() removes again.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.XPopup;

public class BasePopupView extends FrameLayout {
    /** Settings from XPopup.Builder.asCustom; null means the builder defaults. */
    public XPopup.Builder popupInfo;

    private boolean created = false;
    private boolean showing = false;

    public BasePopupView(Context context) {
        super(context);
        // The popup is modal: touches do not reach the activity below it.
        setClickable(true);
        setOnClickListener(v -> {
            if (info().dismissOnTouchOutside) dismiss();
        });
        // Back is taken while the popup has focus; it dismisses only when allowed.
        setFocusableInTouchMode(true);
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                XPopup.Builder info = info();
                boolean handled = info.popupCallback != null && info.popupCallback.onBackPressed();
                if (!handled && info.dismissOnBackPressed) dismiss();
            }
            return true;
        });
    }

    private XPopup.Builder info() {
        if (popupInfo == null) popupInfo = new XPopup.Builder(getContext());
        return popupInfo;
    }

    /** Layout inflated into the popup, 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Once, after the layout is inflated and before the first show. */
    protected void onCreate() {
    }

    /** After each show, once the popup is on screen. */
    protected void onShow() {
    }

    /** After each dismiss, once the popup is off screen. */
    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (showing) return this;
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing()) return this;
        XPopup.Builder info = info();
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                View content = inflate(getContext(), getImplLayoutId(), null);
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                content.setTranslationY(info.offsetY);
            }
            onCreate();
            if (info.popupCallback != null) info.popupCallback.onCreated();
        }
        if (info.popupCallback != null) info.popupCallback.beforeShow();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        onShow();
        if (info.popupCallback != null) info.popupCallback.onShow();
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (info().popupCallback != null) info().popupCallback.onDismiss();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
