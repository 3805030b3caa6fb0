/*
 * Draws a month as a 6 by 7 grid of day numbers under a row of weekday names, and turns a tap into
 * a selected date. Each onDraw runs layoutDays, which fills dayNumbers from currentDate and sets
 * leadingBlanks, monthEndIndex and the first and last visible dates. drawSelection and the cell
 * loop read those results, so they must run after it. One Calendar instance is shared by all the
 * date work and is repositioned with setTime before each computation. A touch down stores the
 * tapped cell's date in pendingDate, and the matching touch up copies it into the selection and
 * calls the click listener.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历的主控制视图逻辑
 */
public class CalendarView extends View implements View.OnTouchListener {
    private OnItemClickListener itemClickListener;// 点击回调
    private Calendar calendar;// 日历工具类
    private Context context;// 上下文
    private DrawStyle style;// 绘制风格
    /**
     * Cell index is row * 7 + column, counted from zero at the top left. Cells before
     * leadingBlanks hold previous-month days, and cells from monthEndIndex on hold next-month
     * days.
     */
    private int[] dayNumbers = new int[6 * 7];// 6*7的日历表格中，每个单元格内应该显示的日期
    private int firstWeekDay = Calendar.SUNDAY;//周的第一天
    /**
     * Always between 1 and 7: a month starting on Sunday gets a full first row of previous-month
     * days.
     */
    private int leadingBlanks;// 前一个月的日期数量
    /**
     * Equals leadingBlanks plus the month's length, at most 7 + 31 = 38, so at least four
     * next-month cells always show.
     */
    private int monthEndIndex;// 当月最后一天之后的第一个索引
    /**
     * Set from the touched cell while a touch is pending; otherwise drawSelection sets it from the
     * selection it finds.
     */
    private int selectedIndex;// 选中日期的单元格索引

    private Date currentDate; // 日历当前正在显示的日期
    private Date pendingDate;// 日历待定日期
    private Date firstVisibleDate;// 日历第一天显示的日期
    private Date lastVisibleDate;// 日历最后一天显示的日期
    private Date selectedStartDate;// 选中范围的开始日期
    private Date selectedEndDate;// 选中范围的结束日期
    private Date todayDate;// 今天的日期
    /**
     * Marked dates. drawDay compares only the text after the last '-' with the two-digit day
     * number.
     */
    private ArrayList<String> dateList = new ArrayList<>();

    public CalendarView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 控制视图的初始化
     */
    private void init() {
        todayDate = new Date();
        // The selection starts as the single day today, with the same time of day as currentDate.
        // Cell dates are matched by exact milliseconds, so this shared time of day is what lets
        // cells match.
        selectedEndDate = selectedStartDate = currentDate = todayDate;

        calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        style = new DrawStyle();
        // computeLayout uses density to size the grid stroke.
        style.density = getResources().getDisplayMetrics().density;

        setBackgroundColor(style.backgroundColor);

        // 触摸事件
        setOnTouchListener(this);
    }

