// Stand-in for the XPopup library (its API as this app calls it), written for this project.
package com.lxj.xpopup.animator;

/**
 * Only the type of getPopupAnimator(): popups here appear and go without animation.
 */
public abstract class PopupAnimator {
}
