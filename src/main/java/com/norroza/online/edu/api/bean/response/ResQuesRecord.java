package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page of questions the user collected or got wrong.
 */
public class ResQuesRecord {
    private ArrayList<ListBean> list;
    private boolean hasNextPage;

    public ArrayList<ListBean> getList() {
        return list;
    }

    public void setList(ArrayList<ListBean> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * A collected or wrong question; parcelable, as it is handed to the question detail screen.
     */
    public static class ListBean implements Parcelable {
        private String id;
        private int questionId;
        private String questionContent;
        private String subjectName;
        private String majorName;
        private long createTime;
        private boolean isSelect;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getQuestionId() {
            return questionId;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }

        public String getQuestionContent() {
            return questionContent;
        }

        public void setQuestionContent(String questionContent) {
            this.questionContent = questionContent;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public String getMajorName() {
            return majorName;
        }

        public void setMajorName(String majorName) {
            this.majorName = majorName;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        public ListBean() {
        }
    
        protected ListBean(Parcel in) {
            id = in.readString();
            questionId = in.readInt();
            questionContent = in.readString();
            subjectName = in.readString();
            majorName = in.readString();
            createTime = in.readLong();
            isSelect = in.readByte() != 0;
        }
    
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeInt(questionId);
            dest.writeString(questionContent);
            dest.writeString(subjectName);
            dest.writeString(majorName);
            dest.writeLong(createTime);
            dest.writeByte((byte) (isSelect ? 1 : 0));
        }
    
        @Override
        public int describeContents() {
            return 0;
        }
    
        public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }
    
            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