    /**
     * 视图大小测量控制
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's offered sizes and re-measures them as EXACTLY, whatever the incoming
        // mode, so the view fills all the space it is offered. computeLayout later divides these
        // sizes into cells.
        style.width = MeasureSpec.getSize(widthMeasureSpec);
        style.height = MeasureSpec.getSize(heightMeasureSpec);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(style.width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(style.height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("anCalendar", "[onLayout] changed:" + (changed ? "new size" : "not change") + " left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom);
        // onDraw needs the paints and gridPath built by computeLayout, which first exist after a
        // layout pass that reports a change.
        if (changed) {
            // 大小位置改变，则重新计算布局
            style.computeLayout();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 视图的绘图控制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("anCalendar", "onDraw");
        // 绘制网格
        canvas.drawPath(style.gridPath, style.gridPaint);

        // 绘制星期标题文本
        float y = style.topOffset + style.weekRowHeight * 3.0f / 4;
        // Each name is centred in its column by adding half of the unused width: with cellWidth
        // 100 and a 30-pixel name, x = 100 * i + 35. The baseline sits three quarters of the way
        // down the weekday row.
        for (int i = 0; i < style.weekDayNames.length; i++) {
            float x = style.cellWidth * i + (style.cellWidth - style.weekPaint.measureText(style.weekDayNames[i])) / 2;
            canvas.drawText(style.weekDayNames[i], x, y, style.weekPaint);
        }

        // 计算日历单元格数字
        layoutDays();

        // 绘制日历选中
        drawSelection(canvas);

        // 判断今天是不是显示的月份，是则标记
        calendar.setTime(currentDate);
        // Year and month are joined into a key to test whether today falls in the shown month.
        // After this step the shared calendar is left on today.
        String date = calendar.get(Calendar.YEAR) + "" + calendar.get(Calendar.MONTH);
        calendar.setTime(todayDate);
        String _todayDate = calendar.get(Calendar.YEAR) + "" + calendar.get(Calendar.MONTH);

        // currday stays -1 when today is in another month. Otherwise it is today's cell: with
        // leadingBlanks 3, the 10th is at index 12.
        int currday = -1;
        if (date.equals(_todayDate)) {
            int curr = calendar.get(Calendar.DAY_OF_MONTH);
            currday = leadingBlanks + curr - 1;
        }

        // 绘制单元格文字
        int color;

        // Current-month cells use textColor and spill-over cells use gridColor. drawDay uses that
        // colour to decide which cells may get a marker dot.
        for (int i = 0; i < 6 * 7; i++) {
            color = style.textColor;
            if (isPrevMonthCell(i)) {// 前一个月
                color = style.gridColor;
            } else if (isNextMonthCell(i)) {// 下一个月
                color = style.gridColor;
            }

            if (currday != -1 && i == currday) {
                // 绘制今天的背景,必须在绘制文本之前
                drawSelectedGradient(canvas, i);
                // shapePaint is shared, so the gradient must be cleared here. If it stayed set,
                // later dots on this paint would be drawn with the gradient instead of their own
                // colour.
                style.shapePaint.setShader(null);
                // White text on the gradient also keeps a marker dot off today's cell, because
                // drawDay dots only cells drawn in textColor.
                color = style.selectedTextColor;
            }
            drawDay(canvas, i, dayNumbers[i], color);
        }

        super.onDraw(canvas);
    }

    /**
     * 计算日历单元格数字
     */
    private void layoutDays() {
        calendar.setTime(currentDate);

        // 设置当前日期为这个月的第一天
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 第一天：这个月的第一天是星期几
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        Log.d("anCalendar", "day in week:" + weekday);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. Mapping Sunday to 8 keeps
        // leadingBlanks in 1 to 7, so column 0 lines up with the Sunday heading. Example: a month
        // starting on Wednesday (4) gets 3 leading cells, and its 1st is at index 3.
        if (weekday == Calendar.SUNDAY) weekday += 7;
        leadingBlanks = weekday - Calendar.SUNDAY;// 首行中属于前一个月的格数（周一为一周的第一列）
        dayNumbers[leadingBlanks] = 1;
        // 向前一月：获取前面的日期
        if (leadingBlanks > 0) {
            // Day 0 rolls the lenient calendar back to the previous month's last day, which gives
            // that month's length. The leading cells are filled backwards from it: three blanks
            // after a 31-day month hold 29, 30 and 31.
            calendar.set(Calendar.DAY_OF_MONTH, 0); // 向前一个月末
            int maxDay = calendar.get(Calendar.DAY_OF_MONTH);// 获取上一个月的天数
            for (int i = leadingBlanks - 1; i >= 0; i--) {
                dayNumbers[i] = maxDay;
                maxDay--;
            }

            // 重置为显示的头部日期，即上一个月的日期
            calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[0]);
        }
        // The calendar now sits in the previous month, on the day shown in cell 0, which is the
        // grid's first date.
        firstVisibleDate = calendar.getTime();

