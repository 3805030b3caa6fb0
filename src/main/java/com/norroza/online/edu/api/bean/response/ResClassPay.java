package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * Class fee statistics, one entry per school year.
 */
public class ResClassPay {
    private ArrayList<YearResp> signCostItemRespList;

    public ArrayList<YearResp> getSignCostItemRespList() {
        return signCostItemRespList;
    }

    public void setSignCostItemRespList(ArrayList<YearResp> signCostItemRespList) {
        this.signCostItemRespList = signCostItemRespList;
    }

    public static class YearResp {
        private String yearName;
        private String count;
        private ArrayList<TeachStudent> signCostStudentRespList;

        public String getYearName() {
            return yearName;
        }

        public void setYearName(String yearName) {
            this.yearName = yearName;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public ArrayList<TeachStudent> getSignCostStudentRespList() {
            return signCostStudentRespList;
        }

        public void setSignCostStudentRespList(ArrayList<TeachStudent> signCostStudentRespList) {
            this.signCostStudentRespList = signCostStudentRespList;
        }
    }
}
