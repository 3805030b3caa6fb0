/*
 * Renders a read-only report of answered questions, one row per SingleQues, with input disabled on
 * whichever widget shows it. The widget is chosen by question type: a radio group, a check group,
 * a completion view or an explanation view. Each bind writes the student's answer, highlighted in
 * red, and the correct answer, and opens or closes the parse section from the question's select
 * flag. It also shows any comment, with its attachments in a four-column grid. Tapping the parse
 * toggle flips that flag, then either rebinds the row or, when no parse data is held yet, loads it
 * asynchronously and rebinds when it arrives. Order-view and comment-button taps go to
 * OnItemActionListener, and image taps anywhere go to showImageDialog.
 */
package com.norroza.online.edu.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.Api;
import com.norroza.online.edu.api.bean.response.AnswerBean;
import com.norroza.online.edu.api.bean.response.ResQuesParse;
import com.norroza.online.edu.api.bean.response.SingleQues;
import com.norroza.online.edu.base.MyApplication;
import com.norroza.online.edu.http.BaseResp;
import com.norroza.online.edu.http.NetCallBack;
import com.norroza.online.edu.http.OkHttpUtil;
import com.norroza.online.edu.http.Param;
import com.norroza.online.edu.utils.GsonUtil;
import com.norroza.online.edu.view.activity.PlayActivity;
import com.norroza.online.edu.widget.ComplementView;
import com.norroza.online.edu.widget.ExplainView;
import com.norroza.online.edu.widget.ImgShowDialog;
import com.norroza.online.edu.widget.mCheckGroup;
import com.norroza.online.edu.widget.mRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TextStyleUtils;

public class ReportQuesAdapter extends RecyclerView.Adapter {

    public final int viewTypeFirst = 0;
    public final int viewTypeSecond = 1;
    private List<SingleQues> items;
    private Context context;
    private FragmentManager fragmentManager;
    private OnItemActionListener listener = null;
    /**
     * firstVisibility controls the order view and buttonVisibility the comment button; both are
     * read on every bind, and their setters don't notify, so rows already on screen change only
     * when they are rebound.
     */
    private int firstVisibility = View.VISIBLE;
    /**
     * Starts at -1 and is sent as the paperId parameter of the parse request, so
     * setSelectedPosition must be called before a parse toggle starts a fetch.
     */
    private int selectedPosition = -1;
    private int buttonVisibility = View.VISIBLE;

    public ReportQuesAdapter(List<SingleQues> items, Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ReportViewHolder instances.
        bindViewHolder((ReportViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    public ReportViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_layout, parent, false));
    }

