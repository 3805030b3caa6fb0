/*
 * Renders one single-choice or true/false question. bindQuestion parses the option JSON, builds
 * one checkbox row per option and fills the result panel from the bound SingleQues. Exclusivity is
 * enforced by hand: checkedPosition holds the index of the checked row, and the change listener
 * unchecks that row by id before storing the new key as the whole answer. The answer is written
 * back into the bound question and reported through OptionClickListener. That listener also
 * receives text from title, content and option presses, and navigation taps, as negative
 * positions.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.SingleQues;
import com.norroza.online.edu.base.BaseOption;
import com.norroza.online.edu.utils.GsonUtil;

import unnamed.DensityUtil;
import unnamed.LogUtil;
import unnamed.TextStyleUtils;

public class mRadioGroup extends LinearLayout {
    /**
     * Events are dropped while this is null. setOnOptionClick sets it.
     */
    private OptionClickListener listener;
    private SingleQues question;
    private TextView tvTitle, tvType, tvContent, tvScore, tvAnalysis, tvAnswer, tvAccuracy, tvExplain;
    private LinearLayout optionContainer;
    private RelativeLayout rlAnalysis;
    private Button nextBut, lastBut;

    public mRadioGroup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public mRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public mRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Already set when the constructors call initView, because field initializers run right after
     * super.
     */
    private int layoutId = R.layout.question_checkbox_layout;

    private void initView() {
        View view = LayoutInflater.from(context).inflate(layoutId, this, true);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvType = view.findViewById(R.id.tvType);
        optionContainer = view.findViewById(R.id.optionContainer);
        tvContent = view.findViewById(R.id.tvContent);
        tvScore = view.findViewById(R.id.tvScore);
        rlAnalysis = view.findViewById(R.id.rlAnalysis);
        tvAnswer = view.findViewById(R.id.tvAnswer);
        tvAnalysis = view.findViewById(R.id.tvAccuracy);
        tvAccuracy = view.findViewById(R.id.tvAccuracy2);
        tvExplain = view.findViewById(R.id.tvExplain);
        tvScore.setVisibility(GONE);
        nextBut = view.findViewById(R.id.next);
        lastBut = view.findViewById(R.id.last);
        // nextVisibility is declared further down, but as a field initializer it is already GONE
        // here, so the next button starts hidden on every inflate.
        nextBut.setVisibility(nextVisibility);
        nextBut.setOnClickListener(this::handleNext);
        lastBut.setOnClickListener(this::handleLast);
    }

    /**
     * Only initView reads it, while the visibility setters change the button directly. So each
     * reinflate through setLayoutId hides the next button again.
     */
    private int nextVisibility = View.GONE;

    /**
     * Drops all children, including option rows, and inflates again. bindQuestion must be called
     * again to show a question.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        removeAllViews();
        initView();
    }


    /**
     * Navigation taps send the question content rather than the answer: -3 for next and -4 for
     * last.
     */
    private void handleNext(View v) {
        if (listener != null) listener.onOptionClick(-3, question.getContent());
    }

    private void handleLast(View v) {
        if (listener != null) listener.onOptionClick(-4, question.getContent());
    }

    public void bindQuestion(SingleQues question) {
        this.question = question;
        setTxt(question.getTitle());
        showContent();
        tvScore.setText(context.getString(R.string.分值, TextStyleUtils.formatFloatTwoDecimals(question.getScore())));
        if (TextUtils.isEmpty(question.getDes())) {
            // With no description, type 1 gets the single-choice label and any other type gets the
            // true/false label.
            tvType.setText(question.getType() == 1 ? context.getString(R.string.单选题) : context.getString(R.string.判断题));
        } else {
            tvType.setText(question.getDes());
        }
        String answer = question.getAnswer();
        question.setBaseOptions(GsonUtil.parseList(question.getOptions(), BaseOption.class));
        optionContainer.removeAllViews();
        // Reset before the rows are built. createOptionView sets it again for the row matching the
        // stored answer, so an index from a previous bind is not carried over.
        checkedPosition = -1;
        for (int i = 0; i < question.getBaseOptions().size(); i++) {
            BaseOption option = question.getBaseOptions().get(i);
            option.setId(i);
            // A row is checked only when the answer equals its key exactly: "A" checks A, while
            // "A,B" checks nothing.
            boolean isChecked = !TextUtils.isEmpty(answer) && answer.equals(option.getKey());
            optionContainer.addView(createOptionView(question.getBaseOptions().get(i), i, isChecked), i);
        }
        showResult();
    }

    private boolean enabled = true;

    private void setTxt(String htmlContent) {
        if (htmlContent.startsWith("<") && htmlContent.endsWith(">")) {
            TextStyleUtils.setHtmlIntoTextView(question.getOrder() + "、" + htmlContent, tvTitle);
        } else {
            tvTitle.setText(question.getOrder() + "、" + htmlContent);
        }
        tvTitle.setVisibility(VISIBLE);
        // A tap or long-press on the title, and a long-press on the content, each send title plus
        // content with position -2.
        tvTitle.setOnClickListener(v -> onTitleClick(htmlContent, v));
        tvTitle.setOnLongClickListener(v -> onTitleLongClick(htmlContent, v));
        tvContent.setOnLongClickListener(v -> onContentLongClick(htmlContent, v));
    }

    private void onTitleClick(String htmlContent, View v) {
        if (listener != null) listener.onOptionClick(-2, htmlContent + question.getContent());
    }

    private boolean onTitleLongClick(String htmlContent, View v) {
        if (listener != null) listener.onOptionClick(-2, htmlContent + question.getContent());
        return true;
    }

    private boolean onContentLongClick(String htmlContent, View v) {
        if (listener != null) listener.onOptionClick(-2, htmlContent + question.getContent());
        return true;
    }

    private void showContent() {
        String content = question.getContent();
        // Only ever makes the content visible. Empty content leaves its earlier visibility
        // unchanged.
        if (content.length() > 0) {
            tvContent.setVisibility(VISIBLE);
            TextStyleUtils.setHtmlIntoTextView(content, tvContent);
        }
    }


    private void showResult() {
        // The user's answer is highlighted in red and the answer from getSanswer in green, at 1.1
        // times size.
        tvAnswer.setText(TextStyleUtils.highlightText(context.getString(R.string.您的答案值, question.getAnswer()), question.getAnswer(), "#FF0000", 1.1f));
        tvAnalysis.setText(TextStyleUtils.highlightText(context.getString(R.string.正确答案值, question.getSanswer()), question.getSanswer(), "#09AD85", 1.1f));
        tvAccuracy.setText(context.getString(R.string.正确率值, question.getCorrectRate() + "%"));
        // Explanation text wrapped in "<" and ">" is escaped, placed into the explanation resource
        // string and rendered as HTML. Otherwise the escaped text is shown by itself, without that
        // string.
        if (question.getExplainText().startsWith("<") && question.getExplainText().endsWith(">")) {
            TextStyleUtils.setHtmlIntoTextView(context.getString(R.string.解析值, TextStyleUtils.escapeQuotes(question.getExplainText())), tvExplain);
        } else {
            tvExplain.setText(TextStyleUtils.escapeQuotes(question.getExplainText()));
        }
    }


    private View createOptionView(BaseOption option, int i, boolean isChecked) {
        LayoutInflater from = LayoutInflater.from(context);
        View viewOption = from.inflate(R.layout.item_radio_option, null, true);
        CheckBox rdItem = viewOption.findViewById(R.id.rdItem);
        TextView textView = viewOption.findViewById(R.id.tvItem);
        rdItem.setEnabled(enabled);
        // The whole row, not only the text, handles long-press and, when enabled, taps.
        viewOption.setOnLongClickListener(v -> onOptionLongClick(option, v));
        if (enabled) viewOption.setOnClickListener(v -> toggleCheckBox(rdItem, v));
        viewOption.setTag(i);
        // The checkbox id is the option index, which lets the listener look up the option and lets
        // findViewById locate the checked row.
        rdItem.setId(i);
        rdItem.setTag(option.getId());
        // Records the initially checked row, so that the first tap on another option can uncheck
        // it.
        if (isChecked) {
            checkedPosition = option.getId();
        }
        // Set before the listener is attached at the end, so restoring the answer does not run
        // onCheckedListener.
        rdItem.setChecked(isChecked);
        rdItem.setText(option.getKey());
        textView.setTextSize(12);
        // A value containing "<" or ending with ">" is parsed as HTML only if it also contains
        // "</". So "x<y" is shown as plain text.
        if (option.getVal().contains("<") || option.getVal().endsWith(">")) {
            if (option.getVal().contains("</")) {
                TextStyleUtils.setHtmlIntoTextView(option.getVal(), textView);
            } else {
                textView.setText(option.getVal());
            }

        } else {
            textView.setText(option.getVal());

        }
        textView.setTextColor(context.getResources().getColor(R.color.base_text_color2));
        // The text is made visible only for type 1. Other types keep the layout's own visibility
        // for it.
        if (question.getType() == 1) {
            textView.setVisibility(VISIBLE);
        }
        rdItem.setBackgroundResource(R.drawable.selector_radio);
        viewOption.setPadding(0, DensityUtil.dp2px(context, 10), 0, DensityUtil.dp2px(context, 10));
        rdItem.setOnCheckedChangeListener(onCheckedListener);
        return viewOption;
    }

    private boolean onOptionLongClick(BaseOption option, View v) {
        if (listener != null) listener.onOptionClick(-2, option.getVal());
        return true;
    }

    /**
     * Tapping an already checked row unchecks it, which clears the answer through the listener.
     */
    private static void toggleCheckBox(CheckBox checkBox, View v) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Index of the checked row, or -1 when none is checked. It doubles as that checkbox's id for
     * findViewById.
     */
    private int checkedPosition = -1;

    /**
     * With A (index 0) checked, tapping C (index 2) calls this with (2, true). Unchecking row 0
     * re-enters with (0, false), which clears the answer, resets checkedPosition and notifies (0,
     * ""). The outer call then stores 2 and answer "C" and notifies (2, "C").
     */
    CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtil.error("mCheckGroup", "选中的item==" + buttonView.getId());
            try {
                if (question != null) {
                    int i = buttonView.getId();
                    if (isChecked) {
                        // Only one option may stay checked: clear the previous one
                        if (checkedPosition != -1) {
                            CompoundButton but = optionContainer.findViewById(checkedPosition);
                            but.setChecked(false);
                        }
                        checkedPosition = i;
                        question.setAnswer(question.getBaseOptions().get(i).getKey());
                    } else {
                        // Only unchecking the recorded row clears the answer, but checkedPosition
                        // becomes -1 in either case.
                        if (checkedPosition == i) {
                            question.setAnswer("");
                        }
                        checkedPosition = -1;
                    }
                    if (listener != null)
                        listener.onOptionClick(i, question.getAnswer());
                }
            } catch (Exception e) {
                // Exceptions are printed, and the listener is not called for that change.
                e.printStackTrace();
            }
        }
    };

    public String getAnswer() {
        return question.getAnswer();
    }

    public void setEnable(boolean enable) {
        // Only a real change rebuilds the rows through bindQuestion. Before any question is bound,
        // it only records the flag.
        if (enable != enabled) {
            this.enabled = enable;
            if (question != null) bindQuestion(question);
        }
    }


    private Context context;

    public void setParseShow(int parseShow) {
        rlAnalysis.setVisibility(parseShow);
    }

    /**
     * Returns the next button itself to callers.
     */
    public Button getNext() {
        return nextBut;
    }

    public void setNextVisible(int nextVisibility) {
        // Applies the same visibility to both the last and next buttons.
        lastBut.setVisibility(nextVisibility);
        nextBut.setVisibility(nextVisibility);
    }

    public void setTvScoreVisible(int visible) {
        tvScore.setVisibility(visible);
    }

    public void setOnlyLast(int visible) {
        // Hides next and applies the visibility to last.
        nextBut.setVisibility(GONE);
        lastBut.setVisibility(visible);
    }

    public void setOnlyNext(int visible) {
        // Hides last and applies the visibility to next.
        lastBut.setVisibility(GONE);
        nextBut.setVisibility(visible);
    }

    public void setOnOptionClick(OptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the option index with the chosen key (or "" after unchecking), -2 with pressed
     * text, and -3 or -4 with the question content from the next or last button.
     */
    public interface OptionClickListener {

        void onOptionClick(int position, String key);
    }
}
