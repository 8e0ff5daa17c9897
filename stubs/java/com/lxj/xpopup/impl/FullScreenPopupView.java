// Small replacement for the XPopup library (com.lxj.xpopup), written for this app: a popup whose
// layout (getImplLayoutId) fills the whole activity window.
package com.lxj.xpopup.impl;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class FullScreenPopupView extends BasePopupView {
    public FullScreenPopupView(Context context) {
        super(context);
    }
}
