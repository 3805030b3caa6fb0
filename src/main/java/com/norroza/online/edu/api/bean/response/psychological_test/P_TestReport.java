package com.norroza.online.edu.api.bean.response.psychological_test;

import java.util.ArrayList;

/**
 * Psychological test statistics of a class.
 */
public class P_TestReport {
    private ArrayList<ClassesTestReport> classesTestReportStatisticsList;

    public ArrayList<ClassesTestReport> getClassesTestReportStatisticsList() {
        return classesTestReportStatisticsList;
    }

    public void setClassesTestReportStatisticsList(ArrayList<ClassesTestReport> classesTestReportStatisticsList) {
        this.classesTestReportStatisticsList = classesTestReportStatisticsList;
    }

    public static class ClassesTestReport {
        private int measureId;
        private String measureName;
        private int measureType;
        private String statisticsResult;
        private int alreadyNumber;
        private int notNumber;

        public int getMeasureId() {
            return measureId;
        }

        public void setMeasureId(int measureId) {
            this.measureId = measureId;
        }

        public String getMeasureName() {
            return measureName;
        }

        public void setMeasureName(String measureName) {
            this.measureName = measureName;
        }

        public int getMeasureType() {
            return measureType;
        }

        public void setMeasureType(int measureType) {
            this.measureType = measureType;
        }

        public String getStatisticsResult() {
            return statisticsResult;
        }

        public void setStatisticsResult(String statisticsResult) {
            this.statisticsResult = statisticsResult;
        }

        public int getAlreadyNumber() {
            return alreadyNumber;
        }

        public void setAlreadyNumber(int alreadyNumber) {
            this.alreadyNumber = alreadyNumber;
        }

        public int getNotNumber() {
            return notNumber;
        }

        public void setNotNumber(int notNumber) {
            this.notNumber = notNumber;
        }
    }
}
