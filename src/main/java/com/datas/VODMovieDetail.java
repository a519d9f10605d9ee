/*
 * Holds one movie detail as DBMgr stores it, keyed by title rather than by any movie id. Every
 * text field is a plain string stored as it is. pageTitles is the one list; it is kept here as an
 * ArrayList and joined into a single comma-separated column when stored.
 */
package com.datas;

import java.util.ArrayList;

/**
 * A movie's detail page: its text fields, poster, how many play urls it has and the titles of the
 * pages those urls are grouped in.
 */
public class VODMovieDetail {
    /**
     * The detail's only key in the store: a second detail with the same title replaces the first.
     */
    public String title;
    public String area;
    public String language;
    public String year;
    public String director;
    public String actor;
    public String content;
    public String imgUrl;
    public String duration;
    /**
     * Kept apart from pageTitles; the class does not check one against the other.
     */
    public int playUrlNum;
    /**
     * Null is stored as a null column and an empty list as an empty string.
     */
    public ArrayList<String> pageTitles;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getPlayUrlNum() {
        return playUrlNum;
    }

    public void setPlayUrlNum(int playUrlNum) {
        this.playUrlNum = playUrlNum;
    }

    public ArrayList<String> getPageTitles() {
        return pageTitles;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes to it later show up here.
     */
    public void setPageTitles(ArrayList<String> pageTitles) {
        this.pageTitles = pageTitles;
    }
}
