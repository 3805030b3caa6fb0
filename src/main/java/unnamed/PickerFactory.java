/*
 * Builds the app's date and time pickers and single-column option pickers from the pickerview
 * builders, all with one shared look. That look uses cancel and confirm text from string
 * resources, full-width dividers, centred labels, non-cyclic wheels, a white background, a
 * translucent black outside mask and 1.5 line spacing. The time builders only return a
 * TimePickerView, so the caller must show it. The option helpers turn a domain list into strings
 * in the same order and pass them to showOptionPicker, which builds and shows the picker at once.
 * The index the listener reports therefore points straight back into the caller's list.
 */
package unnamed;

import android.content.Context;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.ResClassPay;
import com.norroza.online.edu.api.bean.response.ResStuNum;
import com.norroza.online.edu.api.bean.response.TeachLesson;
import com.norroza.online.edu.api.bean.response.TeachSpBean;
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds no state; every method is static.
 */
public class PickerFactory {

    //eg: 日期选择器
    public static TimePickerView buildDatePicker(Context context, OnTimeSelectListener listener) {
        // Calendar.getInstance gives the current moment in the default time zone, and setDate
        // makes it the initial selection.
        Calendar selectDate = Calendar.getInstance();    //选中的日期
        Calendar startDate = Calendar.getInstance();   //开始日期
        // Calendar months are zero-based, so 0 is January; set(year, month, day) keeps the current
        // time of day from getInstance.
        startDate.set(1970,0,1);
        Calendar endDate = Calendar.getInstance();  //结束日期
        // Month 11 is December, so the range ends on 31 December of the current year.
        endDate.set(endDate.get(Calendar.YEAR),11,31);
        // The six setType flags switch the year, month, day, hour, minute and second wheels on or
        // off; only the first three are on here. 0x66000000 is ARGB black with alpha 0x66, about
        // 40 percent opacity.
        return new TimePickerBuilder(context, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(context.getResources().getString(R.string.cancel)).setCancelColor(context.getResources().getColor(R.color.red))// 取消按钮文字
                .setSubmitText(context.getResources().getString(R.string.confirm)).setSubmitColor(context.getResources().getColor(R.color.base_text_color))// 确认按钮文字
                .setContentTextSize(20)
                //样式
                .setDividerType(WheelView.DividerType.FILL)
                .setDividerColor(context.getResources().getColor(R.color.colorLine))
                .setTextColorCenter(context.getResources().getColor(R.color.base_text_color))
                .setTextColorOut(context.getResources().getColor(R.color.base_text_color3))
                //分隔线、Item选中。。
                .isCenterLabel(true).isCyclic(false).setBgColor(context.getResources().getColor(R.color.white)).setOutSideColor(0x66000000)
                .isDialog(false)
                .setDate(selectDate)//设置默认选中的时间
                .setRangeDate(startDate,endDate)
                .setLabel("年","月","日","","","")
                .setLineSpacingMultiplier(1.5f)
                .build();
    }

    /**
     * Date picker whose range starts on 1 January of startYear and ends in year endYear. The initial
     * selection is today.
     */
    public static TimePickerView buildYearRangePicker(Context context, int startYear, int endYear, OnTimeSelectListener listener) {
        // The initial selection is now, as in buildDatePicker.
        Calendar selectDate = Calendar.getInstance();    //选中的日期
        Calendar startDate = Calendar.getInstance();   //开始日期
        // The range opens on 1 January of startYear.
        startDate.set(startYear,0,1);
        Calendar endDate = Calendar.getInstance();  //结束日期
        endDate.set(endYear,12,31);
        // Unlike buildDatePicker, this one takes its wheel labels from string resources.
        return new TimePickerBuilder(context, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(context.getResources().getString(R.string.cancel)).setCancelColor(context.getResources().getColor(R.color.red))// 取消按钮文字
                .setSubmitText(context.getResources().getString(R.string.confirm)).setSubmitColor(context.getResources().getColor(R.color.base_text_color))// 确认按钮文字
                .setContentTextSize(20)
                //样式
                .setDividerType(WheelView.DividerType.FILL)
                .setDividerColor(context.getResources().getColor(R.color.colorLine))
                .setTextColorCenter(context.getResources().getColor(R.color.base_text_color))
                .setTextColorOut(context.getResources().getColor(R.color.base_text_color3))
                //分隔线、Item选中。。
                .isCenterLabel(true).isCyclic(false).setBgColor(context.getResources().getColor(R.color.white)).setOutSideColor(0x66000000)
                .isDialog(false)
                .setDate(selectDate)//设置默认选中的时间
                .setRangeDate(startDate,endDate)
                .setLabel(context.getString(R.string.年), context.getString(R.string.月), context.getString(R.string.day),"","","")
                .setLineSpacingMultiplier(1.5f)
                .build();
    }

    //eg: 日期时间（年月日时分）选择器
    public static TimePickerView buildFullDateTimePicker(Context context, Calendar start, Calendar end, OnTimeSelectListener listener) {
        // Only the initial selection is computed here; the caller's start and end bound the range.
        Calendar selectDate = Calendar.getInstance();    //选中的日期
        // Year, month, day, hour and minute wheels are on, and the seconds wheel is off, so five
        // labels are shown.
        return new TimePickerBuilder(context, listener)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText(context.getResources().getString(R.string.cancel)).setCancelColor(context.getResources().getColor(R.color.red))// 取消按钮文字
                .setSubmitText(context.getResources().getString(R.string.confirm)).setSubmitColor(context.getResources().getColor(R.color.base_text_color))// 确认按钮文字
                .setContentTextSize(20)
                //样式
                .setDividerType(WheelView.DividerType.FILL)
                .setDividerColor(context.getResources().getColor(R.color.colorLine))
                .setTextColorCenter(context.getResources().getColor(R.color.base_text_color))
                .setTextColorOut(context.getResources().getColor(R.color.base_text_color3))
                //分隔线、Item选中。。
                .isCenterLabel(true).isCyclic(false).setBgColor(context.getResources().getColor(R.color.white)).setOutSideColor(0x66000000)
                .isDialog(false)
                .setDate(selectDate)//设置默认选中的时间
                .setRangeDate(start,end)
                .setLabel(context.getString(R.string.年), context.getString(R.string.月), context.getString(R.string.day),
                        context.getString(R.string.时), context.getString(R.string.分), "")
                .setLineSpacingMultiplier(1.5f)
                .build();
    }

    //eg: 日期（年月日）选择器
    public static TimePickerView buildDateTimePicker(Context context, Calendar start, Calendar end, OnTimeSelectListener listener) {
        // Built the same way as buildFullDateTimePicker except for the setType flags.
        Calendar selectDate = Calendar.getInstance();    //选中的日期
        // Only the year, month and day wheels are switched on.
        return new TimePickerBuilder(context, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(context.getResources().getString(R.string.cancel)).setCancelColor(context.getResources().getColor(R.color.red))// 取消按钮文字
                .setSubmitText(context.getResources().getString(R.string.confirm)).setSubmitColor(context.getResources().getColor(R.color.base_text_color))// 确认按钮文字
                .setContentTextSize(20)
                //样式
                .setDividerType(WheelView.DividerType.FILL)
                .setDividerColor(context.getResources().getColor(R.color.colorLine))
                .setTextColorCenter(context.getResources().getColor(R.color.base_text_color))
                .setTextColorOut(context.getResources().getColor(R.color.base_text_color3))
                //分隔线、Item选中。。
                .isCenterLabel(true).isCyclic(false).setBgColor(context.getResources().getColor(R.color.white)).setOutSideColor(0x66000000)
                .isDialog(false)
                .setDate(selectDate)//设置默认选中的时间
                .setRangeDate(start,end)
                .setLabel(context.getString(R.string.年), context.getString(R.string.月), context.getString(R.string.day),
                        context.getString(R.string.时), context.getString(R.string.分), "")
                .setLineSpacingMultiplier(1.5f)
                .build();
    }

    //eg: 时间（时分）选择器
    public static TimePickerView buildDatePickerAt(Context context, Date curDate, OnTimeSelectListener listener) {
        Calendar selectDate = Calendar.getInstance();    //选中的日期
        Calendar startDate = Calendar.getInstance();   //开始日期
        // The range starts at curDate itself, including its time of day.
        startDate.setTime(curDate);
        Calendar endDate = Calendar.getInstance();  //结束日期
        // The end starts as a copy of curDate before its month and day are overwritten.
        endDate.setTime(curDate);
        endDate.set(Calendar.MONTH,12);
        endDate.set(Calendar.DAY_OF_MONTH,31);
        // Only the hour and minute wheels are on, labelled "h" and "m".
        return new TimePickerBuilder(context, listener)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setCancelText(context.getResources().getString(R.string.cancel)).setCancelColor(context.getResources().getColor(R.color.red))// 取消按钮文字
                .setSubmitText(context.getResources().getString(R.string.confirm)).setSubmitColor(context.getResources().getColor(R.color.base_text_color))// 确认按钮文字
                .setContentTextSize(20)
                //样式
                .setDividerType(WheelView.DividerType.FILL)
                .setDividerColor(context.getResources().getColor(R.color.colorLine))
                .setTextColorCenter(context.getResources().getColor(R.color.base_text_color))
                .setTextColorOut(context.getResources().getColor(R.color.base_text_color3))
                //分隔线、Item选中。。
                .isCenterLabel(true).isCyclic(false).setBgColor(context.getResources().getColor(R.color.white)).setOutSideColor(0x66000000)
                .isDialog(false)
                .setDate(selectDate)//设置默认选中的时间
                .setRangeDate( startDate, endDate)
                .setLabel("", "", "", "h", "m", "")
                .setLineSpacingMultiplier(1.5f)
                .build();
    }

    //学期选择器
    public static void showSemesterPicker(Context context, ArrayList<ResStuNum> items, OnOptionsSelectListener listener) {
        // Builds one string per item, so option i is items.get(i).
        ArrayList<String> options = new ArrayList<>();
        for(ResStuNum num : items) {
            // Concatenating with "" turns a null semester into the text "null" rather than
            // throwing.
            options.add("" + num.getSemester());
        }
        // The picker is shown at once and no reference is returned.
        showOptionPicker(context, options, listener);
    }

    //学校选择器
    public static void showSchoolPicker(Context context, ArrayList<ResSchoolNum> nums, OnOptionsSelectListener listener) {
        ArrayList<String> options = new ArrayList<>();
        for(ResSchoolNum num : nums) {
            // A null name becomes the text "null" through the "" concatenation.
            options.add("" + num.getName());
        }
        showOptionPicker(context, options, listener);
    }

    //课程选择器
    public static void showLessonPicker(Context context, ArrayList<TeachLesson> list, OnOptionsSelectListener listener) {
        ArrayList<String> options = new ArrayList<>();
        for(TeachLesson lesson : list) {
            // The course name is added as-is, without the "" concatenation used above, so a null
            // name stays null in the list.
            options.add(lesson.getCourseName());
        }
        showOptionPicker(context, options, listener);
    }

    //专业选择器
    public static void showSpPicker(Context context, ArrayList<TeachSpBean> list, OnOptionsSelectListener listener) {
        ArrayList<String> options = new ArrayList<>();
        for(TeachSpBean lesson : list) {
            // Added as-is, like the course names, so a null name stays null.
            options.add(lesson.getName());
        }
        showOptionPicker(context, options, listener);
    }

    //年度选择器
    public static void showYearPicker(Context context, ArrayList<ResClassPay.YearResp> list, OnOptionsSelectListener listener) {
        ArrayList<String> options = new ArrayList<>();
        for(ResClassPay.YearResp lesson : list) {
            // Added as-is, so a null year name stays null.
            options.add(lesson.getYearName());
        }
        showOptionPicker(context, options, listener);
    }

    /**
     * Builds and shows a one-column picker at once; items may be empty, and the listener gets the
     * chosen index into items.
     */
    public static void showOptionPicker(Context context, ArrayList<String> items, OnOptionsSelectListener listener) {
        // setSelectOptions(0) preselects the first item. The centre text is ARGB red 0xFFFF0000 at
        // size 18, and the title is black at size 18.
        OptionsPickerView pickerView = new OptionsPickerBuilder(context,listener)
                .setSelectOptions(0).isCenterLabel(true)
                .setContentTextSize(18).setTextColorCenter(0xFFFF0000)//文字大小、颜色
                .setTitleSize(18).setTitleColor(0xFF000000)
                .build();
        // The data is set after build and before show, so the picker opens already filled.
        pickerView.setPicker(items);
        pickerView.show();
    }
}
