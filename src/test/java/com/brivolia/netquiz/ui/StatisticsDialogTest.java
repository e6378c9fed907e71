/*
 * Fills the database and preferences with known counts, opens the statistics dialog from
 * MainActivity's drawer and checks each figure it shows. The dialog is found through the support
 * fragment manager under the tag "StatisticsDialog", and its views are read as text. The time
 * shown adds the stored seconds to those counted while the activity runs, so the test matches it
 * against a range. It then waits for the value to change, which shows that the timer updates the
 * open dialog.
 */
package com.brivolia.netquiz.ui;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatisticsDialogTest extends Fixtures {

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsAndTheTimeInAppAsItTicks() throws Exception {
        sync(2, 3);
        // Set 1 taken: three right and one wrong; one random quiz of 5 finished.
        DatabaseHelper.updateQuestionsAnsweredAndAnsweredCorrectlyLastTime(1, 1, 1);
        DatabaseHelper.updateQuestion(11, 1, 0, 1, 1, 0, 1, 1, 0);
        DatabaseHelper.updateQuestion(12, 1, 0, 1, 1, 0, 1, 1, 0);
        DatabaseHelper.updateQuestion(13, 1, 0, 1, 1, 0, 1, 1, 0);
        DatabaseHelper.updateQuestion(14, 1, 0, 1, 0, 0, 0, 0, 1);
        DatabaseHelper.updateQuestionSetModeAndNumberOfTakes(1, 0, 1, 0);
        SharedPreferencesHelper.Statistics.setNumberOfRandomQuizesOf05QuestionsFinished(mApp, 1);
        SharedPreferencesHelper.Statistics.setMostUniquelyCorrectAnswersInRow(mApp, 3);
        SharedPreferencesHelper.Statistics.setTimeSpentInApp(mApp, 3725);
        MainActivity activity = launch(MainActivity.class, null).get();

        clickDrawerItem(activity, R.id.menu_statistics);

        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StatisticsDialog")).getDialog();
        assertEquals("4", text(dialog, R.id.textview_stats_number_of_total_questions_answered));
        // The four questions answered are half of those available, which gives 50%.
        assertEquals("50%", text(dialog, R.id.textview_stats_percentage_of_available_questions_answered));
        assertEquals("3", text(dialog, R.id.textview_stats_number_of_uniquely_correct_answers));
        // Three right out of four answered gives 75%.
        assertEquals("75%", text(dialog, R.id.textview_stats_percentage_of_uniquely_correct_answers));
        assertEquals("1", text(dialog, R.id.textview_stats_number_of_currently_incorrect_answers));
        assertEquals("75%", text(dialog, R.id.textview_stats_percentage_of_correct_answers_at_first_takes));
        assertEquals("3", text(dialog, R.id.textview_stats_most_uniquely_correct_answers_in_a_row));
        assertEquals("1", text(dialog, R.id.textview_stats_number_of_non_random_quizzes_finished));
        // The single take scored 75%, so it counts for 75% or more but not for 100%.
        assertEquals("1", text(dialog, R.id.textview_stats_number_of_non_random_quizzes_with_75_percent_or_more_correct_answers));
        assertEquals("0", text(dialog, R.id.textview_stats_number_of_non_random_quizzes_with_100_percent_correct_answers));
        // This count comes from the five-question counter set above.
        assertEquals("1", text(dialog, R.id.textview_stats_number_of_random_quizzes_finished));
        // 3725 s and the seconds counted since the activity started.
        String time = text(dialog, R.id.textview_stats_time_spent_playing_net_quiz);
        // 3725 s is 1 h 2 min 5 s, shown as 1:02:05; the pattern accepts 05 to 19, which allows up
        // to 14 seconds to pass before the dialog is read.
        assertTrue(time, time.matches("1:02:(0[5-9]|1\\d)"));

        // The activity's timer adds a second each second, and the dialog shows it.
        idleUntil(() -> !text(dialog, R.id.textview_stats_time_spent_playing_net_quiz).equals(time));
    }
}
