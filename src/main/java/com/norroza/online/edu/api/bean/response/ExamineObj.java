/*
 * Describes one assessment as a tree of plain value holders: the outer object has ids, names, one
 * result bean and a list of module beans. Each module holds quota beans, and each quota bean holds
 * child quotas of its own type plus a result bean, which may be null, carrying files and a score
 * record. No method computes anything; each only reads or replaces one field, so totals, rankings
 * and selection flags are whatever was stored. Lists are returned by reference, so changing a
 * getter's result changes the owning object.
 */
package com.norroza.online.edu.api.bean.response;

import com.norroza.online.edu.api.bean.response.work.QuesFile;

import java.util.ArrayList;

public class ExamineObj {

    /**
     * This is a boxed Long, unlike the primitive ids in the nested beans, so getId can return
     * null, and unboxing that into a long throws NullPointerException.
     */
    private Long id;
    private String name;
    private String assessObject;
    private String periodRange;
    private AssessResultRespBean assessResultResp;
    /**
     * Typed only as Object, so readers must check its runtime type before casting; no shape is
     * fixed here.
     */
    private Object assessPeriodBaseResp;


    /**
     * Not initialised, unlike the nested quota lists, so getAssessModuleBaseResp returns null
     * until the setter runs.
     */
    private ArrayList<AssessModuleBaseRespBean> assessModuleBaseResp;
    private int difType;

    public int getDifType() {
        return difType;
    }

    public void setDifType(int difType) {
        this.difType = difType;
    }
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssessObject() {
        return assessObject;
    }

    public void setAssessObject(String assessObject) {
        this.assessObject = assessObject;
    }

    public String getPeriodRange() {
        return periodRange;
    }

    public void setPeriodRange(String periodRange) {
        this.periodRange = periodRange;
    }

    public AssessResultRespBean getAssessResultResp() {
        return assessResultResp;
    }

    public void setAssessResultResp(AssessResultRespBean assessResultResp) {
        this.assessResultResp = assessResultResp;
    }

    /**
     * Returns whatever object was stored, possibly null; the setter accepts any type.
     */
    public Object getAssessPeriodBaseResp() {
        return assessPeriodBaseResp;
    }

    public void setAssessPeriodBaseResp(Object assessPeriodBaseResp) {
        this.assessPeriodBaseResp = assessPeriodBaseResp;
    }

    /**
     * Returns the live list, not a copy, so sorting or removing entries through it changes the
     * modules seen by every holder of this object.
     */
    public ArrayList<AssessModuleBaseRespBean> getAssessModuleBaseResp() {
        return assessModuleBaseResp;
    }

    /**
     * Replaces the reference outright, so a null argument makes the getter return null again.
     */
    public void setAssessModuleBaseResp(ArrayList<AssessModuleBaseRespBean> assessModuleBaseResp) {
        this.assessModuleBaseResp = assessModuleBaseResp;
    }

    /**
     * Holds one user's result for the assessment: ids, names, avatar, two prize amounts, int
     * flags, and a composite score with a ranking, all stored exactly as set.
     */
    public static class AssessResultRespBean {

        /**
         * The ids here are long or int primitives, so an absent value reads as 0 rather than null.
         */
        private long id;
        private long userId;
        private String userName;
        private String avatar;
        /**
         * Both prize amounts are independent doubles; nothing here ties actuallyPrize to
         * competentPrize.
         */
        private double competentPrize;
        private double actuallyPrize;
        /**
         * Typed as Object, so callers must test its runtime type before use; it is null until set.
         */
        private Object updatePrizeReason;
        /**
         * isGrade and isChecked are ints, not booleans, so any value can be stored; the class does
         * not limit them to 0 and 1.
         */
        private int isGrade;
        private int isChecked;
        private int universityId;
        private String universityName;
        private int facultyId;
        private String facultyName;
        /**
         * compositeScore and ranking are set independently, and ranking is not derived from the
         * score here.
         */
        private double compositeScore;
        private int ranking;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public double getCompetentPrize() {
            return competentPrize;
        }

        public void setCompetentPrize(double competentPrize) {
            this.competentPrize = competentPrize;
        }

        public double getActuallyPrize() {
            return actuallyPrize;
        }

        public void setActuallyPrize(double actuallyPrize) {
            this.actuallyPrize = actuallyPrize;
        }

        public Object getUpdatePrizeReason() {
            return updatePrizeReason;
        }

