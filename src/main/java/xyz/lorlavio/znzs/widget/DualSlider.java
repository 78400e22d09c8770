/*
 * A horizontal range slider view that draws a row of text labels, a background track, a
 * highlighted segment between two circular thumbs, and the thumbs on top. The constructor reads
 * colours and text size from styled attributes, init builds paints from them, and onSizeChanged
 * lays out the track and places the thumbs at its two ends, so geometry exists only after the
 * first size pass. On touch-down the nearer thumb is picked, on move it is dragged, and on release
 * it snaps to a label step while the chosen start and end indexes go to the Callback. Labels and
 * callback are set together through 设置数据, while 设置滑块 places the thumbs directly in pixels.
 */
package xyz.lorlavio.znzs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.List;

import xyz.belroza.R;

/**
 * The suppressed lint warning concerns onTouchEvent consuming taps without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class DualSlider extends View {
    /**
     * Labels sit at 2/7 of the view height, above the track, whose top is at 0.55 of the height
     * and which is BACKGROUND_HEIGHT pixels tall.
     */
    private static final float TICK_SCALE = 2 / 7f;
    /**
     * DEFAULT_HEIGHT is in dp and is used by onMeasure; BORDER_MARGIN is in pixels and is left
     * empty on each side of the track.
     */
    private static final int DEFAULT_HEIGHT = 50;
    private static final int BORDER_MARGIN = 50;
    private static final float BACKGROUND_SCALE = 0.55f;
    private static final int BACKGROUND_HEIGHT = 5;
    /**
     * The thumb fill is drawn this many pixels smaller than the shadowed border circle, leaving a
     * ring in the border colour.
     */
    private static final int SEEK_STROKE_SIZE = 1;

    private int backgroundColor;
    private int textColor;
    private int borderColor;
    private int trackBackgroundColor;
    private int trackMainColor;
    private int textSize;

    private Paint leftThumbPaint;
    private Paint rightThumbPaint;
    private Paint borderPaint;
    private Paint mainBarPaint;
    private Paint trackBackgroundPaint;

    private RectF selectedRect;
    private RectF backgroundRect;

    private List<String> data;

    private int downX;
    /**
     * Holds SliderType.LEFT or RIGHT and decides which thumb touch events move and clamp.
     */
    private int currentMoveType;

    /**
     * Thumb centres in view pixels; the selected segment spans from leftThumbX to rightThumbX.
     */
    private int leftThumbX;
    private int rightThumbX;

    private int tickY;

    private int actualWidth;
    private int actualHeight;

    private int thumbRadius;
    private int thumbY;

    /**
     * Data indexes reported to the callback; they are set on release and reset by 设置数据.
     */
    private int startIndex;
    private int endIndex;

    private Callback callback;
    /**
     * The last canvas passed to onDraw, which 设置滑块 draws onto again.
     */
    Canvas canvas;
    private Paint tickPaint;

    public DualSlider(Context context) {
        this(context, null);
    }

    public DualSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DualSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The view background is always white; the backgroundColor field read below only fills the
        // left thumb.
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));

        // Only the attributes actually present are visited, so any missing one leaves its field at
        // 0, which as a colour is fully transparent and as a text size draws nothing visible.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.双滑块滑动条, defStyleAttr, R.style.双滑块主题);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.双滑块滑动条_文字大小:
                    textSize = typedArray.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.双滑块滑动条_文字颜色:
                    textColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.双滑块滑动条_轨道主颜色:
                    trackMainColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.双滑块滑动条_轨道背景颜色:
                    trackBackgroundColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.双滑块滑动条_背景颜色:
                    backgroundColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.双滑块滑动条_边框颜色:
                    borderColor = typedArray.getColor(attr, Color.BLACK);
                    break;
            }
        }
        typedArray.recycle();

        // Paints capture their colours when created, so init must run after the attributes are
        // read.
        init();
    }

    private void init() {
        currentMoveType = SliderType.LEFT;
        tickPaint = createPaint(textColor, textSize);
        trackBackgroundPaint = createPaint(trackBackgroundColor, 0);
        leftThumbPaint = createPaint(backgroundColor, 0);
        mainBarPaint = createPaint(trackMainColor, 0);
        rightThumbPaint = createPaint(trackMainColor, 0);
        borderPaint = createPaint(borderColor, 0);
        borderPaint.setShadowLayer(5, 2, 2, borderColor);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        actualWidth = width;
        actualHeight = height;
        thumbRadius = 30;
        // thumbY centres the thumbs on the track: at height 150 the track top is 82.5 and thumbY =
        // (int)(82.5 + 2.5) = 85, while tickY = (int)(150 * 2/7) = 42.
        thumbY = (int) (height * BACKGROUND_SCALE + BACKGROUND_HEIGHT / 2f);
        tickY = (int) (height * TICK_SCALE);
        // Both thumbs start at the track ends, so the full range is selected; with width 1080 that
        // is x 80 and x 1000.
        leftThumbX = thumbRadius + BORDER_MARGIN;
        rightThumbX = width - thumbRadius - BORDER_MARGIN;
        backgroundRect = new RectF(thumbRadius + BORDER_MARGIN, actualHeight * BACKGROUND_SCALE, actualWidth - thumbRadius - BORDER_MARGIN, actualHeight * BACKGROUND_SCALE + BACKGROUND_HEIGHT);
        selectedRect = new RectF(leftThumbX, actualHeight * BACKGROUND_SCALE, rightThumbX, actualHeight * BACKGROUND_SCALE + BACKGROUND_HEIGHT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any height that is not exact becomes an exact DEFAULT_HEIGHT in dp (150 px at density
        // 3); the parent's width spec passes through unchanged.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT, getContext().getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // Draw order sets the layering: labels, full track, selected segment (drawBorder), then
        // the thumbs, with the right one drawn last.
        drawTicks(canvas);
        drawBackground(canvas);
        drawBorder(canvas);
        drawLeftThumb(canvas);
        drawRightThumb(canvas);
    }

    private void drawTicks(Canvas canvas) {
        if (data == null) {
            return;
        }
        final int size = data.size();
        // The labels are separated by size - 1 gaps; with width 1080 and 5 labels, unitWidth =
        // (1080 - 100 - 60) / 4 = 230, so labels centre at 80, 310, 540, 770 and 1000.
        final int unitWidth = getUnitWidth(size - 1);
        for (int i = 0; i < size; i++) {
            String tempDesc = data.get(i);
            float descWidth = tickPaint.measureText(tempDesc);
            // Labels are centred on each step, where a released thumb stops.
            canvas.drawText(tempDesc, i * unitWidth + BORDER_MARGIN + thumbRadius - descWidth / 2f, tickY, tickPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On touch-down the nearer thumb jumps straight to the touch x, and downX is kept
                // so later moves can tell the drag direction.
                downX = (int) event.getX();
                currentMoveType = getMoveType(downX);
                if (SliderType.LEFT == currentMoveType) {
                    leftThumbX = downX;
                } else if (SliderType.RIGHT == currentMoveType) {
                    rightThumbX = downX;
                }
                selectedRect = new RectF(leftThumbX, actualHeight * BACKGROUND_SCALE, rightThumbX, actualHeight * BACKGROUND_SCALE + BACKGROUND_HEIGHT);
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();

                // When both thumbs share one x, the drag direction from downX picks which one
                // moves: rightward takes the right thumb, otherwise the left.
                if (leftThumbX == rightThumbX) {
                    if (moveX - downX > 0) {
                        currentMoveType = SliderType.RIGHT;
                        rightThumbX = moveX;
                    } else {
                        currentMoveType = SliderType.LEFT;
                        leftThumbX = moveX;
                    }
                } else {
                    // Otherwise a thumb follows the finger while its last position is still on its
                    // own side; once it has reached or crossed the other thumb, the next move sets
                    // it to the other's x, and the equal-x branch takes over.
                    if (SliderType.LEFT == currentMoveType) {
                        leftThumbX = leftThumbX < rightThumbX ? moveX : rightThumbX;
                    } else if (SliderType.RIGHT == currentMoveType) {
                        rightThumbX = rightThumbX > leftThumbX ? moveX : leftThumbX;
                    }
                }
                selectedRect = new RectF(leftThumbX, actualHeight * BACKGROUND_SCALE, rightThumbX, actualHeight * BACKGROUND_SCALE + BACKGROUND_HEIGHT);

                break;
            case MotionEvent.ACTION_UP:
                // The index is the release x divided by unitWidth, clamped to 0..size-1, and the
                // thumb snaps to that step plus margin and radius: with unitWidth 230, release at
                // x 500 gives index 2 and thumb x 460 + 80 = 540.
                if (SliderType.LEFT == currentMoveType) {
                    // A thumb that snapped onto the other one takes the other one's index too.
                    startIndex = leftThumbX < rightThumbX ? getDataPosition((int) event.getX()) : endIndex;
                    leftThumbX = leftThumbX < rightThumbX ? getCurrentSeekX((int) event.getX()) + BORDER_MARGIN + thumbRadius : rightThumbX;
                } else if (SliderType.RIGHT == currentMoveType) {
                    endIndex = rightThumbX > leftThumbX ? getDataPosition((int) event.getX()) : startIndex;
                    rightThumbX = rightThumbX > leftThumbX ? getCurrentSeekX((int) event.getX()) + BORDER_MARGIN + thumbRadius : leftThumbX;
                }
                // The callback fires on every release, even when the indexes did not change, but
                // only if 设置数据 supplied one.
                if (callback != null) {
                    callback.滑动(startIndex, endIndex);
                }
                break;
            default:
                break;
        }

        // Only the thumb currently being moved is kept within margin + radius of either view edge;
        // the rect is then rebuilt from the clamped values.
        if (SliderType.LEFT == currentMoveType) {
            if (leftThumbX < thumbRadius + BORDER_MARGIN) {
                leftThumbX = thumbRadius + BORDER_MARGIN;
            }
            if (leftThumbX > actualWidth - thumbRadius - BORDER_MARGIN) {
                leftThumbX = actualWidth - thumbRadius - BORDER_MARGIN;
            }
        } else if (SliderType.RIGHT == currentMoveType) {
            if (rightThumbX < thumbRadius + BORDER_MARGIN) {
                rightThumbX = thumbRadius + BORDER_MARGIN;
            }
            if (rightThumbX > actualWidth - thumbRadius - BORDER_MARGIN) {
                rightThumbX = actualWidth - thumbRadius - BORDER_MARGIN;
            }
        }

        selectedRect = new RectF(leftThumbX, actualHeight * BACKGROUND_SCALE, rightThumbX, actualHeight * BACKGROUND_SCALE + BACKGROUND_HEIGHT);
        invalidate();
        // Returning true claims the whole gesture, so move and up events keep arriving.
        return true;
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawRect(selectedRect, mainBarPaint);
    }

    private void drawRightThumb(Canvas canvas) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Each thumb is the shadowed borderPaint circle, covered by a fill circle one stroke size
        // smaller.
        canvas.drawCircle(rightThumbX, thumbY, thumbRadius, borderPaint);
        canvas.drawCircle(rightThumbX, thumbY, thumbRadius - SEEK_STROKE_SIZE, rightThumbPaint);
    }

    private void drawLeftThumb(Canvas canvas) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        canvas.drawCircle(leftThumbX, thumbY, thumbRadius, borderPaint);
        canvas.drawCircle(leftThumbX, thumbY, thumbRadius - SEEK_STROKE_SIZE, leftThumbPaint);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRect(backgroundRect, trackBackgroundPaint);
    }

    /**
     * Every paint is filled and antialiased; a textSize of 0 is passed for paints that draw no
     * text.
     */
    private Paint createPaint(int paintColor, int textSize) {
        final Paint paint = new Paint();
        paint.setColor(paintColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setDither(true);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * Integer division truncates, so for widths that do not divide evenly the last step falls a
     * few pixels short of the track end.
     */
    private int getUnitWidth(int count) {
        // A single item (count 0) takes the whole track.
        return (actualWidth - BORDER_MARGIN * 2 - thumbRadius * 2) / Math.max(count, 1);
    }

    /**
     * Rounds upX down to a whole multiple of unitWidth, and callers add margin and radius. With
     * data null it returns 0.
     */
    private int getCurrentSeekX(int upX) {
        if (data == null) {
            return 0;
        }
        int unitWidth = getUnitWidth(data.size() - 1);
        return (upX / unitWidth) * unitWidth;
    }

    /**
     * Index of the step under upX, floored and clamped to 0..size-1: with unitWidth 230 and 5
     * labels, x 1200 gives 5, clamped to 4. With data null it returns 0.
     */
    private int getDataPosition(int upX) {
        if (data == null) {
            return 0;
        }
        int unitWidth = getUnitWidth(data.size() - 1);
        if ((upX / unitWidth) < 0) {
            return 0;
        }
        return Math.min((upX / unitWidth), (data.size() - 1));
    }

    /**
     * Resets startIndex to 0 and endIndex to the last index without moving the thumbs; with null
     * or empty data endIndex keeps its previous value.
     */
    public void 设置数据(List<String> data, Callback callback) {
        this.callback = callback;
        this.data = data;
        startIndex = 0;
        if (data == null || data.size() == 0)
            return;
        endIndex = data.size() - 1;
    }

    /**
     * start and end are pixel x positions rather than data indexes, used without clamping or
     * snapping; indexes and callback stay unchanged.
     */
    public void 设置滑块(int start, int end) {
        leftThumbX = start;
        rightThumbX = end;
        selectedRect = new RectF(leftThumbX, actualHeight * BACKGROUND_SCALE, rightThumbX, actualHeight * BACKGROUND_SCALE + BACKGROUND_HEIGHT);
        invalidate();
        // Besides invalidating, it also draws straight onto the canvas kept from the last onDraw,
        // if there is one.
        if (canvas != null) {
            draw(canvas);
        }
    }

    /**
     * Ties go to the left thumb: with thumbs at 80 and 1000, a touch at 540 is 460 from each, so
     * the result is LEFT.
     */
    private int getMoveType(int currentX) {
        int leftDiff = Math.abs(leftThumbX - currentX);
        int rightDiff = Math.abs(rightThumbX - currentX);

        return (leftDiff - rightDiff > 0) ? SliderType.RIGHT : SliderType.LEFT;
    }

    /**
     * Plain int tags for currentMoveType; only equality against them is tested.
     */
    private static class SliderType {
        private static final int RIGHT = 98;
        private static final int LEFT = 99;
    }

    /**
     * Receives the start and end data indexes after each release.
     */
    public interface Callback {
        void 滑动(int startIndex, int endIndex);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        invalidate();
    }
}
