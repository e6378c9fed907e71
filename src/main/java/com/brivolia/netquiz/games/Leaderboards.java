/*
 * Submits two totals from DatabaseHelper to Play Games leaderboards: uniquely correct answers, and
 * correct answers at first takes. Each goes under a leaderboard id taken from string resources.
 */
package com.brivolia.netquiz.games;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.DatabaseHelper;

public class Leaderboards {

    public static void submitScores(Context context, GoogleApiClient googleApiClient) {
        int numberOfUniquelyCorrectAnswers = DatabaseHelper.getNumberOfUniquelyCorrectAnswers();
        int numberOfCorrectAnswersAtFirstTakes = DatabaseHelper.getNumberOfCorrectAnswersAtFirstTakes();

        // A count of zero or below is skipped, so no score is sent before the first qualifying
        // answer.
        if (numberOfUniquelyCorrectAnswers > 0)
            Games.Leaderboards.submitScore(googleApiClient,
                    context.getString(R.string.leaderboard_unique_correct), numberOfUniquelyCorrectAnswers);

        if (numberOfCorrectAnswersAtFirstTakes > 0)
            Games.Leaderboards.submitScore(googleApiClient,
                    context.getString(R.string.leaderboard_first_time_correct), numberOfCorrectAnswersAtFirstTakes);
    }

}
