package com.brivolia.netquiz.model;

import com.brivolia.netquiz.BuildConfig;
import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.helper.TimeHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A weekly set of questions. mode is 0 when no take is running, 1 for a take or retake, 2 for a
 * take being continued and 3 for improving the score; the last three fields are counted by the
 * queries that read the set.
 */
public class QuestionSet implements Serializable {
    public long id;
    public String name;
    public String description;
    public Date dateFrom;
    public Date dateTo;
    public String photoId;
    public int hasLargePhoto;
    public int showDate;
    public long categoryId;
    public int notificationShown;
    public int visible;
    public int mode;
    public int numberOfNormalTakes;
    public int numberOfImproveTakes;
    public int numberOfQuestions;
    public int numberOfAnsweredQuestions;
    public int numberOfCorrectlyAnsweredQuestions;

    /**
     * True when the set's dates lie in last week, from Monday to Sunday.
     */
    public boolean isForLastWeek() {
        return !dateFrom.before(TimeHelper.getWeekStart(-1).getTime())
                && dateTo.before(TimeHelper.getWeekStart(0).getTime());
    }

    public String getPhotoUrl() {
        return App.getServerUrl(BuildConfig.PHOTO_URL) + photoId;
    }

    public String getFromTo() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
        return dateFormat.format(dateFrom) + " - " + dateFormat.format(dateTo);
    }

    public String getFromToWithYear() {
        return getFromTo() + " " + new SimpleDateFormat("yyyy", Locale.getDefault()).format(dateTo);
    }
}
