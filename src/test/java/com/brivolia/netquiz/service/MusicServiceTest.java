/*
 * Checks that background music plays while a quiz activity is in front and stops when that
 * activity pauses. It also checks that the music stays off when the setting is turned off before
 * the quiz opens.
 */
package com.brivolia.netquiz.service;

import android.preference.PreferenceManager;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MusicServiceTest extends Fixtures {

    @Test
    public void musicPlaysWhileAQuizIsInFront() throws Exception {
        sync(2);
        openSet(1);
        assertTrue(mMusicService.mMediaPlayer.isPlaying());

        mActivities.get(0).pause();
        assertFalse(mMusicService.mMediaPlayer.isPlaying());
    }

    @Test
    public void noMusicWhenTheSettingIsOff() throws Exception {
        sync(2);
        // commit writes the setting synchronously, so it is in place before the quiz is opened.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.background_music_key), false).commit();
        openSet(1);
        assertFalse(mMusicService.mMediaPlayer.isPlaying());
    }
}
