package com.datas;

/**
 * One play url of a movie, at position urlIndex of its list.
 */
public class VODMovieUrl {
    public int kid;
    public int pid;
    public int mid;
    public int urlIndex;
    public String url;

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "VODMovieUrl{kid=" + kid + ", pid=" + pid + ", mid=" + mid + ", urlIndex=" + urlIndex + ", url=" + url
                + "}";
    }
}
