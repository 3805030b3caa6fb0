package com.norroza.online.edu.api.bean.response;

import android.net.Uri;

/**
 * A picture or video of the device gallery, with whether it is picked.
 */
public class PicBean {
    private String path;
    private Uri uri;
    private long size;
    private boolean isSelect;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
