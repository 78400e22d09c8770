/*
 * Color-picker callback that applies the chosen color to the activity's overlay text, and does
 * nothing while that view does not exist yet.
 */
package xyz.belroza;

import top.defaults.colorpicker.ColorPickerPopup;

class TextColorObserver extends ColorPickerPopup.ColorPickerObserver{

    final TimeDiffActivity activity;

    TextColorObserver(TimeDiffActivity activity){
        this.activity = activity;
    }

    @Override
    public void onColorPicked(int color) {
        if (activity.timeText != null) {
            activity.timeText.setTextColor(color);
        }
    }
}
