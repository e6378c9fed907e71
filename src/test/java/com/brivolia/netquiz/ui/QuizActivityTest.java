/*
 * Drives QuizActivity under Robolectric through whole takes of a question set or a random quiz,
 * then checks what was written to DatabaseHelper and SharedPreferencesHelper. The helpers text,
 * answer and startedActions read the screen, tap an answer button and drain the started intents.
 * Each advances the main looper by a fixed time so that work the activity posted runs before the
 * next assertion. answer takes the question's id from its text and matches the right answer's text
 * from it, so a test can pick right or wrong without knowing the button order. Tests that end a
 * take idle one or two more seconds before reading the database.
 */
package com.brivolia.netquiz.ui;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.model.Question;
import com.brivolia.netquiz.model.QuestionSet;
import com.brivolia.netquiz.model.RandomQuiz;
import com.brivolia.netquiz.ui.activity.QuizActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizActivityTest extends Fixtures {

    /**
     * The view with this id must be a TextView, or the cast throws ClassCastException.
     */
    protected static String text(QuizActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the right or a wrong answer of the question shown, waits for the next one and returns
     * the id of the question answered. The right answer's id is the question's id * 10 + 1.
     */
    protected static long answer(QuizActivity activity, boolean correctly) {
        // The question text is "Question <id>", so removing the prefix leaves the id; for example,
        // "Question 12" gives 12, and the right answer's text is then "Answer 121".
        long questionId = Long.parseLong(text(activity, R.id.textview_question).substring("Question ".length()));
        for (int id : new int[]{R.id.button_answer_01, R.id.button_answer_02, R.id.button_answer_03, R.id.button_answer_04}) {
            Button button = activity.findViewById(id);
            // Comparing the match with correctly picks the first right button when correctly is
            // true, or the first other button when it is false; if no button matches, nothing is
            // clicked.
            if (button.getText().toString().equals("Answer " + (questionId * 10 + 1)) == correctly) {
                button.performClick();
                break;
            }
        }
        // Advancing the main looper by 1100 ms runs any work posted within that time, so the
        // caller reads the screen after it.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return questionId;
    }

    protected static ArrayList<String> startedActions(QuizActivity activity) {
        // Idling 200 ms first records activities the quiz starts after a short delay before the
        // queue is drained.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        ArrayList<String> actions = new ArrayList<>();
        ShadowActivity shadowActivity = shadowOf(activity);
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue,
        // and a later call sees only newer intents.
        for (Intent intent; (intent = shadowActivity.getNextStartedActivity()) != null; ) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void takeStoresEachAnswerAndTheTake() throws Exception {
        sync(2);
        QuizActivity activity = openSet(1);
        // A fresh set 1 shows its first question of four.
        assertEquals("1/4", text(activity, R.id.textview_question_ordinal));

        long right = answer(activity, true);
        assertEquals("2/4", text(activity, R.id.textview_question_ordinal));
        // The score button shows the score: its text, not scaled away.
        FloatingActionButton fabScore = activity.findViewById(R.id.fab_score);
        float[] matrix = new float[9];
        fabScore.getImageMatrix().getValues(matrix);
        // MSCALE_X is the horizontal scale, and zero would collapse the drawable to nothing.
        assertTrue(matrix[Matrix.MSCALE_X] > 0);
        assertTrue(fabScore.getDrawable().getIntrinsicWidth() > 0);
        // Three wrong answers end the four-question take, and none of them is the question
        // answered right.
        for (int i = 0; i < 3; i++) {
            assertNotEquals(right, answer(activity, false));
        }
        // Two more seconds let the end-of-take writes finish before the database is read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // With one right and three wrong answers, every question is marked answered, only the
        // right one is marked correct, and only the wrong ones get an incorrect count.
        for (Question question : DatabaseHelper.getQuestions(1, 1)) {
            assertEquals(1, question.answeredLastTime);
            assertEquals(question.id == right ? 1 : 0, question.answeredCorrectlyLastTime);
            assertEquals(question.id == right ? 0 : 1, question.timesIncorrectlyAnswered);
        }
        QuestionSet set = DatabaseHelper.getQuestionSet(1);
        // A finished take sets the mode back to 0 and counts one normal take.
        assertEquals(0, set.mode);
        assertEquals(1, set.numberOfNormalTakes);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_score_final).getVisibility());

        activity.findViewById(R.id.view_finish).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the finish view makes the activity finish once the looper has run.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueAsksOnlyTheUnansweredAndCountsTheEarlierOnes() throws Exception {
        sync(2);
        // The setup marks all of set 1 unanswered, then stores question 12 as answered right and
        // sets the set's mode to 2, so question 12 is the only one answered before.
        DatabaseHelper.updateQuestionsAnsweredAndAnsweredCorrectlyLastTime(1, 0, 0);
        DatabaseHelper.updateQuestion(12, 1, 0, 1, 1, 0, 1, 1, 0);
        DatabaseHelper.updateQuestionSetMode(1, 2);

        QuizActivity activity = openSet(2);
        // Opening with 2 starts after the question already answered, at 2/4.
        assertEquals("2/4", text(activity, R.id.textview_question_ordinal));
        for (int i = 0; i < 3; i++) {
            // The three remaining questions are asked, and question 12 never again.
            assertNotEquals(12, answer(activity, true));
        }
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));

        QuestionSet set = DatabaseHelper.getQuestionSet(1);
        // Three right answers now plus the earlier one make 4, and the continued take counts as
        // one normal take.
        assertEquals(4, set.numberOfCorrectlyAnsweredQuestions);
        assertEquals(1, set.numberOfNormalTakes);
        assertEquals(0, set.mode);
    }

    @Test
    public void improveAsksTheWronglyAnswered() throws Exception {
        sync(2);
        // The setup marks every question answered right, then sets question 13 back to wrong,
        // leaving exactly one question to improve.
        DatabaseHelper.updateQuestionsAnsweredAndAnsweredCorrectlyLastTime(1, 1, 1);
        DatabaseHelper.updateQuestion(13, 1, 0, 1, 0, 0, 0, 0, 1);
        DatabaseHelper.updateQuestionSetModeAndNumberOfTakes(1, 0, 1, 0);

        QuizActivity activity = openSet(3);
        // Only question 13 is asked, so the ordinal is 1/1.
        assertEquals("1/1", text(activity, R.id.textview_question_ordinal));
        assertEquals(13, answer(activity, true));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));

        QuestionSet set = DatabaseHelper.getQuestionSet(1);
        // Answering it right brings all four to correct and counts one improve take.
        assertEquals(4, set.numberOfCorrectlyAnsweredQuestions);
        assertEquals(1, set.numberOfImproveTakes);
    }

    @Test
    public void finishedRandomQuizOfFiveIsCounted() throws Exception {
        sync(2, 3);
        // The activity is launched directly with a RandomQuiz of five questions instead of a set.
        Intent intent = new Intent().putExtra("is_random", true)
                .putExtra("random_quiz", new RandomQuiz("Random", 5, "random_05", 0));
        QuizActivity activity = launch(QuizActivity.class, intent).get();
        for (int i = 0; i < 5; i++) {
            answer(activity, true);
        }
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Only the five-question counter goes up and the ten-question one stays at 0, while the
        // five right answers count as five uniquely correct ones.
        assertEquals(1, SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf05QuestionsFinished(mApp));
        assertEquals(5, DatabaseHelper.getNumberOfUniquelyCorrectAnswers());
        assertEquals(0, SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf10QuestionsFinished(mApp));
    }

    @Test
    public void shareSendsTheQuestionsLink() throws Exception {
        sync(2);
        QuizActivity activity = openSet(1);
        String question = text(activity, R.id.textview_question);

        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent share;
        // The loop skips intents started before the ACTION_SEND one. If none is started,
        // getNextStartedActivity returns null and getAction throws, which fails the test.
        do {
            share = shadowOf(activity).getNextStartedActivity();
        } while (!Intent.ACTION_SEND.equals(share.getAction()));
        // The shared link ends with the id of the question on screen.
        assertEquals("http://quiz-server.example/share/" + question.substring("Question ".length()),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void timeAnsweringIsCountedWhileTheQuizIsInFront() throws Exception {
        sync(2);
        openSet(1);
        // The test passes once the stored time spent answering has grown above zero while the quiz
        // is open.
        idleUntil(() -> SharedPreferencesHelper.Statistics.getTimeSpentAnsweringQuestions(mApp) > 0);
    }

    @Test
    public void adIsShownOnlyWithoutADonation() throws Exception {
        sync(2);
        // A freshly opened quiz is expected to start an intent with this action.
        String showAd = "com.google.android.gms.ads.SHOW_INTERSTITIAL";
        assertTrue(startedActions(openSet(1)).contains(showAd));

        SharedPreferencesHelper.Data.setDonated(mApp, true);
        // Once a donation is stored, a newly opened quiz starts no such intent.
        assertFalse(startedActions(openSet(1)).contains(showAd));
    }
}
