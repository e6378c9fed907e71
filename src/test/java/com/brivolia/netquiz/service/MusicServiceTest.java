package com.brivolia.netquiz.service;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.model.QuestionSet;
import com.brivolia.netquiz.ui.activity.QuizActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MusicServiceTest extends Fixtures {

    protected ActivityController<QuizActivity> openQuiz() {
        QuestionSet set = DatabaseHelper.getQuestionSets(1).get(0);
        set.mode = 1;
        Intent intent = new Intent().putExtra("question_set", set);
        return Robolectric.buildActivity(QuizActivity.class, intent).setup();
    }

    @Test
    public void musicPlaysWhileAQuizIsInFront() throws Exception {
        sync(2);
        ActivityController<QuizActivity> quiz = openQuiz();
        assertTrue(mMusicService.mMediaPlayer.isPlaying());

        quiz.pause();
        assertFalse(mMusicService.mMediaPlayer.isPlaying());
    }

    @Test
    public void noMusicWhenTheSettingIsOff() throws Exception {
        sync(2);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.background_music_key), false).commit();
        openQuiz();
        assertFalse(mMusicService.mMediaPlayer.isPlaying());
    }
}
