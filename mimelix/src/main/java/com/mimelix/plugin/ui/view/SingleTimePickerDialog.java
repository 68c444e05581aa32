/*
 * Dialog with one hour picker and one minute picker. Confirm passes the displayed hour and minute
 * to the TimePickListener as two separate strings. initTime sets up the pickers and needs onCreate
 * to have run first, since that is where they are looked up.
 */
package com.mimelix.plugin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.mimelix.plugin.R;

public class SingleTimePickerDialog extends Dialog implements View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {

    private static final String TAG = "picker";

    /**
     * 取消、确定按钮
     */
    private Button mButtonCancle, mButtonConfirm;
    /**
     *小时、分钟选择器
     */
    private NumberPickerView mPickerViewH, mPickerViewM;


    private Context mContext;


    public SingleTimePickerDialog(Context context) {
        super(context, R.style.picker_dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_picker);

        mPickerViewH = (NumberPickerView) findViewById(R.id.picker_hour);
        mPickerViewM = (NumberPickerView) findViewById(R.id.picker_minute);

        this.mButtonCancle = (Button) this.findViewById(R.id.button_cancle);
        this.mButtonCancle.setOnClickListener(this);
        this.mButtonConfirm = (Button) this.findViewById(R.id.button_pick);
        this.mButtonConfirm.setOnClickListener(this);

    }

    /**
     * Holds a single listener; while it is null, confirm does nothing but read the pickers.
     */
    private TimePickListener timePickListener;//时间选择后回调

    public void setTimePickListener(TimePickListener timePickListener) {
        this.timePickListener = timePickListener;
    }

    /**
     * 初始化时间数据
     */
    public void initTime(int type) {
        // Type 1 starts at 0:00, with hours 0 to 23 and minutes 0 to 59; any type other than 1 or
        // 2 leaves both pickers untouched.
        if (type == 1) {
            setData(mPickerViewH, 0, 23, 0);
            setData(mPickerViewM, 0, 59, 0);
        } else if (type == 2) {
            // Type 2 keeps the same ranges but starts the hour at 23, so it opens at 23:00.
            setData(mPickerViewH, 0, 23, 23);
            setData(mPickerViewM, 0, 59, 0);
        }
    }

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
                // Passes the pickers' displayed content, not their int values, and the two parts
                // are not joined.
                String h = mPickerViewH.getContentByCurrValue();
                String m = mPickerViewM.getContentByCurrValue();
                if (timePickListener != null) {
                    timePickListener.timePick(h, m);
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
            // The array is indexed from the picker's minimum; with min 0 and newVal 5 this reads
            // content[5].
            Log.d(TAG, "onValueChange content : " + content[newVal - picker.getMinValue()]);
        }
    }

    public interface TimePickListener {
        void timePick(String hour, String minute);
    }
}