    public void bindViewHolder(@NotNull ReportViewHolder holder, int position) {
        SingleQues ques = items.get(position);
        // The display order is one-based and stored as a string, so position 0 gets "1".
        ques.setOrder(position + 1 + "");
        holder.orderView.setTag(position);
        holder.commentButton.setTag(position);
        holder.commentButton.setVisibility(buttonVisibility);
        // Visibilities go back to their defaults on every bind because holders are recycled; the
        // type branches below then hide what they don't use.
        holder.answerView.setVisibility(View.VISIBLE);
        holder.orderView.setVisibility(firstVisibility);
        holder.correctAnswerView.setVisibility(View.VISIBLE);
        holder.rateView.setVisibility(View.VISIBLE);

        // Types 1 and 3 use the radio group, type 2 the check group, type 8 the completion view,
        // and every other type the explanation view.
        if (ques.getType() == 1 || ques.getType() == 3) {
            holder.checkGroup.setVisibility(View.GONE);
            holder.radioGroup.setVisibility(View.VISIBLE);
            holder.explainView.setVisibility(View.GONE);
            holder.complementView.setVisibility(View.GONE);

            holder.radioGroup.bindQuestion(ques);
            holder.radioGroup.setEnable(false);
            holder.radioGroup.setOnOptionClick(new com.norroza.online.edu.widget.mRadioGroup.OptionClickListener() {
                @Override
                public void onOptionClick(int type, String resource) {
                    // Only option callbacks with type -2 open a dialog, built from the image URLs
                    // extracted from the resource string; other types are ignored.
                    if (type == -2) {
                        showImageDialog(TextStyleUtils.extractImageUrls(resource));
                    }
                }
            });
        } else if (ques.getType() == 2) {
            holder.checkGroup.setVisibility(View.VISIBLE);
            holder.radioGroup.setVisibility(View.GONE);
            holder.explainView.setVisibility(View.GONE);
            holder.complementView.setVisibility(View.GONE);

            holder.checkGroup.setEnable(false);
            holder.checkGroup.bindQuestion(ques);
            holder.checkGroup.setNextVisibility(View.GONE);
            holder.checkGroup.setOnNextClick(new com.norroza.online.edu.widget.mCheckGroup.CheckGroupListener() {
                @Override
                public void onOptionClick(int type, String resource) {
                    if (type == -2) {
                        showImageDialog(TextStyleUtils.extractImageUrls(resource));
                    }
                }

                @Override
                public void onNextClick() {

                }
            });
        } else if (ques.getType() == 8) {
            holder.checkGroup.setVisibility(View.GONE);
            holder.radioGroup.setVisibility(View.GONE);
            holder.explainView.setVisibility(View.GONE);
            holder.complementView.setVisibility(View.VISIBLE);

            holder.complementView.setEnable(false);
            holder.complementView.initContent(ques);
            holder.complementView.setNextVisibility(View.GONE);
            holder.complementView.setOnNextClick(new ComplementView.OptionClickListener() {
                @Override
                public void onOptionClick(int type, String resource) {
                    if (type == -2) {
                        showImageDialog(TextStyleUtils.extractImageUrls(resource));
                    }
                }
            });
            // Completion questions hide the student answer and correct-rate lines; the explanation
            // branch below hides them too.
            holder.answerView.setVisibility(View.GONE);
            holder.rateView.setVisibility(View.GONE);
        } else {
            holder.checkGroup.setVisibility(View.GONE);
            holder.radioGroup.setVisibility(View.GONE);
            holder.explainView.setVisibility(View.VISIBLE);
            holder.complementView.setVisibility(View.GONE);

            holder.explainView.bindQuestion(ques);
            holder.explainView.setEnable(false);
            holder.explainView.setOnClick(new ExplainView.ExplainCallback() {
                @Override
                public void onAddClick(int type) {
                    if (type == 0) {
                        // Callback type 0 shows the pictures held by the explanation view, and
                        // type 2 shows images taken from the question title.
                        showExplainImages(holder.explainView);
                    } else if (type == 2) {
                        showImageDialog(TextStyleUtils.extractImageUrls(ques.getTitle()));
                    }
                }

                @Override
                public void onAnswerChange(String ans) {
                }

                @Override
                public void onNextClick() {
                }
            });
            holder.explainView.setNextVisibility(View.GONE);
            holder.answerView.setVisibility(View.GONE);
            holder.rateView.setVisibility(View.GONE);
        }

        // For type 8, both answers are JSON arrays of objects; each entry adds a space followed by
        // its key and val, so an entry with key "1" and val "A" becomes " 1A".
        if (ques.getType() == 8) {
            StringBuffer stuBuf = new StringBuffer();
            StringBuffer correctBuf = new StringBuffer();
            try {
                // An empty answer string skips parsing and leaves its buffer empty; a null one
                // makes isEmpty throw, and the catch below absorbs it like a JSON error.
                if (!ques.getAnswer().isEmpty()) {
                    JSONArray stuAnswers = new JSONArray(ques.getAnswer());
                    for (int i = 0; i < stuAnswers.length(); i++) {
                        JSONObject item = (JSONObject) stuAnswers.get(i);
                        stuBuf.append(" " + item.optString("key") + item.optString("val"));
                    }
                }

                if (!ques.getSanswer().isEmpty()) {
                    JSONArray correctAnswers = new JSONArray(ques.getSanswer());
                    for (int i = 0; i < correctAnswers.length(); i++) {
                        JSONObject item = (JSONObject) correctAnswers.get(i);
                        correctBuf.append(" " + item.optString("key") + item.optString("val"));
                    }
                }

            } catch (Exception e) {
                // After a failure, whatever was appended before it is kept and the row still
                // binds.
                e.printStackTrace();
            }

            // highlightText gets the whole "Your answer" line plus the student's part to mark, in
            // red at 1.1 scale; if that part is empty, only the label is shown.
            holder.answerView.setText(TextStyleUtils.highlightText("您的答案：" + stuBuf.toString(), stuBuf.toString(), "#FF0000", 1.1f));
            TextStyleUtils.setHtmlText("正确答案：\n" + correctBuf.toString(), holder.correctAnswerView, context);
        } else {
            TextStyleUtils.setHtmlText("正确答案：\n" + ques.getSanswer(), holder.correctAnswerView, context);
            holder.answerView.setText(TextStyleUtils.highlightText("您的答案：" + ques.getAnswer(), ques.getAnswer(), "#FF0000", 1.1f));
        }


        // The toggle's selected state follows the item's select flag; when selected it reads
        // "收起解析" and shows the parse layout, otherwise it reads "查看解析" and hides it.
        holder.parsingButton.setSelected(ques.isSelect());
        if (ques.isSelect()) {
            holder.parsingButton.setText("收起解析");
            holder.parseLayout.setVisibility(View.VISIBLE);
        } else {
            holder.parsingButton.setText("查看解析");
            holder.parseLayout.setVisibility(View.GONE);
        }

        // The video button appears only for a non-null, non-empty video parse URL.
        if (ques.getVideoParsing() != null && !ques.getVideoParsing().isEmpty()) {
            holder.videoButton.setVisibility(View.VISIBLE);
        } else {
            holder.videoButton.setVisibility(View.GONE);
        }

        // The parse text is filled when either fetched parse data or explanation text exists; the
        // correct rate is written only for types below 4.
        if (ques.getResQuesParse() != null || ques.getExplainText() != null) {
            TextStyleUtils.setHtmlText("解析：" + ques.getExplainText(), holder.explainTextView, context);
            if (ques.getType() < 4) {
                holder.rateView.setText("正确率：" + ques.getCorrectRate() + "%");
            }
        }

        // Comment formats: text containing "$#" is split there and its first piece is shown;
        // otherwise text containing "content" is read as JSON and its content field is shown;
        // anything else is shown as plain text with no attachments.
        if (ques.getComment() != null) {

            holder.commentLayout.setVisibility(View.VISIBLE);
            if (!ques.getComment().contains("$#")) {

                if (ques.getComment().contains("content")) {
                    try {
                        JSONObject data = new JSONObject(ques.getComment());
                        String content = data.optString("content");
                        holder.commentView.setText("评语：\n" + content);
                        // loadImages receives the whole comment and parses it again, this time
                        // into an AnswerBean, to collect the attachment lists.
                        loadImages(ques.getComment(), holder.commentList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.commentView.setText("评语：\n" + ques.getComment());
                    // A null adapter clears attachments left in this recycled holder by an earlier
                    // row.
                    holder.commentList.setAdapter(null);
                }
            } else {
                String[] comments = ques.getComment().split("\\$#");
                holder.commentView.setText("评语：\n" + comments[0]);
                loadImages(ques.getComment(), holder.commentList);
            }
        } else {
            holder.commentLayout.setVisibility(View.GONE);
            holder.commentView.setText("");
        }

        holder.parsingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the select flag on the list item at the position captured when this row
                // was bound.
                items.get(position).setSelect(!items.get(position).isSelect());
                // With no parse data held, the success callback of the fetch does the rebind;
                // otherwise the row is rebound right away. If the fetch fails, the flipped flag
                // shows only on the row's next bind.
                if (ques.getResQuesParse() == null && ques.getExplainText() == null) {
                    loadExplainParse(items.get(position).getId().toString(), position);
                } else {
                    notifyItemChanged(position);
                }
            }
        });