        // 填充当前月的日期
        calendar.setTime(currentDate);
        // Adding a month and then setting day 0 lands on this month's last day. From the 31st of a
        // 31-day month, the add clamps to the end of the next month, and day 0 comes back to the
        // 31st, so numDays is 31.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 0); // 设置当前日历的日期为当前月的最后一天（天数index恰好与数量相同）
        int numDays = calendar.get(Calendar.DAY_OF_MONTH);

        // 1号从leadingBlanks开始，所以最后一天是numDays+leadingBlanks - 1
        for (int i = 1; i < numDays; i++) {
            // Cell leadingBlanks already holds 1, so this loop writes days 2 through numDays.
            dayNumbers[leadingBlanks + i] = i + 1;
        }

        // 填充下一月的日期
        monthEndIndex = leadingBlanks + numDays;
        // Remaining cells count on from 1 in the next month. With leadingBlanks 1 and 28 days,
        // monthEndIndex is 29, and cells 29 to 41 hold 1 to 13.
        for (int i = monthEndIndex; i < 7 * 6; i++) {

            dayNumbers[i] = i - monthEndIndex + 1;
        }
        // 表格中有下个月的日期时，移到下个月的第一天
        if (monthEndIndex < 6 * 7)// 42
            calendar.add(Calendar.DATE, 1);

