package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * Unread message counts, in total and per message type.
 */
public class RedPoint {
    private int instationCount;
    private ArrayList<InstationMsgTypeCountRespListBean> instationMsgTypeCountRespList;

    public int getInstationCount() {
        return instationCount;
    }

    public void setInstationCount(int instationCount) {
        this.instationCount = instationCount;
    }

    public ArrayList<InstationMsgTypeCountRespListBean> getInstationMsgTypeCountRespList() {
        return instationMsgTypeCountRespList;
    }

    public void setInstationMsgTypeCountRespList(ArrayList<InstationMsgTypeCountRespListBean> instationMsgTypeCountRespList) {
        this.instationMsgTypeCountRespList = instationMsgTypeCountRespList;
    }

    public static class InstationMsgTypeCountRespListBean {
        private int type;
        private int count;
        private ResNotice.Notice lastMessageDTO;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public ResNotice.Notice getLastMessageDTO() {
            return lastMessageDTO;
        }

        public void setLastMessageDTO(ResNotice.Notice lastMessageDTO) {
            this.lastMessageDTO = lastMessageDTO;
        }
    }
}
