/*
 * Carries one category row: its kid, which DBMgr keys and updates by, its pid and name, and the
 * paging counters stored with it. DBMgr copies each field to and from its column through the
 * getters and setters. A new instance has every counter at 0 and a null name until the setters
 * run.
 */
package com.datas;

/**
 * A category of the catalogue with its paging state: the UI and cache page the list is at, and the
 * totals from the last movie list parsed for it.
 */
public class VODKind {
    /**
     * Stored, but not part of the kind's key, so updateVodKind can change it.
     */
    public int pid;
    /**
     * Unique among stored kinds: inserting a second kind with the same kid replaces the first.
     */
    public int kid;
    public String name;
    public int uiPageIndex;
    public int cachePageMod;
    public int cachePageIndex;
    public int cachePageTotalNum;
    public int uiPageTotalNum;
    public int totalMovieNum;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUiPageIndex() {
        return uiPageIndex;
    }

    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }

    public int getCachePageMod() {
        return cachePageMod;
    }

    public void setCachePageMod(int cachePageMod) {
        this.cachePageMod = cachePageMod;
    }

    public int getCachePageIndex() {
        return cachePageIndex;
    }

    public void setCachePageIndex(int cachePageIndex) {
        this.cachePageIndex = cachePageIndex;
    }

    public int getCachePageTotalNum() {
        return cachePageTotalNum;
    }

    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }

    public int getUiPageTotalNum() {
        return uiPageTotalNum;
    }

    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }

    public int getTotalMovieNum() {
        return totalMovieNum;
    }

    public void setTotalMovieNum(int totalMovieNum) {
        this.totalMovieNum = totalMovieNum;
    }

    @Override
    public String toString() {
        // Prints all nine fields, with cachePageIndex before cachePageMod.
        return "VODKind{kid=" + kid + ", pid=" + pid + ", name=" + name + ", uiPageIndex=" + uiPageIndex
                + ", cachePageIndex=" + cachePageIndex + ", cachePageMod=" + cachePageMod
                + ", cachePageTotalNum=" + cachePageTotalNum + ", uiPageTotalNum=" + uiPageTotalNum
                + ", totalMovieNum=" + totalMovieNum + "}";
    }
}
