package com.norroza.online.edu.api.bean.request;

import java.util.ArrayList;
import com.norroza.online.edu.api.bean.response.work.QuesAudios;

/**
 * Request body handing in a test's answers.
 */
public class ReqCommitTest {
    private long id;
    private int type;
    private Long userId;
    private int classId;
    private String costTime;
    private ArrayList<AnswersBean> answers;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getCostTime() {
        return costTime;
    }

    public void setCostTime(String costTime) {
        this.costTime = costTime;
    }

    public ArrayList<AnswersBean> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<AnswersBean> answers) {
        this.answers = answers;
    }

    public static class AnswersBean {
        private Long id;
        private String answer;
        private ArrayList<QuesAudios> tworkQuestionAudioList;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public ArrayList<QuesAudios> getTworkQuestionAudioList() {
            return tworkQuestionAudioList;
        }

        public void setTworkQuestionAudioList(ArrayList<QuesAudios> tworkQuestionAudioList) {
            this.tworkQuestionAudioList = tworkQuestionAudioList;
        }
    }
}
