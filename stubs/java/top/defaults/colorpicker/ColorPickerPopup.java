// Stand-in for the top.defaults:colorpicker library (ColorPickerPopup), which no registry
// serves; a plain dialog with sliders, only the members this app uses.
package top.defaults.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerPopup {
    private final Builder options;
    private View indicator;
    private TextView valueText;
    private SeekBar red, green, blue, alpha, brightness;

    private ColorPickerPopup(Builder options) {
        this.options = options;
    }

    /**
     * Opens the picker; the OK button hands the chosen colour to the observer.
     */
    public void show(View parent, ColorPickerObserver observer) {
        // This stub ignores parent and opens an AlertDialog with RGB sliders. The library instead
        // shows a popup window with a colour wheel placed over parent.
        Context context = options.context;
        int color = options.initialColor;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        indicator = new View(context);
        if (options.showIndicator) {
            layout.addView(indicator, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, pad * 3));
        }
        valueText = new TextView(context);
        if (options.showValue) {
            layout.addView(valueText);
        }
        red = addBar(layout, "R", 255, Color.red(color));
        green = addBar(layout, "G", 255, Color.green(color));
        blue = addBar(layout, "B", 255, Color.blue(color));
        alpha = options.enableAlpha ? addBar(layout, "A", 255, Color.alpha(color)) : null;
        brightness = options.enableBrightness ? addBar(layout, "Brightness", 100, 100) : null;
        refresh();

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(options.okTitle, (dialog, which) -> observer.onColorPicked(currentColor()))
                .setNegativeButton(options.cancelTitle, null)
                .show();
    }

    private SeekBar addBar(LinearLayout layout, String label, int max, int progress) {
        TextView labelView = new TextView(layout.getContext());
        labelView.setText(label);
        layout.addView(labelView);
        SeekBar bar = new SeekBar(layout.getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        // Set after the initial progress, so it only fires for the user's changes.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                refresh();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
        return bar;
    }

    private int currentColor() {
        int scale = brightness == null ? 100 : brightness.getProgress();
        int a = alpha == null ? Color.alpha(options.initialColor) : alpha.getProgress();
        return Color.argb(a, red.getProgress() * scale / 100,
                green.getProgress() * scale / 100, blue.getProgress() * scale / 100);
    }

    private void refresh() {
        int color = currentColor();
        indicator.setBackgroundColor(color);
        valueText.setText(String.format("#%08X", color));
    }

    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.BLACK;
        private boolean enableBrightness = true;
        private boolean enableAlpha;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            enableBrightness = enable;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }
}
