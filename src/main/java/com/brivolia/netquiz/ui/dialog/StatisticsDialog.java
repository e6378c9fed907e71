/*
 * Builds a statistics dialog that reads quiz counters once from DatabaseHelper and
 * SharedPreferencesHelper.Statistics, works out three rounded percentages and writes every value
 * into the inflated layout's text views. Only the time-spent row changes after that. onResume
 * starts a daemon Timer whose task calls setTimeStatistics each second. That method posts to a
 * main-looper Handler, so the view is changed on the UI thread and not on the timer thread.
 * onPause cancels the timer and clears pending posts. mHandler is created in onCreateDialog, which
 * the fragment lifecycle runs before onResume, so the timer never posts to a null handler.
 */
package com.brivolia.netquiz.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.helper.TimeHelper;

import java.util.Timer;
import java.util.TimerTask;

public class StatisticsDialog extends DialogFragment {

    /**
     * A new instance is made on every onResume because a cancelled Timer cannot be scheduled
     * again.
     */
    protected Timer   mTimer;
    /**
     * Bound to the main looper, so runnables posted from the timer thread run on the UI thread.
     */
    protected Handler mHandler;

    /**
     * Unlike the other text views this one is a field, because setTimeStatistics writes to it
     * after onCreateDialog returns.
     */
    protected TextView mTextViewStatsTimeSpentPlayingNetQuiz;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        // No parent is passed because the AlertDialog supplies the container through setView; the
        // annotation silences the lint warning for the null root.
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.dialog_statistics, null);

        ScrollView scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
        // Over-scroll is turned off only on API levels below 21; newer levels keep the layout's
        // default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        TextView textViewStatsNumberOfTotalQuestionsAnswered = (TextView) v.findViewById(R.id
                .textview_stats_number_of_total_questions_answered);
        TextView textViewStatsNumberOfUniqueQuestionsAnswered = (TextView) v.findViewById(R.id
                .textview_stats_number_of_unique_questions_answered);
        TextView textViewStatsPercentageOfAvailableQuestionsAnswered = (TextView) v.findViewById
                (R.id.textview_stats_percentage_of_available_questions_answered);
        TextView textViewStatsNumberOfTotalCorrectAnswers = (TextView) v.findViewById(R.id
                .textview_stats_number_of_total_correct_answers);
        TextView textViewStatsNumberOfUniquelyCorrectAnswers = (TextView) v.findViewById(R.id
                .textview_stats_number_of_uniquely_correct_answers);
        TextView textViewStatsPercentageOfUniquelyCorrectAnswers = (TextView) v.findViewById(R.id
                .textview_stats_percentage_of_uniquely_correct_answers);
        TextView textViewStatsNumberOfCurrentlyIncorrectAnswers = (TextView) v.findViewById(R.id
                .textview_stats_number_of_currently_incorrect_answers);
        TextView textViewStatsNumberOfCorrectAnswersAtFirstTakes = (TextView) v.findViewById(R.id
                .textview_stats_number_of_correct_answers_at_first_takes);
        TextView textViewStatsNumberOfIncorrectAnswersAtFirstTakes = (TextView) v.findViewById(R.id
                .textview_stats_number_of_incorrect_answers_at_first_takes);
        TextView textViewStatsPercentageOfCorrectAnswersAtFirstTakes = (TextView) v.findViewById
                (R.id.textview_stats_percentage_of_correct_answers_at_first_takes);
        TextView textViewStatsMostUniquelyCorrectAnswersInARow = (TextView) v.findViewById(R.id
                .textview_stats_most_uniquely_correct_answers_in_a_row);
        TextView textViewStatsMostUniquelyIncorrectAnswersInARow = (TextView) v.findViewById(R.id
                .textview_stats_most_uniquely_incorrect_answers_in_a_row);
        TextView textViewStatsNumberOfNonRandomQuizzesFinished = (TextView) v.findViewById(R.id
                .textview_stats_number_of_non_random_quizzes_finished);
        TextView textViewStatsNumberOfNonRandomQuizzesWith25PercentOrMoreCorrectAnswers =
                (TextView) v.findViewById(R.id
                        .textview_stats_number_of_non_random_quizzes_with_25_percent_or_more_correct_answers);
        TextView textViewStatsNumberOfNonRandomQuizzesWith50PercentOrMoreCorrectAnswers =
                (TextView) v.findViewById(R.id
                        .textview_stats_number_of_non_random_quizzes_with_50_percent_or_more_correct_answers);
        TextView textViewStatsNumberOfNonRandomQuizzesWith75PercentOrMoreCorrectAnswers =
                (TextView) v.findViewById(R.id
                        .textview_stats_number_of_non_random_quizzes_with_75_percent_or_more_correct_answers);
        TextView textViewStatsNumberOfNonRandomQuizzesWith100PercentCorrectAnswers =
                (TextView) v.findViewById(R.id
                        .textview_stats_number_of_non_random_quizzes_with_100_percent_correct_answers);
        TextView textViewStatsNumberOfRandomQuizzesFinished = (TextView) v.findViewById(R.id
                .textview_stats_number_of_random_quizzes_finished);
        TextView textViewStatsNumberOfRandomQuizzesOf05QuestionsFinished = (TextView) v.findViewById
                (R.id.textview_stats_number_of_random_quizzes_of_05_questions_finished);
        TextView textViewStatsNumberOfRandomQuizzesOf10QuestionsFinished = (TextView) v.findViewById
                (R.id.textview_stats_number_of_random_quizzes_of_10_questions_finished);
        TextView textViewStatsNumberOfRandomQuizzesOf20QuestionsFinished = (TextView) v.findViewById
                (R.id.textview_stats_number_of_random_quizzes_of_20_questions_finished);
        mTextViewStatsTimeSpentPlayingNetQuiz = (TextView) v.findViewById
                (R.id.textview_stats_time_spent_playing_net_quiz);

        // Every count below is read once when the dialog is built, so these rows do not change
        // while it stays open.
        int numberOfTotalQuestionsAnswered = DatabaseHelper.getNumberOfTotalQuestionAnswered();
        int numberOfUniqueQuestionsAnswered = DatabaseHelper.getNumberOfUniqueQuestionsAnswered();
        int numberOfAvailableQuestions = DatabaseHelper.getNumberOfAvailableQuestions();
        // Stays 0 when no questions are available, which avoids dividing by zero. The 100f forces
        // float division: 37 unique of 120 available gives 3700f / 120 = 30.83, rounded to 31,
        // where int division would give 30.
        int percentageOfAvailableQuestionsAnswered = 0;
        if (numberOfAvailableQuestions != 0) {
            percentageOfAvailableQuestionsAnswered = Math.round(numberOfUniqueQuestionsAnswered *
                    100f / numberOfAvailableQuestions);
        }
        int numberOfTotalCorrectAnswers = DatabaseHelper.getNumberOfTotalCorrectAnswers();
        int numberOfUniquelyCorrectAnswers = DatabaseHelper.getNumberOfUniquelyCorrectAnswers();
        int percentageOfUniquelyCorrectAnswers = 0;
        // The denominator is the number of unique questions answered, not the number available.
        // For example, 12 uniquely correct of 16 answered gives 75.
        if (numberOfUniqueQuestionsAnswered != 0) {
            percentageOfUniquelyCorrectAnswers = Math.round(numberOfUniquelyCorrectAnswers *
                    100f / numberOfUniqueQuestionsAnswered);
        }
        int numberOfCurrentlyIncorrectAnswers = DatabaseHelper.getNumberOfCurrentlyIncorrectAnswers();
        int numberOfCorrectAnswersAtFirstTakes = DatabaseHelper.getNumberOfCorrectAnswersAtFirstTakes();
        int numberOfIncorrectAnswersAtFirstTakes = DatabaseHelper.getNumberOfIncorrectAnswersAtFirstTakes();
        int percentageOfCorrectAnswersAtFirstTakes = 0;
        // The denominator is the sum of the correct and incorrect first takes, and it is checked
        // for zero first. For example, 7 correct and 3 incorrect give 700f / 10 = 70.
        if ((numberOfCorrectAnswersAtFirstTakes + numberOfIncorrectAnswersAtFirstTakes) != 0) {
            percentageOfCorrectAnswersAtFirstTakes = Math.round(numberOfCorrectAnswersAtFirstTakes *
                    100f / (numberOfCorrectAnswersAtFirstTakes + numberOfIncorrectAnswersAtFirstTakes));
        }
        // The streak records come from preferences, while most of the other counts come from the
        // database.
        int mostUniquelyCorrectAnswersInRow = SharedPreferencesHelper.Statistics.getMostUniquelyCorrectAnswersInRow(getActivity());
        int mostUniquelyIncorrectAnswersInRow = SharedPreferencesHelper.Statistics.getMostUniquelyIncorrectAnswersInRow(getActivity());
        int numberOfNonRandomQuizesFinished = DatabaseHelper.getNumberOfNonRandomQuizesFinished();
        // Each threshold is a separate database call with a float percentage. The four results are
        // shown side by side and are not added together.
        int numberOfQuizesWith25PercentOrMoreCorrectAnswers = DatabaseHelper.getNumberOfNonRandomQuizesWithScore(25f);
        int numberOfQuizesWith50PercentOrMoreCorrectAnswers = DatabaseHelper.getNumberOfNonRandomQuizesWithScore(50f);
        int numberOfQuizesWith75PercentOrMoreCorrectAnswers = DatabaseHelper.getNumberOfNonRandomQuizesWithScore(75f);
        int numberOfQuizesWith100PercentCorrectAnswers = DatabaseHelper.getNumberOfNonRandomQuizesWithScore(100f);
        int numberOfRandomQuizesOf05QuestionsFinished = SharedPreferencesHelper.Statistics
                .getNumberOfRandomQuizesOf05QuestionsFinished(getActivity());
        int numberOfRandomQuizesOf10QuestionsFinished = SharedPreferencesHelper.Statistics
                .getNumberOfRandomQuizesOf10QuestionsFinished(getActivity());
        int numberOfRandomQuizesOf20QuestionsFinished = SharedPreferencesHelper.Statistics
                .getNumberOfRandomQuizesOf20QuestionsFinished(getActivity());
        // The random total is not read from storage. It is the sum of the three per-size counters,
        // for example 4 + 2 + 1 = 7, so it always matches the three rows shown under it.
        int numberOfRandomQuizesFinished = numberOfRandomQuizesOf05QuestionsFinished +
                numberOfRandomQuizesOf10QuestionsFinished + numberOfRandomQuizesOf20QuestionsFinished;

        textViewStatsNumberOfTotalQuestionsAnswered.setText(String.valueOf(numberOfTotalQuestionsAnswered));
        textViewStatsNumberOfUniqueQuestionsAnswered.setText(String.valueOf(numberOfUniqueQuestionsAnswered));
        // Percentages are written as the integer followed by "%", for example "31%".
        textViewStatsPercentageOfAvailableQuestionsAnswered.setText(
                (percentageOfAvailableQuestionsAnswered + "%"));
        textViewStatsNumberOfTotalCorrectAnswers.setText(String.valueOf(numberOfTotalCorrectAnswers));
        textViewStatsNumberOfUniquelyCorrectAnswers.setText(String.valueOf(numberOfUniquelyCorrectAnswers));
        textViewStatsPercentageOfUniquelyCorrectAnswers.setText(
                (percentageOfUniquelyCorrectAnswers + "%"));
        textViewStatsNumberOfCurrentlyIncorrectAnswers.setText(String.valueOf(numberOfCurrentlyIncorrectAnswers));
        textViewStatsNumberOfCorrectAnswersAtFirstTakes.setText(String.valueOf(numberOfCorrectAnswersAtFirstTakes));
        textViewStatsNumberOfIncorrectAnswersAtFirstTakes.setText(String.valueOf(numberOfIncorrectAnswersAtFirstTakes));
        textViewStatsPercentageOfCorrectAnswersAtFirstTakes.setText(
                (percentageOfCorrectAnswersAtFirstTakes + "%"));
        textViewStatsMostUniquelyCorrectAnswersInARow.setText(String.valueOf(mostUniquelyCorrectAnswersInRow));
        textViewStatsMostUniquelyIncorrectAnswersInARow.setText(String.valueOf(mostUniquelyIncorrectAnswersInRow));
        textViewStatsNumberOfNonRandomQuizzesFinished.setText(String.valueOf(numberOfNonRandomQuizesFinished));
        textViewStatsNumberOfNonRandomQuizzesWith25PercentOrMoreCorrectAnswers.setText(
                String.valueOf(numberOfQuizesWith25PercentOrMoreCorrectAnswers));
        textViewStatsNumberOfNonRandomQuizzesWith50PercentOrMoreCorrectAnswers.setText(
                String.valueOf(numberOfQuizesWith50PercentOrMoreCorrectAnswers));
        textViewStatsNumberOfNonRandomQuizzesWith75PercentOrMoreCorrectAnswers.setText(
                String.valueOf(numberOfQuizesWith75PercentOrMoreCorrectAnswers));
        textViewStatsNumberOfNonRandomQuizzesWith100PercentCorrectAnswers.setText(
                String.valueOf(numberOfQuizesWith100PercentCorrectAnswers));
        textViewStatsNumberOfRandomQuizzesFinished.setText(String.valueOf(numberOfRandomQuizesFinished));
        textViewStatsNumberOfRandomQuizzesOf05QuestionsFinished.setText(
                String.valueOf(numberOfRandomQuizesOf05QuestionsFinished));
        textViewStatsNumberOfRandomQuizzesOf10QuestionsFinished.setText(
                String.valueOf(numberOfRandomQuizesOf10QuestionsFinished));
        textViewStatsNumberOfRandomQuizzesOf20QuestionsFinished.setText(
                String.valueOf(numberOfRandomQuizesOf20QuestionsFinished));

        // Must come before setTimeStatistics, which posts to this handler straight away and would
        // fail on a null field.
        mHandler = new Handler(Looper.getMainLooper());
        // Fills the time row once now, so it is not blank until the timer's first tick a second
        // later.
        setTimeStatistics();

        builder.setView(v);
        builder.setTitle(R.string.statistics);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set on the Dialog in onStart, after the fragment has already applied its own cancelable
        // setting, so both the back button and a tap outside dismiss the dialog.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The argument true makes the timer thread a daemon, so it does not keep the process
        // alive.
        mTimer = new Timer(true);
        // The first run comes after 1000 ms and then every 1000 ms. With a fixed rate, ticks that
        // were delayed are run in quick succession to catch up.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                setTimeStatistics();
            }
        }, 1000, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancel the timer before clearing the handler. A tick that is already running can still
        // post one more update after this; that update returns when getActivity() is null.
        mTimer.cancel();
        // A null token removes every pending callback and message on this handler, including any
        // queued time update.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called on the UI thread from onCreateDialog and on the timer thread from each tick. It only
     * posts a runnable and never touches the view on the calling thread.
     */
    protected void setTimeStatistics() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable may run after the fragment has detached. In that case there
                // is no context for reading preferences, so it returns without updating.
                if (getActivity() == null) return;
                // The stored total is read again on every tick, so the row follows changes that
                // other code writes to preferences while the dialog is open.
                long timeSpentInApp = SharedPreferencesHelper.Statistics.getTimeSpentInApp(getActivity());
                String timeSpentInAppFormatted = TimeHelper.getTimeFormatted(timeSpentInApp);

                // Runs on the main looper, so it is safe to set the text of the view that
                // onCreateDialog captured.
                mTextViewStatsTimeSpentPlayingNetQuiz.setText(timeSpentInAppFormatted);
            }
        });
    }
}