        holder.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PlayActivity with the question's video parse URL in its extras under
                // "url".
                Intent intent = new Intent();
                intent.setClass(context, PlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", ques.getVideoParsing());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.correctAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the correct answer shows images extracted from the question title, not
                // from the answer.
                showImageDialog(TextStyleUtils.extractImageUrls(ques.getTitle()));
            }
        });

        holder.orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // btnType 0 marks a tap on the order view; the position comes from the tag set
                    // during bind.
                    listener.onItemClicked((Integer) view.getTag(), 0);
                }
            }
        });

        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // btnType 1 marks a tap on the comment button.
                    listener.onItemClicked((Integer) view.getTag(), 1);
                }
            }
        });

    }

    /**
     * Builds the attachment grid for a comment and makes any tap show all of its attachments.
     */
    private void loadImages(String comment, RecyclerView rvCom) {

        ArrayList<String> images = new ArrayList<>();
        // In the "$#" format, each non-empty piece containing "http" is kept, so
        // "text$#urlA$#urlB" yields urlA and urlB when both contain "http", and the leading text
        // is dropped.
        if (comment.contains("$#")) {
            String[] urls = comment.split("\\$#");
            for (int i = 0; i < urls.length; i++) {
                if (!urls[i].isEmpty() && urls[i].contains("http")) {
                    images.add(urls[i]);
                }
            }
        } else {
            // In the other format, the comment is parsed as an AnswerBean, and its image, video,
            // audio and text lists are appended in that order.
            AnswerBean answerBean = GsonUtil.fromJsonTyped(comment, AnswerBean.class);
            images.addAll(answerBean.getImgs());
            images.addAll(answerBean.getVideos());
            images.addAll(answerBean.getAudio());
            images.addAll(answerBean.getTxts());
        }

        ImgAdapter imgAdapter = new ImgAdapter(images, context);
        rvCom.setAdapter(imgAdapter);
        imgAdapter.setOnItemClickListener(new ImgAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int pos, @NotNull String url) {
                // Any tap opens the dialog with the whole list, whichever cell was tapped.
                showImageDialog(images);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Sends an async GET with the user's token, selectedPosition as paperId and the question id,
     * tagged "reportAdp". On success the data field is parsed into ResQuesParse, stored on the
     * item at position, and that row is rebound. On failure the item is left unchanged.
     */
    private void loadExplainParse(String quesId, int position) {
        OkHttpUtil.getInstance().requestAsyncGet(new Api().getGET_QUES_PARSE(), "reportAdp",
                new NetCallBack() {
                    @Override
                    public void OnSuccess(BaseResp res) {
                        ResQuesParse quesParse = GsonUtil.fromJsonTyped(res.getData(), ResQuesParse.class);
                        items.get(position).setResQuesParse(quesParse);
                        notifyItemChanged(position);
                    }

                    @Override
                    public void OnFailed(String e, int code) {
                    }
                }, MyApplication.Companion.getInstance().getToken(), new Param("paperId", selectedPosition), new Param("questionId", quesId));
    }

    public void setFirstVisibility(int firstVisibility) {
        this.firstVisibility = firstVisibility;
    }

    public void setButtonVisibility(int buttonVisibility) {
        this.buttonVisibility = buttonVisibility;
    }

    private void showExplainImages(ExplainView view) {
        showImageDialog(view.getPic());
    }

    private void showImageDialog(ArrayList<String> images) {
        // An empty list returns early, so no dialog opens without images.
        if (images.isEmpty()) {
            return;
        }
        ImgShowDialog imgDialog = ImgShowDialog.Factory.createWithList(images);
        // Uses the FragmentManager passed to the constructor to show the dialog.
        imgDialog.show(fragmentManager, "adpter");
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        mRadioGroup radioGroup;
        mCheckGroup checkGroup;
        ExplainView explainView;
        ComplementView complementView;
        TextView parsingButton;
        TextView videoButton;
        TextView orderView;
        RelativeLayout parseLayout;
        TextView answerView;
        TextView correctAnswerView;
        TextView rateView;
        TextView explainTextView;
        TextView commentView;
        Button commentButton;
        LinearLayout commentLayout;
        RecyclerView commentList;

        ReportViewHolder(View item) {
            super(item);
            radioGroup = item.findViewById(R.id.rgReport);
            checkGroup = item.findViewById(R.id.cgReport);
            explainView = item.findViewById(R.id.evReport);
            complementView = item.findViewById(R.id.cvReport);
            parsingButton = item.findViewById(R.id.tvParsing);
            videoButton = item.findViewById(R.id.tvParseVideo);
            orderView = item.findViewById(R.id.tv_topic);
            parseLayout = item.findViewById(R.id.rParse);
            answerView = item.findViewById(R.id.tvTea);
            correctAnswerView = item.findViewById(R.id.tvStd);
            rateView = item.findViewById(R.id.tvRate);
            explainTextView = item.findViewById(R.id.tvParse);
            commentView = item.findViewById(R.id.tvCom);
            commentButton = item.findViewById(R.id.btn_comment);
            commentLayout = item.findViewById(R.id.llCom);
            commentList = item.findViewById(R.id.rvCom);
            // Each holder sets up its comment list as a four-column grid once, when it is created.
            commentList.setLayoutManager(new GridLayoutManager(context, 4));
        }
    }

    public interface OnItemActionListener {
        /**
         * btnType is 0 for the order view and 1 for the comment button.
         */
        void onItemClicked(int pos, int btnType);
    }
}
