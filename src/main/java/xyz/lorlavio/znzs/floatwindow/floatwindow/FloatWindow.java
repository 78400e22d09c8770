package xyz.lorlavio.znzs.floatwindow.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import xyz.lorlavio.znzs.floatwindow.permission.FloatWindowManager;

/**
 * A single overlay window holding one view, added to the WindowManager on top of other apps.
 */
public class FloatWindow {
    private static final int SCREEN_HEIGHT = 1;
    private static final int MOVE_FREE = 1;

    private static FloatWindow instance;

    private final Context context;
    private final View view;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final ViewStateListener stateListener;
    private final PermissionListener permissionListener;
    private boolean added;
    private boolean showing;

    @SuppressWarnings("deprecation") // TYPE_PHONE is the pre-API-26 overlay type
    private FloatWindow(Builder builder) {
        context = builder.context;
        view = builder.view;
        stateListener = builder.stateListener;
        permissionListener = builder.permissionListener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        if (builder.widthType >= 0) {
            params.width = (int) (screenSize(builder.widthType) * builder.widthRatio);
        }
        params.x = (int) (screenSize(builder.xType) * builder.xRatio);
        if (builder.moveType == MOVE_FREE) {
            enableDrag();
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * The window made by the last {@link Builder#build()}, or null if none or destroyed.
     */
    public static FloatWindow get() {
        return instance;
    }

    /**
     * Removes the window and forgets it; {@link #get()} returns null afterwards.
     */
    public static void destroy() {
        FloatWindow window = instance;
        if (window == null) {
            return;
        }
        instance = null;
        if (window.added) {
            window.windowManager.removeView(window.view);
            window.added = false;
        }
        if (window.stateListener != null) {
            window.stateListener.onDismiss();
        }
    }

    /**
     * The first call adds the view to the WindowManager (if the overlay permission is granted);
     * later calls make a hidden window visible again.
     */
    public void show() {
        if (!added) {
            if (!FloatWindowManager.getInstance().checkPermission(context)) {
                if (permissionListener != null) {
                    permissionListener.onFail();
                }
                return;
            }
            windowManager.addView(view, params);
            added = true;
            showing = true;
            if (permissionListener != null) {
                permissionListener.onSuccess();
            }
            if (stateListener != null) {
                stateListener.onShow();
            }
        } else if (!showing) {
            view.setVisibility(View.VISIBLE);
            showing = true;
            if (stateListener != null) {
                stateListener.onShow();
            }
        }
    }

    public void hide() {
        if (!added || !showing) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        showing = false;
        if (stateListener != null) {
            stateListener.onHide();
        }
    }

    /**
     * Moves the window to the given y and applies any other changes made to its layout params.
     */
    public void updateY(int y) {
        if (!added) {
            return;
        }
        params.y = y;
        windowManager.updateViewLayout(view, params);
    }

    private int screenSize(int screenType) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return screenType == SCREEN_HEIGHT ? metrics.heightPixels : metrics.widthPixels;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void enableDrag() {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = startX + (int) (event.getRawX() - downX);
                        params.y = startY + (int) (event.getRawY() - downY);
                        windowManager.updateViewLayout(view, params);
                        if (stateListener != null) {
                            stateListener.onPositionUpdate(params.x, params.y);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int widthType = -1;
        private float widthRatio;
        private int xType;
        private float xRatio;
        private int moveType;
        private ViewStateListener stateListener;
        private PermissionListener permissionListener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Width as a share of the screen width (screenType 0) or height (1).
         */
        public Builder setWidth(int screenType, float ratio) {
            widthType = screenType;
            widthRatio = ratio;
            return this;
        }

        /**
         * Left offset as a share of the screen width (screenType 0) or height (1).
         */
        public Builder setX(int screenType, float ratio) {
            xType = screenType;
            xRatio = ratio;
            return this;
        }

        /**
         * Type 1 lets the user drag the window freely; other types keep it fixed. The slide
         * margins would only matter for edge snapping, which is not implemented.
         */
        public Builder setMoveType(int type, int slideLeftMargin, int slideRightMargin) {
            moveType = type;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            stateListener = listener;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            permissionListener = listener;
            return this;
        }

        /**
         * The window is a system overlay, so it stays on screen on the desktop either way.
         */
        public Builder setDesktopShow(boolean show) {
            return this;
        }

        /**
         * Creates the window (not yet shown); an earlier window is destroyed first.
         */
        public FloatWindow build() {
            destroy();
            instance = new FloatWindow(this);
            return instance;
        }
    }
}