        public void setUpdatePrizeReason(Object updatePrizeReason) {
            this.updatePrizeReason = updatePrizeReason;
        }

        public int getIsGrade() {
            return isGrade;
        }

        public void setIsGrade(int isGrade) {
            this.isGrade = isGrade;
        }

        public int getIsChecked() {
            return isChecked;
        }

        public void setIsChecked(int isChecked) {
            this.isChecked = isChecked;
        }

        public int getUniversityId() {
            return universityId;
        }

        public void setUniversityId(int universityId) {
            this.universityId = universityId;
        }

        public String getUniversityName() {
            return universityName;
        }

        public void setUniversityName(String universityName) {
            this.universityName = universityName;
        }

        public int getFacultyId() {
            return facultyId;
        }

        public void setFacultyId(int facultyId) {
            this.facultyId = facultyId;
        }

        public String getFacultyName() {
            return facultyName;
        }

        public void setFacultyName(String facultyName) {
            this.facultyName = facultyName;
        }

        public double getCompositeScore() {
            return compositeScore;
        }

        public void setCompositeScore(double compositeScore) {
            this.compositeScore = compositeScore;
        }

        public int getRanking() {
            return ranking;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }
    }

    /**
     * Holds one module of the assessment: its id, name, an int proportion, a total score and the
     * quota beans under it, plus a selection flag that starts false.
     */
    public static class AssessModuleBaseRespBean {

        /**
         * siftType is an int with no allowed set defined here, and it defaults to 0.
         */
        private int siftType;
        /**
         * Because the getter is isSelect and the setter is setSelect, JavaBeans-style
         * introspection names this property select rather than isSelect.
         */
        private boolean isSelect = false;
        private int id;
        private String name;
        /**
         * moduleProportion is an int, so a proportion is stored as a whole number; nothing checks
         * that the proportions of sibling modules add up to any total.
         */
        private int moduleProportion;
        /**
         * totalScore is stored, not summed from the quota beans, so it can differ from their
         * scores if they change later.
         */
        private double totalScore;
        /**
         * The list starts empty, so a new module can be iterated or filled without a null check;
         * the setter can still replace it with null.
         */
        private ArrayList<AssessQuotaBaseRespBean> assessQuotaBaseResp = new ArrayList<>();

        public int getSiftType() {
            return siftType;
        }

