/*
 * Dialog with four number pickers, an hour and a minute for a start time and for an end time.
 * Confirm joins each pair's displayed content as "hour:minute" and passes both strings to the
 * TimePickListener. The picker fields are only looked up in onCreate, so initTime has to be called
 * after the dialog has been created. Cancel dismisses the dialog, but confirm does not dismiss it
 * itself. The scroll and value callbacks only write to the log.
 */
package com.mimelix.plugin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.mimelix.plugin.R;

public class DoubleTimePickerDialog extends Dialog implements View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {

    private static final String TAG = "picker";

    /**
     * 取消、确定按钮
     */
    private Button mButtonCancle, mButtonConfirm;
    /**
     *小时、分钟选择器
     */
    private NumberPickerView mPickerViewStartH, mPickerViewStartM, mPickerViewEndH, mPickerViewEndM;


    private Context mContext;


    public DoubleTimePickerDialog(Context context) {
        super(context, R.style.picker_dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_double_time_picker);

        mPickerViewStartH = (NumberPickerView) findViewById(R.id.picker_hour_start);
        mPickerViewStartM = (NumberPickerView) findViewById(R.id.picker_minute_start);

        mPickerViewEndH = (NumberPickerView) findViewById(R.id.picker_hour_end);
        mPickerViewEndM = (NumberPickerView) findViewById(R.id.picker_minute_end);


        this.mButtonCancle = (Button) this.findViewById(R.id.button_cancle);
        this.mButtonCancle.setOnClickListener(this);
        this.mButtonConfirm = (Button) this.findViewById(R.id.button_pick);
        this.mButtonConfirm.setOnClickListener(this);

    }

    /**
     * Holds a single listener, and a later set replaces the earlier one; while it is null, confirm
     * reads the pickers and does nothing else.
     */
    private TimePickListener timePickListener;//时间选择后回调

    public void setTimePickListener(TimePickListener timePickListener) {
        this.timePickListener = timePickListener;
    }

    /**
     * 初始化时间数据
     */
    public void initTime(int hmin, int hmax) {

        // Both hour pickers share the range hmin to hmax; start opens at the lower bound and end
        // at the upper, so initTime(8, 20) shows 8 and 20. The minute pickers keep whatever the
        // layout gives them.
        setData(mPickerViewStartH, hmin, hmax, hmin);
        setData(mPickerViewEndH, hmin, hmax, hmax);
    }

    /**
     * Sets the range before the value, so the value is applied against the new bounds rather than
     * the old ones.
     */
    private void setData(NumberPickerView picker, int minValue, int maxValue, int value) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancle:
                dismiss();
                break;
            case R.id.button_pick:
                // Reads each picker's displayed text rather than its int value, so any padding
                // comes from the displayed values; hour 8 and minute 30 give "8:30".
                String hstart = mPickerViewStartH.getContentByCurrValue();
                String mstart = mPickerViewStartM.getContentByCurrValue();
                String hEnd = mPickerViewEndH.getContentByCurrValue();
                String mEnd = mPickerViewEndM.getContentByCurrValue();

                if (timePickListener != null) {
                    timePickListener.timePick(hstart + ":" + mstart, hEnd + ":" + mEnd);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChange(NumberPickerView view, int scrollState) {
        Log.d(TAG, "onScrollStateChange : " + scrollState);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        String[] content = picker.getDisplayedValues();
        if (content != null) {
            // The displayed-values array starts at the picker's minimum, so the index is newVal
            // minus min; with min 1 and newVal 3 this reads content[2].
            Log.d(TAG, "onValueChange content : " + content[newVal - picker.getMinValue()]);
        }
    }

    public interface TimePickListener {
        void timePick(String start, String end);
    }
}
