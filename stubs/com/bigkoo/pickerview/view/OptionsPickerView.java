// Stand-in for Android-PickerView's OptionsPickerView (library not served): one or two linked wheels of options;
// confirm hands the chosen positions to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private List<T> options1;
    private List<List<T>> options2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        options1 = options1Items;
        options2 = options2Items;
        wheelsLayout.removeAllViews();
        wheel2 = null;
        wheel1 = addWheel(texts(options1Items), mPickerOptions.option1, null);
        if (options2Items != null) {
            wheel2 = addWheel(texts(second(wheel1.getValue())), 0, null);
            wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> setItems(wheel2, texts(second(newVal)), 0));
        }
    }

    private List<T> second(int first) {
        return options2 != null && first < options2.size() ? options2.get(first) : null;
    }

    private static String[] texts(List<?> items) {
        if (items == null) return new String[0];
        String[] out = new String[items.size()];
        for (int i = 0; i < out.length; i++) out[i] = String.valueOf(items.get(i));
        return out;
    }

    public void setSelectOptions(int option1) {
        mPickerOptions.option1 = option1;
        if (wheel1 != null && option1 >= 0 && option1 <= wheel1.getMaxValue()) {
            wheel1.setValue(option1);
            if (wheel2 != null) setItems(wheel2, texts(second(option1)), 0);
        }
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.optionsSelectListener == null || wheel1 == null || options1 == null || options1.isEmpty()) return;
        int o2 = wheel2 != null ? wheel2.getValue() : 0;
        mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(), o2, 0, v);
    }
}
