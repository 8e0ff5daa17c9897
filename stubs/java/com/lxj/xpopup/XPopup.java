// Small replacement for the XPopup library (com.lxj.xpopup), written for this app: only the
// builder calls ScratchActivity makes (flags, animation, callback, offsetY, asCustom).
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {

    /**
     * Collects the popup settings; asCustom hands them to the popup view, which reads them when it
     * is shown.
     */
    public static class Builder {
        public boolean dismissOnBackPressed = true;
        public boolean dismissOnTouchOutside = true;
        public XPopupCallback popupCallback;
        public int offsetY;

        public Builder(Context context) {
        }

        public Builder dismissOnBackPressed(Boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        /** Kept for the callers: a custom popup closes only through its own dismiss() calls. */
        public Builder autoDismiss(Boolean value) {
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        /** Kept for the callers: popups appear and go at once, without animation. */
        public Builder popupAnimation(PopupAnimation animation) {
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            popupCallback = callback;
            return this;
        }

        /** Vertical shift of the popup content, in pixels. */
        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = this;
            return popupView;
        }
    }
}
