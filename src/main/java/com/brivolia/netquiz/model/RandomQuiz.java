/*
 * Holds what a random quiz card shows: its name, its number of questions and its photo.
 * getPhotoUrl joins the photo id to the photo base url, whose host App.getServerUrl may swap.
 */
package com.brivolia.netquiz.model;

import com.brivolia.netquiz.BuildConfig;
import com.brivolia.netquiz.app.App;

import java.io.Serializable;

/**
 * A quiz of numberOfQuestions questions drawn at random from every set.
 */
public class RandomQuiz implements Serializable {
    public String name;
    public int numberOfQuestions;
    public String photoId;
    public int hasLargePhoto;

    public RandomQuiz(String name, int numberOfQuestions, String photoId, int hasLargePhoto) {
        this.name = name;
        this.numberOfQuestions = numberOfQuestions;
        this.photoId = photoId;
        this.hasLargePhoto = hasLargePhoto;
    }

    public String getPhotoUrl() {
        return App.getServerUrl(BuildConfig.PHOTO_URL) + photoId;
    }
}
