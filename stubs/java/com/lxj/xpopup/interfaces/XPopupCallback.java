// Small replacement for the XPopup library (com.lxj.xpopup), written for this app: the popup
// callback with the no-argument methods ScratchActivity overrides.
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    /** After the popup's onCreate, once. */
    void onCreated();

    /** Before each show. */
    void beforeShow();

    /** After the popup is on screen. */
    void onShow();

    /** After the popup is removed from the screen. */
    void onDismiss();

    /** Back pressed while the popup shows; true means the callback handled it. */
    boolean onBackPressed();
}
