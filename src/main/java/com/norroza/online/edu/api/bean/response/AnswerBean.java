package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;
import com.norroza.online.edu.api.bean.response.work.QuesFile;

/**
 * A written answer: its text and the files attached to it.
 */
public class AnswerBean {
    private String content;
    private ArrayList<String> imgs = new ArrayList<>();
    private ArrayList<String> videos = new ArrayList<>();
    private ArrayList<String> audio = new ArrayList<>();
    private ArrayList<String> txts = new ArrayList<>();
    private ArrayList<QuesFile> docs = new ArrayList<>();
    private ArrayList<QuesFile> zips = new ArrayList<>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public ArrayList<String> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<String> videos) {
        this.videos = videos;
    }

    public ArrayList<String> getAudio() {
        return audio;
    }

    public void setAudio(ArrayList<String> audio) {
        this.audio = audio;
    }

    public ArrayList<String> getTxts() {
        return txts;
    }

    public void setTxts(ArrayList<String> txts) {
        this.txts = txts;
    }

    public ArrayList<QuesFile> getDocs() {
        return docs;
    }

    public void setDocs(ArrayList<QuesFile> docs) {
        this.docs = docs;
    }

    public ArrayList<QuesFile> getZips() {
        return zips;
    }

    public void setZips(ArrayList<QuesFile> zips) {
        this.zips = zips;
    }
}
