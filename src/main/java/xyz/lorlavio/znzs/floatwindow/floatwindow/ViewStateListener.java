/*
 * Callbacks a floating window fires when it is shown, hidden, dismissed or dragged to a new
 * position.
 */
package xyz.lorlavio.znzs.floatwindow.floatwindow;

/**
 * Callbacks about the floating window's state.
 */
public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
