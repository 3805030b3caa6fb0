/*
 * Shows one open-answer question and collects a text answer with attached files. bindQuestion
 * fills the title, content, score, description, answer and attachments, then the comment and
 * explanation. Stored answers may be "$#"-separated pieces or AnswerBean JSON, and edits are
 * always reported as JSON through ExplainCallback. picList is shared by reference with the grid
 * adapter and, while editing is on and room remains, holds a "pic_add" placeholder at index 0 that
 * counts and exports skip. bindQuestion must run first: it sets question and creates the adapter
 * that setEnable, setAnswer, setPic, setPicList and addPic use.
 */
package com.norroza.online.edu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.AnswerBean;
import com.norroza.online.edu.api.bean.response.SingleQues;
import com.norroza.online.edu.common.adapter.ImgAdapter;
import com.norroza.online.edu.utils.FileUtil;
import com.norroza.online.edu.utils.GsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TextStyleUtils;

public class ExplainView extends LinearLayout {
    private TextView titleView, contentView;
    private TextView explainView, describeView;
    private TextView scoreView, lengthView, commentView;
    private TextView picCountView;
    private RecyclerView picRecycler, commentPicRecycler;
    private Button nextButton;
    private Button lastButton;
    private NoPasteEditTextView answerEdit;
    private LinearLayout commentLayout;
    /**
     * Holds attachment paths or URLs and is shown by the adapter; index 0 may hold the
     * placeholder.
     */
    private ArrayList<String> picList = new ArrayList<>();
    /**
     * Null until the first bindQuestion, which creates it in refreshPics.
     */
    private ImgAdapter adapter;
    /**
     * While null, no events leave the view and typing does not update the length counter.
     */
    private ExplainCallback listener;
    /**
     * Cap on attached files; the placeholder is not counted against it.
     */
    private int maxPicCount = 6;
    /**
     * Only stored and returned by isAll and setAll.
     */
    private boolean all = false;
    /**
     * Inflated by initView; setLayoutId swaps it, and any replacement must contain the same view
     * ids.
     */
    private int layoutId = R.layout.explain_layout;
    /**
     * Decides whether the placeholder is added, whether the answer box accepts input, and whether
     * the adapters show edit controls.
     */
    private boolean enabled = true;
    /**
     * Codes sent through onAddClick: 1 for the add placeholder, 0 for any other attachment, 2 for
     * the title or content.
     */
    private final int typePicAdd = 1,typePicOther = 0, typeNone = -1, typeTitle = 2;
    /**
     * Further onAddClick codes: -3 for the next button, -4 for the last button, -5 for a comment
     * attachment.
     */
    private final int typeNext = -3, typeLast = -4, typeItem = -5;
    private SingleQues question;
    private RelativeLayout stateLayout;
    private Context context;

