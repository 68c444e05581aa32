/*
 * A NumberPicker subclass that reads its range from layout attributes and pads every shown value
 * to two digits. getContentByCurrValue returns the same padded text, and uses a displayed-values
 * array instead when one is set.
 */
package com.mimelix.plugin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.mimelix.plugin.R;

/**
 * A number picker that shows two-digit values; its range may be set in the layout with
 * npv_minValue and npv_maxValue.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView);
        setMinValue(a.getInt(R.styleable.NumberPickerView_npv_minValue, 0));
        // Both attributes default to 0, so a layout that sets neither one gets a picker whose only
        // value is 0.
        setMaxValue(a.getInt(R.styleable.NumberPickerView_npv_maxValue, 0));
        a.recycle();
        setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
    }

    /**
     * The text shown for the current value, two digits, so "HH:mm" times compare as text.
     */
    public String getContentByCurrValue() {
        String[] shown = getDisplayedValues();
        // Displayed values are indexed from the minimum: with a minimum of 1 and a value of 5 the
        // text is shown[4]. Without them the value itself is padded, so 5 gives "05".
        return shown != null ? shown[getValue() - getMinValue()] : String.format("%02d", getValue());
    }

    public interface OnScrollListener {
        void onScrollStateChange(NumberPickerView view, int scrollState);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
