package xyz.lorlavio.znzs.floatwindow.floatwindow;

/**
 * Told by {@link FloatWindow#show()} whether the overlay could be added.
 */
public interface PermissionListener {
    void onSuccess();

    void onFail();
}
