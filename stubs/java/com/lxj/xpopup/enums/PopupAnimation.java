// Small replacement for the XPopup library (com.lxj.xpopup), written for this app: the one
// animation the app asks for. The replacement shows popups at once, without animating.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter
}
