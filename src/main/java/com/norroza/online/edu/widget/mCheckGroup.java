/*
 * Renders one multiple-choice question as a compound view. bindQuestion parses the option JSON
 * into BaseOption items, builds one checkbox row per option and fills the result panel from the
 * same SingleQues. The bound SingleQues is shared state: each checkbox change edits its
 * comma-separated answer, setAnser re-sorts that answer, and then the listener is told. Title,
 * content and option texts forward their text to the listener with negative positions, and the
 * next and last buttons send the current answer the same way. bindQuestion is expected to run
 * before user interaction, because the handlers read the bound question.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.LogUtil;
import unnamed.TextStyleUtils;

public class mCheckGroup extends LinearLayout {
    /**
     * Receives every callback. Each handler checks it for null, so events are dropped until
     * setOnNextClick sets it.
     */
    private CheckGroupListener listener;
    /**
     * Set by bindQuestion and changed in place: the checkbox listener writes the answer back into
     * it, and getAnswer reads it.
     */
    private SingleQues question;
    private TextView tvTitle, tvType, tvContent, tvScore, tvAnalysis, tvAnswer, tvAccuracy, tvExplain;
    private LinearLayout optionContainer;
    private RelativeLayout rlAnalysis;
    private Button nextBut, lastBut;

    public mCheckGroup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public mCheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public mCheckGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Field initializers run right after the super constructor, so each constructor's initView
     * inflates this layout unless setLayoutId later replaces it.
     */
    private int layoutId = R.layout.question_checkbox_layout;

    private void initView() {
        // Inflates with attachToRoot true, so the layout's children become children of this view
        // and the findViewById calls below search them.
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
        // The score line starts hidden, and only setTvScoreVisible shows it.
        tvScore.setVisibility(GONE);
        nextBut = view.findViewById(R.id.next);
        lastBut = view.findViewById(R.id.last);
        nextBut.setOnClickListener(this::handleNext);
        lastBut.setOnClickListener(this::handleLast);
    }

    /**
     * Discards all children, including the option rows built by bindQuestion, and inflates again.
     * Views and button listeners are rebuilt, but the question is not drawn again until
     * bindQuestion is called.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        removeAllViews();
        initView();
    }

    /**
     * Reports navigation in two steps: onNextClick first, then onOptionClick with position -3 and
     * the current sorted answer.
     */
    private void handleNext(View v) {
        if (listener != null) {
            listener.onNextClick();
            listener.onOptionClick(-3, question.getAnswer());
        }
    }

    /**
     * Position -4 marks the last button, which carries the answer just as next does.
     */
    private void handleLast(View v) {
        if (listener != null)
            listener.onOptionClick(-4, question.getAnswer());
    }

    /**
     * Stores the answer with its comma-separated keys sorted.
     */
    private void setAnser(String answer) {
        // String.split drops trailing empty pieces, and an answer with only one piece is stored
        // unchanged.
        String[] split = answer.split(",");
        String nAnswer = "";
        List<String> list = new ArrayList<>();
        if (split.length > 1) {
            for (int i = 0; i < split.length; i++) {
                list.add(split[i]);
            }
            Collections.sort(list);
            // Sorts the pieces in String order and joins them while skipping leading empty pieces.
            // For example ",B" sorts to ["", "B"]; the empty piece leaves nAnswer empty, so the
            // result is "B". Likewise "C,A" becomes "A,C".
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(nAnswer)) {
                    nAnswer = list.get(i).toString();
                } else {
                    nAnswer = nAnswer + "," + list.get(i);
                }
            }
            question.setAnswer(nAnswer);
        } else {
            question.setAnswer(answer);
        }
    }

    public void bindQuestion(SingleQues question) {
        this.question = question;
        setTxt(question.getTitle());
        showContent();
        // The score is formatted to two decimals, but tvScore stays hidden unless
        // setTvScoreVisible shows it.
        tvScore.setText(context.getString(R.string.分值, TextStyleUtils.formatFloatTwoDecimals(question.getScore())));
        // Falls back to the fixed multiple-choice label when the question has no description.
        if (TextUtils.isEmpty(question.getDes())) {
            tvType.setText(context.getString(R.string.多选题));
        } else {
            tvType.setText(question.getDes());
        }
        // Read before the rows are built. A row is checked when this string contains its key as a
        // substring, so answer "A,C" checks A and C.
        String answer = question.getAnswer();
        // Replaces baseOptions with a fresh parse of the option JSON on every bind, so the
        // checkbox listener indexes these new objects.
        question.setBaseOptions(GsonUtil.parseList(question.getOptions(), BaseOption.class));
        // Clearing first means a rebind, such as the one from setEnable, replaces the rows instead
        // of adding to them.
        optionContainer.removeAllViews();
        for (int i = 0; i < question.getBaseOptions().size(); i++) {
            BaseOption option = question.getBaseOptions().get(i);
            // Option ids become list indexes. createOptionView also uses the index as the checkbox
            // id, and the listener relies on that id to find the option.
            option.setId(i);
            boolean isChecked = !TextUtils.isEmpty(answer) && answer.contains(option.getKey());
            View view = createOptionView(question.getBaseOptions().get(i), i, isChecked);
            optionContainer.addView(view, i);
        }
        showResult();
    }


    /**
     * Read by createOptionView when rows are built. setEnable changes it and rebuilds the rows.
     */
    private boolean enabled = true;

    private void setTxt(String htmlContent) {
        // The title is rendered as HTML only when it both starts with "<" and ends with ">". In
        // either case the question order and "、" are put in front.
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

    private boolean onContentLongClick(String htmlContent, View v) {
        if (listener != null) listener.onOptionClick(-2, htmlContent + question.getContent());
        return true;
    }

    private void onTitleClick(String htmlContent, View v) {
        if (listener != null) listener.onOptionClick(-2, htmlContent + question.getContent());
    }

    private boolean onTitleLongClick(String htmlContent, View v) {
        if (listener != null) listener.onOptionClick(-2, htmlContent + question.getContent());
        return true;
    }

    private void showContent() {
        String content = question.getContent();
        // Only ever turns the content view visible. Empty content leaves its visibility as the
        // layout or an earlier bind set it.
        if (content.length() > 0) {
            tvContent.setVisibility(VISIBLE);
            TextStyleUtils.setHtmlIntoTextView(content, tvContent);
        }
    }

    private void showResult() {
        // The user's answer is highlighted in red and the answer from getSanswer in green, both at
        // 1.1 times size. The accuracy value gets a trailing "%".
        tvAnswer.setText(TextStyleUtils.highlightText(context.getString(R.string.您的答案值, question.getAnswer()), question.getAnswer(), "#FF0000", 1.1f));
        tvAnalysis.setText(TextStyleUtils.highlightText(context.getString(R.string.正确答案值, question.getSanswer()), question.getSanswer(), "#09AD85", 1.1f));
        tvAccuracy.setText(context.getString(R.string.正确率值, question.getCorrectRate() + "%"));
        TextStyleUtils.setHtmlIntoTextView(context.getString(R.string.解析值, question.getExplainText()), tvExplain);
    }

    private long lastClickTime = 0L;

    private View createOptionView(BaseOption option, int i, boolean isChecked) {
        LayoutInflater from = LayoutInflater.from(context);
        // Inflated with no parent, so the row's XML layout params are not applied. addView in
        // bindQuestion gives it default ones.
        View viewOption = from.inflate(R.layout.item_radio_option, null, true);
        CheckBox rdItem = viewOption.findViewById(R.id.rdItem);
        TextView textView = viewOption.findViewById(R.id.tvItem);
        // When disabled, the checkbox is disabled and the text gets no tap handler, but long-press
        // on the text still reports.
        rdItem.setEnabled(enabled);
        textView.setOnLongClickListener(v -> onOptionLongClick(option, v));
        if (enabled)
            textView.setOnClickListener(v -> toggleCheckBox(rdItem, v));
        // The row tag and the checkbox id both hold the option index. The checkbox tag holds
        // option.getId(), which bindQuestion set to the same index.
        viewOption.setTag(i);
        rdItem.setId(i);
        rdItem.setTag(option.getId());
        // Checked before the change listener is attached at the end, so restoring the stored
        // answer neither runs onCheckedListener nor notifies the listener.
        rdItem.setChecked(isChecked);
        rdItem.setText(option.getKey());
        textView.setTextSize(12);
        // True unless the value starts with "<" or ends with ">". Only then is it set as plain
        // text; otherwise it is rendered as HTML.
        if (!option.getVal().startsWith("<") && !option.getVal().endsWith(">")) {
            textView.setText(option.getVal());
        } else {
            TextStyleUtils.setHtmlIntoTextView(option.getVal(), textView);
        }
        textView.setTextColor(context.getResources().getColor(R.color.base_text_color2));
        textView.setVisibility(VISIBLE);
        rdItem.setBackgroundResource(R.drawable.selector_check);
        viewOption.setPadding(0, DensityUtil.dp2px(context, 10), 0, DensityUtil.dp2px(context, 10));
        rdItem.setOnCheckedChangeListener(onCheckedListener);
        return viewOption;
    }

    private boolean onOptionLongClick(BaseOption option, View v) {
        if (listener != null) listener.onOptionClick(-2, option.getVal());
        return true;
    }

    /**
     * Flipping the box here runs onCheckedListener exactly as tapping the box itself does.
     */
    private static void toggleCheckBox(CheckBox checkBox, View v) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Edits the comma-separated answer and then normalizes it through setAnser. With answer "A,B",
     * checking C gives "A,B,C". Unchecking A finds no ",A", so it removes "A" to get ",B", and
     * setAnser turns that into "B".
     */
    CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtil.error("mCheckGroup", "选中的item==" + buttonView.getId());
            try {
                String answer = question.getAnswer();
                int i = buttonView.getId();
                if (isChecked) {
                    if (TextUtils.isEmpty(answer)) {
                        answer = question.getBaseOptions().get(i).getKey();
                    } else {
                        answer = answer + "," + question.getBaseOptions().get(i).getKey();
                    }
                } else {
                    // Removing ",key" first avoids leaving a stray separator. The bare key is
                    // removed only when it has no leading comma, as with the first entry.
                    if (answer.contains("," + question.getBaseOptions().get(i).getKey())) {
                        answer = answer.replaceAll("," + question.getBaseOptions().get(i).getKey(), "");
                    } else if (answer.contains(question.getBaseOptions().get(i).getKey())) {
                        answer = answer.replaceAll(question.getBaseOptions().get(i).getKey(), "");
                    }
                }
                setAnser(answer);
                // The listener receives the option index and the answer after sorting.
                if (listener != null) listener.onOptionClick(i, question.getAnswer());
            } catch (Exception e) {
                // Any exception, such as an index beyond baseOptions, is printed and the listener
                // is not called.
                e.printStackTrace();
            }
        }
    };

    public String getAnswer() {
        return question.getAnswer();
    }

    public void setEnable(boolean enable) {
        // Only a real change rebuilds the rows through bindQuestion, so the new state reaches
        // every checkbox. Before any question is bound, it only records the flag.
        if (enable != enabled) {
            this.enabled = enable;
            if (question != null) bindQuestion(question);
        }
    }


    private Context context;

    public void setParseShow(int parseShow) {
        rlAnalysis.setVisibility(parseShow);
    }

    public void setNextVisibility(int nextVisibility) {
        nextBut.setVisibility(nextVisibility);
    }

    public void setLastVisibility(int visibility) {
        // Applies the same visibility to both the next and last buttons.
        nextBut.setVisibility(visibility);
        lastBut.setVisibility(visibility);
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

    public void setOnNextClick(CheckGroupListener listener) {
        this.listener = listener;
    }

    /**
     * Positions sent to onOptionClick: 0 or more is the toggled option index with the sorted
     * answer; -2 carries title, content or option text from a press; -3 follows onNextClick with
     * the answer; -4 comes from the last button with the answer.
     */
    public interface CheckGroupListener {

        void onOptionClick(int position, String key);

        void onNextClick();
    }
}
