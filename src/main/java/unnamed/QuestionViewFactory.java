/*
 * Creates the question widgets shown for each question type, and each method returns a new, fully
 * set-up view. The single-question methods build the widget, set its layout resource and then bind
 * the SingleQues. The read-question methods take an ExamObj.PaperQuestionTypeBean, set no layout
 * and pass the bean straight to setContent. Each V2 method differs from its base method only in
 * using the _v2 layout. The factory has no fields, so one instance can be reused.
 */
package unnamed;

import android.content.Context;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.ExamObj;
import com.norroza.online.edu.api.bean.response.SingleQues;
import com.norroza.online.edu.base.BaseQuestion;
import com.norroza.online.edu.widget.ComplementView;
import com.norroza.online.edu.widget.ExplainView;
import com.norroza.online.edu.widget.ReadQuesView;
import com.norroza.online.edu.widget.mCheckGroup;
import com.norroza.online.edu.widget.mRadioGroup;

public class QuestionViewFactory {

    /**
     * The radio and check groups use the same question_checkbox_layout; they differ only in widget
     * class.
     */
    public mRadioGroup createRadioGroup(SingleQues ques, Context context) {
        mRadioGroup radioGroup = new mRadioGroup(context);
        // Set before bindQuestion in every method here, so the layout is chosen before the
        // question data is bound.
        radioGroup.setLayoutId(R.layout.question_checkbox_layout);
        radioGroup.bindQuestion(ques);
        return radioGroup;
    }

    public mCheckGroup createCheckGroup(SingleQues ques, Context context) {
        mCheckGroup checkGroup = new mCheckGroup(context);
        checkGroup.setLayoutId(R.layout.question_checkbox_layout);
        checkGroup.bindQuestion(ques);
        return checkGroup;
    }

    public ExplainView createExplainView(SingleQues ques, Context context) {
        ExplainView explainView = new ExplainView(context);
        explainView.setLayoutId(R.layout.explain_layout);
        explainView.bindQuestion(ques);
        return explainView;
    }

    /**
     * No layout is set here; the widget is filled from the bean alone.
     */
    public ReadQuesView createReadQuesView(ExamObj.PaperQuestionTypeBean ques, Context context) {
        ReadQuesView container = new ReadQuesView(context);
        container.setContent(ques);
        return container;
    }

    /**
     * Same as createReadQuesView, but passes num through to the two-argument setContent.
     */
    public ReadQuesView createReadQuesViewWithValue(ExamObj.PaperQuestionTypeBean ques, Context context,Long num) {
        ReadQuesView container = new ReadQuesView(context);
        container.setContent(ques,num);
        return container;
    }

    /**
     * Complement views are filled through initContent rather than bindQuestion.
     */
    public ComplementView createComplementView(SingleQues question, Context context) {
        ComplementView container = new ComplementView(context);
        container.setLayoutId(R.layout.question_complment_layout);
        // Called after setLayoutId, in the same order as the bind calls above.
        container.initContent(question);
        return container;
    }

    //题目详解使用
    public mRadioGroup createRadioGroupV2(SingleQues ques, Context context) {
        // Same as createRadioGroup apart from the _v2 layout.
        mRadioGroup radioGroup = new mRadioGroup(context);
        radioGroup.setLayoutId(R.layout.question_checkbox_layout_v2);
        radioGroup.bindQuestion(ques);
        return radioGroup;
    }

    //题目详解使用
    public mCheckGroup createCheckGroupV2(SingleQues ques, Context context) {
        mCheckGroup checkGroup = new mCheckGroup(context);
        // Same as createCheckGroup apart from the _v2 layout.
        checkGroup.setLayoutId(R.layout.question_checkbox_layout_v2);
        checkGroup.bindQuestion(ques);
        return checkGroup;
    }

    //题目详解使用
    public ExplainView createExplainViewV2(SingleQues ques, Context context) {
        ExplainView explainView = new ExplainView(context);
        // Same as createExplainView apart from the _v2 layout.
        explainView.setLayoutId(R.layout.explain_layout_v2);
        explainView.bindQuestion(ques);
        return explainView;
    }

    //题目详解使用
    public ComplementView createComplementViewV2(SingleQues question, Context context) {
        ComplementView container = new ComplementView(context);
        // Same as createComplementView apart from the _v2 layout.
        container.setLayoutId(R.layout.question_complment_layout_v2);
        container.initContent(question);
        return container;
    }
}