        // 尾部日期为表格最后一格的日期
        calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[6 * 7 - 1]);

        // The calendar was on this month's last day. It then moved to the next month's 1st and to
        // the day in cell 41, so in the 28-day example lastVisibleDate is the 13th of the next
        // month.
        lastVisibleDate = calendar.getTime();
    }

    /**
     * 绘制日期文字，在正中间
     *
     * @param canvas 画布
     * @param index  日期位置索引
     * @param day    日期号码
     * @param color  文字颜色
     */
    private void drawDay(Canvas canvas, int index, int day, int color) {
        // columnOf and rowOf count from 1, hence the minus one in both coordinates. The baseline
        // is the cell's vertical middle, and x centres the measured text: in the second column of
        // width 100, a 20-wide number starts at 140.
        int col = columnOf(index);
        int row = rowOf(index);

        // y坐标，字体底部
        float y = style.topOffset + style.weekRowHeight + (row - 1) * style.cellHeight + style.cellHeight * 1.0f / 2;

        // x坐标
        float x = (col - 1) * style.cellWidth + (style.cellWidth - style.datePaint.measureText(day + "")) / 2;// 此处让文字在正中间

        // 匹配标注日期 day的值小于10时 为了格式标准化 需要用string.format
        for (String oneDayMark : dateList) {
            // Each marked entry matches on its last '-' part only, so an entry ending in "-07"
            // dots day 7 of whatever month is shown. %02d pads the day, so entries must carry
            // two-digit days. Only cells drawn in textColor can be dotted, which excludes
            // spill-over days and today.
            String[] getToDay = oneDayMark.split("-");
            String todayStr = getToDay[getToDay.length - 1];
            String _day = String.format("%02d", day);
            if (todayStr.equals(_day) && color == style.textColor) { // 只给当月的普通日期画小圆点
                drawTodayDot(canvas, index);
                break;
            }
        }

        // 绘制数字
        style.datePaint.setColor(color);
        canvas.drawText(day + "", x, y, style.datePaint);
    }

    // 绘制标注日期下方的小圆点
    private void drawTodayDot(Canvas canvas, int index) {
        int col = columnOf(index);
        int row = rowOf(index);
        float l = (col - 1) * style.cellWidth + style.strokeWidth;
        float t = style.topOffset + style.weekRowHeight + (row - 1) * style.cellHeight + style.strokeWidth;
        float x = l + style.cellWidth / 2;
        // The dot sits a third of a cell height below the cell middle, with a radius of 5% of the
        // cell height: with cellHeight 100 it is 33 below centre with radius 5. strokeWidth moves
        // the cell origin past the grid line. shapePaint is left set to markerColor.
        float y = t + style.cellHeight / 2 + style.cellHeight * 0.33f;
        float radius = style.cellHeight * 0.05f;
        style.shapePaint.setColor(style.markerColor);
        canvas.drawCircle(x, y, radius, style.shapePaint);
    }

    // 今天的渐变圆形背景
    private void drawSelectedGradient(Canvas canvas, int index) {
        int col = columnOf(index);
        int row = rowOf(index);

        float l = (col - 1) * style.cellWidth + style.strokeWidth;
        float t = style.topOffset + style.weekRowHeight + (row - 1) * style.cellHeight + style.strokeWidth;


        float x = l + style.cellWidth / 2;
        // The circle's centre is raised by 15% of the cell height above the cell middle, and its
        // radius is 30% of the cell height.
        float y = t + style.cellHeight / 2 - style.cellHeight * 0.15f;
        float radius = style.cellHeight * 0.3f;

        float left = x - radius;
        float top = y - radius;
        float right = x + radius;
        float bottom = y + radius;

        // The gradient runs diagonally across the circle's bounding square and is clamped outside
        // it. todayGradientColors must hold at least two colours. The shader stays on shapePaint
        // until onDraw clears it.
        LinearGradient todayGradientShader =
                new LinearGradient(
                        left,
                        top,
                        right,
                        bottom,
                        style.todayGradientColors[0],
                        style.todayGradientColors[1], Shader.TileMode.CLAMP
                );

        style.shapePaint.setShader(todayGradientShader);
        canvas.drawCircle(x, y, radius, style.shapePaint);
    }

    // 选中日期的圆形标记
    private void drawMarker(Canvas canvas, int index, int color) {
        int col = columnOf(index);
        int row = rowOf(index);
        // Uses the same raised centre as the today gradient, with a radius of 26% of the cell
        // height instead of 30%. The colour set here stays on shapePaint until a dot overwrites
        // it.
        style.shapePaint.setColor(color);
        float l = style.strokeWidth + (col - 1) * style.cellWidth;
        float t = style.topOffset + style.weekRowHeight + (row - 1) * style.cellHeight + style.strokeWidth;
        float x = l + (style.cellWidth) / 2;
        float y = t + (style.cellHeight) / 2 - style.cellHeight * 0.15f;//圆心相对单元格中线上移
        canvas.drawCircle(x, y, style.cellHeight * 0.26f, style.shapePaint);
    }

    /**
     * 绘制日历选中
     *
     * @param canvas 画布
     */
    private void drawSelection(Canvas canvas) {

        // During a touch, handleDown has already set selectedIndex, so the pressed cell gets the
        // border-coloured marker before the selection search runs.
        if (pendingDate != null) {
            drawMarker(canvas, selectedIndex, style.selectedBorderColor);
        }

        // Skips the search when the selection lies wholly outside the 42 visible days. The visible
        // bounds come from the layoutDays call earlier in the same draw.
        if (selectedEndDate.before(firstVisibleDate) || selectedStartDate.after(lastVisibleDate)) {
            return;
        }

        int[] idxs = new int[]{-1, -1};// 存放日期索引先开始后结束
        // Each block of cells is searched with the calendar in its own month: the previous month
        // for cells before leadingBlanks, then this month, then the next. A later block is
        // searched only while no end index has been found. With start equal to end, the start
        // check always wins, so all three blocks run.
        calendar.setTime(currentDate);
        calendar.add(Calendar.MONTH, -1);
        findSelectionInRange(0, leadingBlanks, calendar, idxs);

        if (idxs[1] == -1) {// 在当月
            calendar.setTime(currentDate);
            findSelectionInRange(leadingBlanks, monthEndIndex, calendar, idxs);
        }

        if (idxs[1] == -1) {// 在下月
            calendar.setTime(currentDate);
            calendar.add(Calendar.MONTH, 1);
            findSelectionInRange(monthEndIndex, dayNumbers.length, calendar, idxs);
        }

        // Without a pending touch, selectedIndex follows the found start cell, so the fill marker
        // moves with the layout when the shown month changes.
        if (pendingDate == null) {
            selectedIndex = idxs[0];
        }
        // Bounds that were not found widen to the whole grid. The fill marker is drawn only if
        // selectedIndex falls between the bounds.
        if (idxs[0] == -1) {
            idxs[0] = 0;
        }
        if (idxs[1] == -1) {
            idxs[1] = dayNumbers.length - 1;
        }

        for (int i = idxs[0]; i <= idxs[1]; i++) {
            if (i == selectedIndex) {
                drawMarker(canvas, i, style.selectedFillColor);
                break;
            }
        }
    }

    /**
     * Sets c to each cell's day in turn and compares by exact milliseconds, so a match needs the
     * same time of day as the selection dates. Writes outIdxs[0] on a start match or outIdxs[1] on
     * an end match, and stops at the first hit.
     */
    private void findSelectionInRange(int fromIdx, int toIdx, Calendar c, int[] outIdxs) {
        Date d;
        for (int i = fromIdx; i < toIdx; i++) {
            c.set(Calendar.DAY_OF_MONTH, dayNumbers[i]);
            d = c.getTime();
            if (d.compareTo(selectedStartDate) == 0) {
                outIdxs[0] = i;
                break;
            }
            if (d.compareTo(selectedEndDate) == 0) {
                outIdxs[1] = i;
                break;
            }
        }
    }

    /**
     * Places every cell's day number in its own month, taking date's month as the shown one. Returns the
     * first cell matching the selection, or 0 when none matches.
     */
    private int indexOfDate(Date date) {
        for (int i = 0; i < dayNumbers.length; i++) {
            // The calendar is reset to date on every pass, so the month shift for spill-over cells
            // never accumulates. The grid must already be laid out for date's month.
            calendar.setTime(date);
            if (isPrevMonthCell(i)) {
                calendar.add(Calendar.MONTH, -1);
            } else if (isNextMonthCell(i)) {
                calendar.add(Calendar.MONTH, 1);
            }
            calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[i]);
            Date d = calendar.getTime();
            if (d.compareTo(selectedStartDate) == 0) {
                return i;
            }
            if (d.compareTo(selectedEndDate) == 0) {
                return i;
            }
        }
        return 0;
    }

    public Date getSelectedStartDate() {
        return selectedStartDate;
    }

    public Date getSelectedEndDate() {
        return selectedEndDate;
    }

    private boolean isPrevMonthCell(int i) {
        return i < leadingBlanks;
    }

    private boolean isNextMonthCell(int i) {
        return i >= monthEndIndex;
    }

    /**
     * Both helpers count from 1: index 16 is column 3, row 3.
     */
    private int columnOf(int cellIndex) {
        return cellIndex % 7 + 1;
    }

    private int rowOf(int cellIndex) {
        return cellIndex / 7 + 1;
    }

    /**
     * Jumps the shown month to the current date without touching the selection, and requests a
     * redraw. The returned Calendar is the view's shared instance, which later drawing and
     * navigation move, so callers should read it at once.
     */
    public Calendar getYearAndmonth() {
        calendar.setTime(new Date());
        currentDate = calendar.getTime();
        this.invalidate();
        return calendar;
    }

    /**
     * Month arithmetic clamps the day of month. Stepping back from the 31st into a 30-day month
     * lands on the 30th, and that day then carries into later steps.
     */
    public Calendar previousMonth() {
        calendar.setTime(currentDate);
        calendar.add(Calendar.MONTH, -1);// 当前显示月份-1个月
        currentDate = calendar.getTime();
        this.invalidate();
        return calendar;
    }

    public Calendar nextMonth() {
        calendar.setTime(currentDate);
        calendar.add(Calendar.MONTH, 1);
        currentDate = calendar.getTime();
        this.invalidate();
        return calendar;
    }

    /**
     * layoutDays must run before indexOfDate, which reads the new grid. The selection must be set
     * first, because indexOfDate compares cells against it.
     */
    public void setDate(Date date) {
        calendar.setTime(date);
        currentDate = calendar.getTime();
        layoutDays();

        selectedStartDate = selectedEndDate = date;
        selectedIndex = indexOfDate(date);

        this.invalidate();
    }

    /**
     * Changes the shown month and lays out the grid, but leaves the selection alone and requests
     * no redraw.
     */
    public void setCurrentDate(Date date) {
        calendar.setTime(date);
        currentDate = calendar.getTime();
        layoutDays();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * 设置背景色
     *
     * @param color 格式:Color.parseColor();
     */
    public void setBgColor(int color) {
        style.backgroundColor = color;
        setBackgroundColor(color);
    }

    /**
     * 设置今天背景
     *
     * @param colors 格式:int[] colors = new int[]{Color.parseColor("#F5BFFF"), Color.parseColor("#D56A8B")};
     */
    public void setTodayBgColor(int[] colors) {
        // Only the first two colours feed the gradient. Nothing here invalidates, so the change
        // shows on the next draw.
        style.todayGradientColors = colors;
    }

    /**
     * 设置单元格选中颜色，边框和背景一个颜色
     *
     * @param color 颜色
     */
    public void setCellSelectedColor(int color) {
        // After this call the pending-touch border and the committed fill share one colour. The
        // change shows on the next draw.
        style.selectedBorderColor = color;
        style.selectedFillColor = color;
    }


    /**
     * 绘制标注日历的列表
     *
     * @param dateList 日期列表
     */
    public void setDateList(ArrayList<String> dateList) {
        // The list is read on every draw. See drawDay for the entry format that gets matched.
        this.dateList = dateList;
        this.invalidate();
    }


    // 手指按下的日期
    private void handleDown(float x, float y) {
        int downIndex;
        if (y > style.topOffset + style.weekRowHeight) {
            // Touches on the header band above topOffset + weekRowHeight are ignored. The index
            // reduces to column + row * 7, both counted from zero. With cellWidth 100, a header of
            // 80 and cellHeight 100, a touch at (250, 330) gives column 2, row 2, index 16.
            downIndex = (int) ((Math.floor(x / style.cellWidth) + 1) + ((Math.floor((y - (style.topOffset + style.weekRowHeight)) / style.cellHeight) + 1) - 1) * 7 - 1);
            selectedIndex = downIndex;// 下标需减一
            Log.d("anCalendar", "downIndex:" + downIndex);

            // The tapped cell's date is built in its own month, as in indexOfDate. It becomes the
            // selection only on ACTION_UP.
            calendar.setTime(currentDate); // 重置calendar日期
            if (isPrevMonthCell(downIndex)) {
                calendar.add(Calendar.MONTH, -1);
            } else if (isNextMonthCell(downIndex)) {
                calendar.add(Calendar.MONTH, 1);
            }
            calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[downIndex]);
            pendingDate = calendar.getTime();
        }
        this.invalidate();
    }

    /**
     * 触摸事件监听
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(x, y);
                break;

            case MotionEvent.ACTION_UP:
                // Only a touch that began below the header leaves pendingDate set. Release commits
                // it as a one-day selection and reports it. Clearing pendingDate makes
                // drawSelection go back to the committed selection.
                if (pendingDate != null) {
                    selectedStartDate = selectedEndDate = pendingDate;
                    if (itemClickListener != null) {
                        itemClickListener.OnItemClick(selectedStartDate);
                    }

                    pendingDate = null;
                    this.invalidate();
                }
                break;

            default:
                break;
        }
        // Consuming every event is what lets this listener receive the ACTION_UP that follows its
        // ACTION_DOWN.
        return true;
    }


    /**
     * Receives the committed date, which carries the time of day of currentDate.
     */
    public interface OnItemClickListener {

        public void OnItemClick(Date selectedStartDate);
    }

    public void setOnItemClickListener(OnItemClickListener l) {

        itemClickListener = l;
    }


    /**
     * 日历样式
     */
    class DrawStyle {
        public int width;// 宽度
        public int height;// 高度

        public int backgroundColor = Color.parseColor("#FFFFFF");
        private int textColor = Color.parseColor("#333333");

        private int dimColor = Color.parseColor("#666666");
        private int gridColor = Color.parseColor("#ECECEC");

        /**
         * Each computeLayout call rebuilds these paints. shapePaint is shared by the today
         * gradient, the selection markers and the marked-date dots.
         */
        public Paint shapePaint, datePaint, weekPaint, dayPaint, gridPaint, todayPaint;
        public float cellHeight;
        public float topOffset; // 顶部留出高度，留作写月份的
        public float cellWidth;
        public Path gridPath;
        public float strokeWidth;
        public float density;
        public float weekRowHeight; // 星期标题高度

        public int selectedTextColor = Color.WHITE;

        public int[] todayGradientColors = new int[]{Color.parseColor("#F5BFFF"), Color.parseColor("#D56A8B")};

        public int markerColor = Color.parseColor("#E08AD9");

        public int selectedBorderColor = Color.parseColor("#E1E1E1");
        public int selectedFillColor = Color.parseColor("#E1E1E1");

        public String[] weekDayNames = {"日", "一", "二", "三", "四", "五", "六"};
        public String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May",
                "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

        private DrawStyle() {
        }

        public void computeLayout() {
            /*
             维持灵活性 不去统一cellHeight和topOffset距离
             把两项的高度占比集合在一起计算 视觉上 CELL越大 topOffset也越大
             */
            topOffset = 0; // 顶部月份距离
            // The weekday row takes 0.91 of a seventh of the height, and six equal rows share the
            // rest. With height 700 that gives weekRowHeight 91 and cellHeight 101.5, and with
            // width 700 each column is 100 wide.
            float rowUnit = height / 7.0f; // 按七等分估算的行高
            weekRowHeight = (float) ((rowUnit + rowUnit * 0.3f) * 0.7);
            cellHeight = (height - topOffset - weekRowHeight) / 6.0f;
            cellWidth = width / 7.0f;

            gridPaint = new Paint();
            gridPaint.setColor(gridColor);
            gridPaint.setStyle(Paint.Style.STROKE);
            // Half the display density, with a floor of one pixel: density 3 gives 1.5, and
            // density 1.5 gives 0.75, which is raised to 1.
            strokeWidth = (float) (density * 0.5);// 屏像密度（0.75/1/1.5等）
            strokeWidth = strokeWidth < 1.0f ? 1.0f : strokeWidth;
            gridPaint.setStrokeWidth(strokeWidth);

            // 日期区域画笔
            dayPaint = new Paint();
            dayPaint.setColor(textColor);
            dayPaint.setAntiAlias(true);
            float textSize = cellHeight * 0.3f;
            Log.d("anCalendar", "text size:" + textSize);
            dayPaint.setTextSize(textSize);

            // 星期区域画笔
            weekPaint = new Paint();
            weekPaint.setColor(textColor);
            weekPaint.setAntiAlias(true);
            weekPaint.setTextSize(weekRowHeight * 0.3f); // 星期区域

            // 日期数字区域
            datePaint = new Paint();
            datePaint.setColor(textColor);
            datePaint.setAntiAlias(true);
            // Day numbers are 30% of the cell height, and weekday names are 30% of their row
            // height.
            datePaint.setTextSize(cellHeight * 0.3f);

            // 绘制网格区域
            gridPath = new Path();
            // Draws horizontal lines only: one along the top edge from the origin, one under the
            // weekday row, and five between the six day rows.
            gridPath.rLineTo(width, 0);
            gridPath.moveTo(0, topOffset + weekRowHeight);
            gridPath.rLineTo(width, 0);
            for (int i = 1; i < 6; i++) {
                gridPath.moveTo(0, topOffset + weekRowHeight + i * cellHeight);
                gridPath.rLineTo(width, 0);
            }

            todayPaint = new Paint();
            todayPaint.setAntiAlias(true);
            todayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            todayPaint.setColor(dimColor);

            shapePaint = new Paint();
            shapePaint.setAntiAlias(true);
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(selectedFillColor);
        }
    }

}