    /**
     * Every constructor inflates at once, so the child views exist before any setter runs.
     */
    public ExplainView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ExplainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ExplainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        // With attachToRoot true, the layout's children are added under this LinearLayout, and the
        // lookups below search those children.
        View view = LayoutInflater.from(context).inflate(layoutId,this,true);
        titleView = view.findViewById(R.id.qsTitle);
        picCountView = view.findViewById(R.id.tvPic);
        describeView = view.findViewById(R.id.qsDescribe);
        contentView = view.findViewById(R.id.tvItem);
        answerEdit = view.findViewById(R.id.etDescribe);
        scoreView = view.findViewById(R.id.tvScore);
        lengthView = view.findViewById(R.id.qsLength);
        commentLayout = view.findViewById(R.id.llCom);
        commentView = view.findViewById(R.id.tvCom);
        commentPicRecycler = view.findViewById(R.id.rvCom);
        explainView = view.findViewById(R.id.tvExp);
        nextButton = view.findViewById(R.id.btnNext);
        lastButton = view.findViewById(R.id.btnLast);
        picRecycler = view.findViewById(R.id.rvPic);
        // Score stays hidden until setTvScoreVisible shows it.
        scoreView.setVisibility(GONE);
        nextButton.setVisibility(VISIBLE);
        stateLayout = view.findViewById(R.id.llState);
        // Answer attachments use three columns; the comment grid gets four in showCommentPics.
        picRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        bindListeners();
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        // Old children are removed first so that two layouts are not stacked; the new views stay
        // blank until bindQuestion runs again.
        removeAllViews();
        initView();
    }

    /**
     * Title, content and answer must be non-null, since their string methods are called directly.
     */
    public void bindQuestion(SingleQues question){
        this.question = question;
        setTxt(question.getTitle());
        showContent();
        scoreView.setText(context.getString(R.string.分值, TextStyleUtils.formatDoubleTwoDecimals(question.getScore())));
        if(TextUtils.isEmpty(question.getDes())){
            describeView.setText(context.getString(R.string.论述题));
        }else {
            describeView.setText(question.getDes());
        }

        // 填充PicList
        picList.clear();
        // picList is cleared first so that rebinding from setEnable or setAnswer starts over. The
        // placeholder is added before parsing so that it sits at index 0.
        answerEdit.setEnabled(enabled);
        if(enabled){
            picList.add("drawable/pic_add.png");
        }else {
            // Read-only mode hides the status row.
            stateLayout.setVisibility(View.GONE);
        }

        //兼容旧版JSON
        if(!question.getAnswer().startsWith("{") || (!question.getAnswer().contains("content")
                && !question.getAnswer().contains("imgs") && !question.getAnswer().contains("videos"))){
            // The old format is chosen when the answer does not start with "{" or has none of
            // "content", "imgs" or "videos". So text joined by "$#" to a link piece goes to
            // getOld, and a JSON object with a content key goes to getNew.
            getOld();
        }else {
            getNew();
        }

        // Count, adapter and comment are refreshed after parsing so that they reflect the rebuilt
        // picList.
        updatePicCount();
        refreshPics();
        showComment();
    }

    private void setTxt(String s){
        // Text wrapped in angle brackets is rendered as HTML. The question order and "、" are
        // prefixed in both branches, so order 3 and "Why?" shows "3、Why?".
        if(s.startsWith("<") && s.endsWith(">")) {
            TextStyleUtils.setHtmlIntoTextView(question.getOrder()+"、"+s, titleView);
        }else {
            titleView.setText(question.getOrder()+"、"+s);
        }
        // Listeners are reattached on every bind. A title click, a title long press and a content
        // long press all report typeTitle.
        titleView.setOnClickListener(v -> onTitleClick(v));
        titleView.setOnLongClickListener(v -> onTitleLongClick(v));
        contentView.setOnLongClickListener(v -> onContentLongClick(v));
    }

    private void onTitleClick(View view){
        if(listener != null) {
            listener.onAddClick(typeTitle);
        }
    }

    /**
     * Returning true consumes the long press, so no click follows it; the content handler below
     * does the same.
     */
    private boolean onTitleLongClick(View view){
        if(listener != null) {
            listener.onAddClick(typeTitle);
        }
        return true;
    }

    private boolean onContentLongClick(View view){
        if(listener != null) {
            listener.onAddClick(typeTitle);
        }
        return true;
    }

    private void showContent(){
        String s = question.getContent();
        // Empty content hides contentView, as the layout starts it, so a reused view shows no
        // earlier question's content.
        if(s.length() > 0){
            contentView.setVisibility(VISIBLE);
            //设置文字
            TextStyleUtils.setHtmlText(s, contentView, context);
        }else {
            contentView.setVisibility(GONE);
        }
    }

    /**
     * The comment may be null, which leaves its section untouched. Otherwise it may be
     * "$#"-separated, with the first piece as text; JSON holding a content field; or plain or HTML
     * text. The explanation line is set in every case.
     */
    @SuppressLint("SetTextI18n")
    private void showComment(){
        //更新评语
        if(question.getComment() != null) {
            commentLayout.setVisibility(View.VISIBLE);
            if (!question.getComment().contains("$#")) {
                // Any comment containing "content" is parsed as JSON. A parse failure is only
                // logged, so the text and pictures from an earlier bind remain.
                if (question.getComment().contains("content")) {
                    try {
                        JSONObject json = new JSONObject(question.getComment());
                        if (json.optString("content").startsWith("<") && json.optString("content").endsWith(">")) {
                            // For HTML, the label is filled with a "</br>" break and the HTML
                            // content is appended after it.
                            TextStyleUtils.setHtmlIntoTextView(context.getString(R.string.评语值, "</br>") + json.optString("content"), commentView);
                        } else {
                            commentView.setText(context.getString(R.string.评语值, json.optString("content")));
                        }
                        // The raw comment is passed on; without "$#", showCommentPics parses it as
                        // an AnswerBean.
                        showCommentPics(question.getComment(), commentPicRecycler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (question.getComment().startsWith("<") && question.getComment().endsWith(">")) {
                        TextStyleUtils.setHtmlIntoTextView(context.getString(R.string.评语值, "</br>") + question.getComment(), commentView);
                    } else {
                        commentView.setText(context.getString(R.string.评语值, question.getComment()));
                    }
                }
            } else {
                String[] comments = question.getComment().split("\\$#");
                // The first piece is the comment text, even when it is empty.
                commentView.setText(context.getString(R.string.评语值, comments[0]));
                showCommentPics(question.getComment(), commentPicRecycler);
            }
        }
        //设置文字
        TextStyleUtils.setHtmlText(context.getString(R.string.解析值, question.getExplainText()), explainView, context);
    }

    private void showCommentPics(String s, RecyclerView recyclerView) {
        // This local list is separate from the field picList, so comment files never mix with
        // answer attachments or their count.
        ArrayList<String> picList = new ArrayList<>();
        //兼容旧版JSON和新版JSON
        if(s.contains("$#")){
            String[] pics = s.split("\\$#");
            for (int i = 0; i < pics.length; i++) {
                // Only pieces containing "http" are kept, which drops the text piece.
                if (!pics[i].isEmpty() && pics[i].contains("http")) {
                    picList.add(pics[i]);
                }
            }
        }else{
            // Files are gathered in a fixed order: images, videos, audio, then text files.
            AnswerBean answerBean = GsonUtil.fromJsonTyped(s, AnswerBean.class);
            picList.addAll(answerBean.getImgs());
            picList.addAll(answerBean.getVideos());
            picList.addAll(answerBean.getAudio());
            picList.addAll(answerBean.getTxts());
        }
        ImgAdapter adapter = new ImgAdapter(picList,context);
        // Edit controls are hidden when the view is read-only.
        adapter.setEditable(!enabled ? GONE : VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(adapter);
        // Comment attachment taps report only typeItem; the position and path are not forwarded.
        adapter.setOnItemClickListener((position, path) -> onItemClick(position, path));
    }

    private void onItemClick(int position, String path){
        if(listener != null) {
            listener.onAddClick(typeItem);
        }
    }

    private void bindListeners(){
        // Wired once per inflation, since setLayoutId rebuilds the views.
        nextButton.setOnClickListener(v -> onNextClick2(v));
        lastButton.setOnClickListener(v -> onLastClick(v));
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reports the full JSON answer, text plus attachments, and shows the
                // character count out of 600; e.g. 42 characters gives "42/600".
                if(listener!=null){
                    listener.onAnswerChange(getAnswerStr());
                    lengthView.setText(String.format("%d/600",s.toString().length()));
                }
            }
        });
    }
    private void onNextClick2(View view){
        if(listener != null){
            // onNextClick fires before onAddClick(typeNext).
            listener.onNextClick();
            listener.onAddClick(typeNext);
        }
    }

    private void onLastClick(View view){
        if(listener != null) {
            listener.onAddClick(typeLast);
        }
    }

    private void refreshPics(){
        // A reused adapter is still bound to the same picList object, so a list cleared and
        // refilled by bindQuestion shows after this notify.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }else {
            adapter = new ImgAdapter(picList, context);
            picRecycler.setAdapter(adapter);
        }

        if(!enabled) {
            adapter.setEditable(View.GONE);
        }else {
            adapter.setEditable(VISIBLE);
        }
        // The click handler is set again on every refresh.
        adapter.setOnItemClickListener((position, path) -> onPicClick(position, path));
    }

    private void onPicClick(int position, String path) {
        if(listener != null){
            // A placeholder tap asks the host to add a file, a path containing "del" removes the
            // entry at position, and any other tap reports typePicOther.
            if(path.contains("pic_add")){
                listener.onAddClick(typePicAdd);
            }else if(path.contains("del")){
                picList.remove(position);
                // The count runs before the placeholder is restored, so it counts files only. E.g.
                // 6 files minus one shows "5/6", then the placeholder returns to the front. If the
                // removal empties the list, no placeholder is added.
                updatePicCount();
                if(picList.size()>0 && !picList.get(0).contains("pic_add")) {
                    picList.add(0, "drawable/pic_add.png");
                }
                adapter.notifyDataSetChanged();
                //通知答案更新
                listener.onAnswerChange(getAnswerStr());
            }else {
                listener.onAddClick(typePicOther);
            }
        }
    }

    /**
     * 更新显示数量
     */
    private void updatePicCount() {
        if(!picList.isEmpty() && picList.get(0).contains("pic_add")) {
            // E.g. a placeholder plus 2 files shows "2/6", and 6 files without it show "6/6".
            picCountView.setText(String.format("%d/%d", picList.size() - 1, maxPicCount));
        }else {
            picCountView.setText(String.format("%d/%d", picList.size(), maxPicCount));
        }
    }

    /**
     * 获取旧版答案
     */
    private void getOld(){
        // "$" is escaped because split takes a regular expression.
        String[] answers = question.getAnswer().split("\\$#");
        String text = "";
        for (String answer : answers) {
            // A piece is treated as a file if it contains "http", "storage" or the package name.
            // Every other piece is the answer text; the last one wins.
            if(answer.contains("http") || answer.contains("storage") || answer.contains(context.getPackageName())){
                // Caps the list at maxPicCount entries by dropping index 0, which is the
                // placeholder while one is present. A placeholder plus 5 files, then a sixth,
                // leaves six files; a seventh drops the oldest file.
                if (picList.size() == maxPicCount)
                    picList.remove(0);
                picList.add(answer);
            }else {
                text = answer;
            }
        }
        // The answer box is filled once all files are listed, so the answer it reports holds
        // them; with no text piece it is emptied.
        TextStyleUtils.setHtmlOrPlainEditText(text, answerEdit);
        // This counter update runs with or without a listener, unlike the one in the text watcher.
        lengthView.setText(String.format("%d/600",answerEdit.getText().toString().length()));
    }

    /**
     * 获取新版答案
     */
    private void getNew(){
        // Files are appended after any placeholder in the order images, videos, audio, text files.
        AnswerBean answerBean = GsonUtil.fromJsonTyped(question.getAnswer(),AnswerBean.class);
        picList.addAll(answerBean.getImgs());
        picList.addAll(answerBean.getVideos());
        picList.addAll(answerBean.getAudio());
        picList.addAll(answerBean.getTxts());
        // For example, the placeholder plus 6 files makes 7, so the placeholder is removed and
        // only the 6 files show; with 5 files the add button stays.
        if(picList.size() > maxPicCount && picList.get(0).contains("pic_add")){
            picList.remove(0);
        }

        //设置答案
        TextStyleUtils.setHtmlOrPlainEditText(answerBean.getContent(), answerEdit);
        lengthView.setText(String.format("%d/600",answerEdit.getText().toString().length()));
    }

    /**
     * 获取答案，转换成JSON字符串
     * @return String
     */
    public String getAnswerStr(){
        // GsonUtil serialises a bean built fresh on each call, so the result reflects the current
        // text and picList.
        return GsonUtil.toJson(getAnswerBean());
    }

    /**
     * 获取AnswerBean
     * @return AnswerBean
     */
    public AnswerBean getAnswerBean(){
        AnswerBean answerBean = new AnswerBean();
        // The text is trimmed. Image, video, audio and text-file paths are written back, and the
        // placeholder image is excluded.
        answerBean.setContent(answerEdit.getText().toString().trim());
        for (String path : picList){
            // The image test is separate from the video, audio and document chain, so each path is
            // checked against all four kinds.
            if(new FileUtil().isImage(path) && !path.contains("pic_add"))
                answerBean.getImgs().add(path);
            if(new FileUtil().isVideo(path))
                answerBean.getVideos().add(path);
            else if(new FileUtil().isAudio(path))
                answerBean.getAudio().add(path);
            else if(new FileUtil().isDocument(path))
                answerBean.getTxts().add(path);
        }
        return answerBean;
    }

    /**
     * 有答案要更新
     */
    public void setAnswer(String answer){
        // Rebinds the whole question, so picList, labels and the comment are rebuilt; bindQuestion
        // must have set question first.
        question.setAnswer(answer);
        bindQuestion(question);
    }

    /**
     * 获取图片数量
     *
     * @return 数量
     */
    public int getDataLength() {
        // Counts entries other than the placeholder; a placeholder plus 3 files gives 3.
        int size = 0;
        for(int i = 0; i < picList.size(); i ++){
            if(picList.get(i).contains("pic_add"))
                continue;
            size ++;
        }
        return size;
    }

    /**
     * 获取图片列表
     *
     * @return ArrayList
     */
    public ArrayList<String> getPic() {
        // Returns the shared list itself; changes made to it appear after the next adapter
        // refresh.
        return picList;
    }

    /**
     * 设置图片内容
     */
    public void setPic(ArrayList<String> pic){
        // The count is shown before any placeholder is inserted, and the size of pic, not picList,
        // decides the insertion. The adapter must already exist.
        updatePicCount();
        if(!(!picList.isEmpty() && picList.get(0).contains("pic_add")) && pic.size() < maxPicCount){
            picList.add(0, "drawable/pic_add.png");
        }
        adapter.notifyDataSetChanged();
        if(listener != null){
            listener.onAnswerChange(getAnswerStr());
        }
    }

    /**
     *　设置下一道文字
     */
    public void setNextText(String s){
        nextButton.setText(s);
    }

    public void setPicList(ArrayList<String> picList) {
        // Contents are copied into the existing list so that the adapter keeps its reference. E.g.
        // 3 paths show "3/6" and then gain a placeholder; 6 paths get none.
        this.picList.clear();
        this.picList.addAll(picList);
        updatePicCount();
        if(!(!this.picList.isEmpty() && this.picList.get(0).contains("pic_add")) && picList.size() < maxPicCount){
            this.picList.add(0, "drawable/pic_add.png");
        }
        adapter.notifyDataSetChanged();
        if(listener != null){
            listener.onAnswerChange(getAnswerStr());
        }
    }

    /**
     * 添加图片
     *
     * @param path 路径
     */
    public void addPic(String path) {
        // Appends, then fixes the placeholder by size. A placeholder plus 4 files plus one makes 6
        // entries, so the placeholder stays and the count reads "5/6". The next add makes 7, so
        // the placeholder is dropped ("6/6"). With no placeholder, 5 files plus one reach 6, and
        // index 0, the oldest file, is removed.
        picList.add(path);
        if (picList.size() < maxPicCount) {
            if (picList.isEmpty() || !picList.get(0).contains("pic_add"))
                picList.add(0, "drawable/pic_add.png");
        } else if (picList.size() == maxPicCount) {
            if(!picList.get(0).contains("pic_add"))
                picList.remove(0);
        } else {
            if(picList.get(0).contains("pic_add"))
                picList.remove(0);
        }
        updatePicCount();
        adapter.notifyDataSetChanged();
        //通知监听器,答案列表改变
        if (listener != null) {
            listener.onAnswerChange(getAnswerStr());
        }
    }

    /**
     * 返回all标记
     * @return boolean
     */
    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public void setNextVisibility(int visibility){
        nextButton.setVisibility(visibility);
    }


    /**
     * 设置评语是否显示
     *
     * @param s 可见性
     */
    public void setParseShow(int s){
        // Sets the visibility of the comment section.
        commentLayout.setVisibility(s);
    }

    /**
     * 设置last是否显示
     *
     * @param visibility 可见性
     */
    public void setLastVisibility(int visibility){
        // Both buttons get the same visibility.
        nextButton.setVisibility(visibility);
        lastButton.setVisibility(visibility);
    }

    /**
     * The next button is always hidden here.
     */
    public void setOnlyLast(int visiblity){
        nextButton.setVisibility(GONE);
        lastButton.setVisibility(visiblity);
    }

    /**
     * 设置分数是否显示
     *
     * @param visiblity 可见性
     */
    public void setTvScoreVisible(int visiblity){
        scoreView.setVisibility(visiblity);
    }

    /**
     * The last button is always hidden here.
     */
    public void setOnlyNext(int visiblity){
        lastButton.setVisibility(GONE);
        nextButton.setVisibility(visiblity);
    }

    /**
     * 是否可编辑
     *
     * @param enabled 是否可编辑
     */
    public void setEnable(boolean enabled) {
        // An unchanged value returns early and skips the rebuild. Otherwise bindQuestion re-adds
        // or omits the placeholder and edit controls, so a question must already be bound.
        if(enabled == this.enabled)
            return;
        this.enabled = enabled;
        bindQuestion(question);
    }

    //-------------------接口-------------------
    public interface ExplainCallback {

        //答案变更接口回调
        void onAnswerChange(String newAnswer);

        //点击事件接口回调
        void onNextClick();

        //点击添加接口回调
        void onAddClick(int type);
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnClick(ExplainCallback listener) {
        this.listener = listener;
    }
}
