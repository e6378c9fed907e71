/*
 * Checks what one call to App.getAndSaveQuizData leaves in the database and shared preferences in
 * three cases: after a first download, after a later one that brings older sets, and when the
 * server is down. Its boolean result is asserted each time: true when the download succeeds and
 * false when it fails.
 */
package com.brivolia.netquiz.app;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.model.QuestionSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppSyncTest extends Fixtures {

    @Test
    public void firstSyncStoresWhatWasServedAndShowsEverySet() throws Exception {
        long before = System.currentTimeMillis();
        serve(1, 2);

        assertTrue(App.getAndSaveQuizData(mApp));

        assertEquals(2, DatabaseHelper.getCategories().size());
        // Two sets of four questions each give 8.
        assertEquals(8, DatabaseHelper.getNumberOfAvailableQuestions());
        QuestionSet lastWeeks = DatabaseHelper.getQuestionSet(1);
        assertTrue(lastWeeks.isForLastWeek());
        assertEquals(1, lastWeeks.visible);
        assertEquals(1, lastWeeks.notificationShown);
        assertTrue(SharedPreferencesHelper.Data.getLastSyncTimestamp(mApp) >= before);
        assertTrue(SharedPreferencesHelper.Data.getLocalLastSyncTimestamp(mApp) >= before);
        assertEquals("random_10", SharedPreferencesHelper.Data.getRandomQuizOf10QuestionsPhotoId(mApp));
    }

    @Test
    public void laterSyncShowsSetsEndedBeforeLastWeekOnly() throws Exception {
        sync(3);
        serve(3, 1, 2);

        assertTrue(App.getAndSaveQuizData(mApp));

        assertEquals(1, DatabaseHelper.getQuestionSet(3).visible);
        QuestionSet lastWeeks = DatabaseHelper.getQuestionSet(2);
        // On a sync after the first one, last week's set is stored hidden, with its notification
        // not marked as shown.
        assertEquals(0, lastWeeks.visible);
        assertEquals(0, lastWeeks.notificationShown);
        assertEquals(2, DatabaseHelper.getLastQuestionSet().id);

        // Nothing changed on the server since: nothing is served and what is stored stays.
        assertTrue(App.getAndSaveQuizData(mApp));
        // The three served sets hold four questions each, so a request for 20 is capped at the 12
        // stored.
        assertEquals(12, DatabaseHelper.getRandomQuestions(20).size());
    }

    @Test
    public void failedDownloadReturnsFalseAndKeepsTheData() throws Exception {
        sync(2);
        long lastSyncTimestamp = SharedPreferencesHelper.Data.getLastSyncTimestamp(mApp);
        // Stopping the server makes the next download fail.
        mServer.stop(0);

        assertFalse(App.getAndSaveQuizData(mApp));

        assertEquals(4, DatabaseHelper.getNumberOfAvailableQuestions());
        assertEquals(lastSyncTimestamp, SharedPreferencesHelper.Data.getLastSyncTimestamp(mApp));
    }
}