        public void setSiftType(int siftType) {
            this.siftType = siftType;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getModuleProportion() {
            return moduleProportion;
        }

        public void setModuleProportion(int moduleProportion) {
            this.moduleProportion = moduleProportion;
        }

        public double getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(double totalScore) {
            this.totalScore = totalScore;
        }

        /**
         * Returns the live list, so adding quota beans to it adds them to this module.
         */
        public ArrayList<AssessQuotaBaseRespBean> getAssessQuotaBaseResp() {
            return assessQuotaBaseResp;
        }

        public void setAssessQuotaBaseResp(ArrayList<AssessQuotaBaseRespBean> assessQuotaBaseResp) {
            this.assessQuotaBaseResp = assessQuotaBaseResp;
        }

        /**
         * Represents one quota node. Nesting is recursive through assessQuotaBaseResp, so a quota
         * can hold child quotas of the same type to any depth; parentId and level are plain ints
         * that nothing here checks against that nesting.
         */
        public static class AssessQuotaBaseRespBean {

            /**
             * Starts false; like the module flag, it is exposed as property select through
             * isSelect and setSelect.
             */
            private boolean isSelect = false;
            private int id;
            private int parentId;
            private String name;
            /**
             * finalIndicator and highestScore are typed Object, so their runtime type must be
             * checked before use.
             */
            private Object finalIndicator;
            /**
             * assessClaim, assessRule and scoringCriteria are free text, stored as given.
             */
            private String assessClaim;
            private String assessRule;
            private String scoringCriteria;
            /**
             * dataSource and scoreType are ints with no permitted values defined in this class.
             */
            private int dataSource;
            private int scoreType;
            private Object highestScore;
            /**
             * singleScorePlus and singleScoreMinus are Strings, not numbers, so a caller that
             * needs arithmetic must parse them and handle text that does not parse.
             */
            private String singleScorePlus;
            private String singleScoreMinus;
            /**
             * hasAssessRule, isWrite and isUpload are int flags, not booleans, so the class does
             * not limit them to 0 and 1.
             */
            private int hasAssessRule;
            private int isWrite;
            private int isUpload;
            /**
             * level defaults to 0 and is not updated when this node is added to another node's
             * list.
             */
            private int level;
            private String systemSource;
            /**
             * totalScore is independent of the child quotas and of the result bean's score;
             * neither one updates it.
             */
            private double totalScore;
            /**
             * Each node starts with its own empty child list, so walking the tree from a new node
             * needs no null check unless a setter stored null.
             */
            private ArrayList<AssessQuotaBaseRespBean> assessQuotaBaseResp = new ArrayList<>();
            /**
             * Not initialised, so a quota with no result reads null here, and callers must check
             * before reading its score or files.
             */
            private AssessQuotaResultRespBean assessQuotaResultResp;

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getParentId() {
                return parentId;
            }

            public void setParentId(int parentId) {
                this.parentId = parentId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Object getFinalIndicator() {
                return finalIndicator;
            }

            public void setFinalIndicator(Object finalIndicator) {
                this.finalIndicator = finalIndicator;
            }

            public String getAssessClaim() {
                return assessClaim;
            }

            public void setAssessClaim(String assessClaim) {
                this.assessClaim = assessClaim;
            }

            public String getAssessRule() {
                return assessRule;
            }

            public void setAssessRule(String assessRule) {
                this.assessRule = assessRule;
            }

            public String getScoringCriteria() {
                return scoringCriteria;
            }

            public void setScoringCriteria(String scoringCriteria) {
                this.scoringCriteria = scoringCriteria;
            }

            public int getDataSource() {
                return dataSource;
            }

            public void setDataSource(int dataSource) {
                this.dataSource = dataSource;
            }

            public int getScoreType() {
                return scoreType;
            }

            public void setScoreType(int scoreType) {
                this.scoreType = scoreType;
            }

            public Object getHighestScore() {
                return highestScore;
            }

            public void setHighestScore(Object highestScore) {
                this.highestScore = highestScore;
            }

            public String getSingleScorePlus() {
                return singleScorePlus;
            }

            public void setSingleScorePlus(String singleScorePlus) {
                this.singleScorePlus = singleScorePlus;
            }

            public String getSingleScoreMinus() {
                return singleScoreMinus;
            }

            public void setSingleScoreMinus(String singleScoreMinus) {
                this.singleScoreMinus = singleScoreMinus;
            }

            public int getHasAssessRule() {
                return hasAssessRule;
            }

            public void setHasAssessRule(int hasAssessRule) {
                this.hasAssessRule = hasAssessRule;
            }

            public int getIsWrite() {
                return isWrite;
            }

            public void setIsWrite(int isWrite) {
                this.isWrite = isWrite;
            }

            public int getIsUpload() {
                return isUpload;
            }

            public void setIsUpload(int isUpload) {
                this.isUpload = isUpload;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public String getSystemSource() {
                return systemSource;
            }

            public void setSystemSource(String systemSource) {
                this.systemSource = systemSource;
            }

            public double getTotalScore() {
                return totalScore;
            }

            public void setTotalScore(double totalScore) {
                this.totalScore = totalScore;
            }

            public AssessQuotaResultRespBean getAssessQuotaResultResp() {
                return assessQuotaResultResp;
            }

            public void setAssessQuotaResultResp(AssessQuotaResultRespBean assessQuotaResultResp) {
                this.assessQuotaResultResp = assessQuotaResultResp;
            }

            /**
             * Returns the live child list, so a recursive walk over the tree can add or remove
             * children in place.
             */
            public ArrayList<AssessQuotaBaseRespBean> getAssessQuotaBaseResp() {
                return assessQuotaBaseResp;
            }

            public void setAssessQuotaBaseResp(ArrayList<AssessQuotaBaseRespBean> assessQuotaBaseResp) {
                this.assessQuotaBaseResp = assessQuotaBaseResp;
            }

            /**
             * A standalone record of one score change: an id, text, a score type and type id, a
             * finish-times string, and the before and current scores. It is static, so it holds no
             * link to the quota that refers to it.
             */
            public static class AssessScoreRecord {
                private int id;
                private String description;
                private int scoreType;
                private int scoreTypeId;
                /**
                 * Here finishTimes is a String, while the result bean's finishTimes is an Object,
                 * so the two are not interchangeable without conversion.
                 */
                private String finishTimes;
                /**
                 * beforeScore and currentScore are stored separately, and no difference between
                 * them is computed here.
                 */
                private double beforeScore;
                private double currentScore;

                public void setCurrentScore(double currentScore) {
                    this.currentScore = currentScore;
                }

                public void setFinishTimes(String finishTimes) {
                    this.finishTimes = finishTimes;
                }

                public void setScoreTypeId(int scoreTypeId) {
                    this.scoreTypeId = scoreTypeId;
                }

                public void setScoreType(int scoreType) {
                    this.scoreType = scoreType;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setBeforeScore(double beforeScore) {
                    this.beforeScore = beforeScore;
                }

                public double getCurrentScore() {
                    return currentScore;
                }

                public String getFinishTimes() {
                    return finishTimes;
                }

                public int getScoreTypeId() {
                    return scoreTypeId;
                }

                public int getScoreType() {
                    return scoreType;
                }

                public String getDescription() {
                    return description;
                }

                public int getId() {
                    return id;
                }

                public double getBeforeScore() {
                    return beforeScore;
                }
            }

            /**
             * Holds the stored result of one quota: ids typed as Object, the assessing user's
             * name, a double score with a separate Object sysScore, a long time, text fields,
             * attached files, and a score record that may be null.
             */
            public static class AssessQuotaResultRespBean {

                private int id;
                /**
                 * assessPeriodId, assessQuotaId and assessUserId are Object, not numbers, so
                 * comparing them with the int ids of the quota and module needs a type check and
                 * conversion first.
                 */
                private Object assessPeriodId;
                private Object assessQuotaId;
                private Object assessUserId;
                private String assessUserName;
                /**
                 * score is a primitive double, so a missing score reads as 0.0 and cannot be told
                 * apart from a real zero; sysScore is an Object and can be null.
                 */
                private double score;
                private Object sysScore;
                /**
                 * time is a long with no unit or epoch defined in this class.
                 */
                private long time;
                private String assessDescription;
                private String description;
                private Object finishTimes;
                private String quotaResultContent;
                /**
                 * Starts as an empty list of QuesFile, so callers can iterate without a null check
                 * until a setter replaces it.
                 */
                private ArrayList<QuesFile> assessFileInfoRespList = new ArrayList<>();
                /**
                 * Not initialised, so getAssessScoreRecord returns null when no record was set.
                 */
                private AssessScoreRecord assessScoreRecord;

                public AssessScoreRecord getAssessScoreRecord() {
                    return assessScoreRecord;
                }

                public void setAssessScoreRecord(AssessScoreRecord assessScoreRecord) {
                    this.assessScoreRecord = assessScoreRecord;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public Object getAssessPeriodId() {
                    return assessPeriodId;
                }

                public void setAssessPeriodId(Object assessPeriodId) {
                    this.assessPeriodId = assessPeriodId;
                }

                public Object getAssessQuotaId() {
                    return assessQuotaId;
                }

                public void setAssessQuotaId(Object assessQuotaId) {
                    this.assessQuotaId = assessQuotaId;
                }

                public Object getAssessUserId() {
                    return assessUserId;
                }

                public void setAssessUserId(Object assessUserId) {
                    this.assessUserId = assessUserId;
                }

                public String getAssessUserName() {
                    return assessUserName;
                }

                public void setAssessUserName(String assessUserName) {
                    this.assessUserName = assessUserName;
                }

                public double getScore() {
                    return score;
                }

                public void setScore(double score) {
                    this.score = score;
                }

                public Object getSysScore() {
                    return sysScore;
                }

                public void setSysScore(Object sysScore) {
                    this.sysScore = sysScore;
                }

                public long getTime() {
                    return time;
                }

                public void setTime(long time) {
                    this.time = time;
                }

                public String getAssessDescription() {
                    return assessDescription;
                }

                public void setAssessDescription(String assessDescription) {
                    this.assessDescription = assessDescription;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public Object getFinishTimes() {
                    return finishTimes;
                }

                public void setFinishTimes(Object finishTimes) {
                    this.finishTimes = finishTimes;
                }

                public String getQuotaResultContent() {
                    return quotaResultContent;
                }

                public void setQuotaResultContent(String quotaResultContent) {
                    this.quotaResultContent = quotaResultContent;
                }

                public ArrayList<QuesFile> getAssessFileInfoRespList() {
                    return assessFileInfoRespList;
                }

                public void setAssessFileInfoRespList(ArrayList<QuesFile> assessFileInfoRespList) {
                    this.assessFileInfoRespList = assessFileInfoRespList;
                }

            }
        }

    }
}
