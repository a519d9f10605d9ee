package com.datas;

/**
 * One movie of a kind's list: its id, title, poster and the kind it was listed under.
 */
public class VODMovie {
    public int mid;
    public int kid;
    public int pid;
    public String title;
    public String img;
    // The last play position, -1 when it was never played
    public int playPos;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    @Override
    public String toString() {
        return "VODMovie{mid=" + mid + ", kid=" + kid + ", pid=" + pid + ", title=" + title + ", img=" + img
                + ", playPos=" + playPos + "}";
    }
}
