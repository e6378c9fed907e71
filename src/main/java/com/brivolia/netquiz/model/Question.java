package com.brivolia.netquiz.model;

import com.brivolia.netquiz.BuildConfig;
import com.brivolia.netquiz.app.App;

import java.io.Serializable;

/**
 * A question of a set, with the user's answers to it kept as 0 or 1 flags and counters.
 */
public class Question implements Serializable {
    public long id;
    public String content;
    public String photoId;
    public long questionSetId;
    public int answeredLastTime;
    public int answeredLastTimeInRandom;
    public int answeredFirstTime;
    public int answeredCorrectlyLastTime;
    public int answeredCorrectlyLastTimeInRandom;
    public int answeredCorrectlyFirstTime;
    public int timesCorrectlyAnswered;
    public int timesIncorrectlyAnswered;

    public String getPhotoUrl() {
        return App.getServerUrl(BuildConfig.PHOTO_URL) + photoId;
    }
}
