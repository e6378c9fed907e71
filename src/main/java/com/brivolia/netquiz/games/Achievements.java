/*
 * Maps locally stored progress onto Google Play Games achievements. Each check reads flags and
 * counters from SharedPreferencesHelper and totals from DatabaseHelper, compares them with fixed
 * thresholds, and calls Games.Achievements.unlock for every threshold that is met. Nothing is
 * remembered between calls, so each call re-reads every value and sends again every unlock whose
 * condition still holds. Every check does nothing when the GoogleApiClient is not connected.
 * Random-quiz counts, score tiers and god mode also need quizFinish to be true, and
 * checkAndUnlockAllAchievements passes true.
 */
package com.brivolia.netquiz.games;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;

public class Achievements {

    /**
     * The three groups are independent and each one tests the connection itself, so their call
     * order does not change which achievements unlock.
     */
    public static void checkAndUnlockAllAchievements(Context context, GoogleApiClient googleApiClient) {
        checkAndUnlockQuizAchievements(context, googleApiClient, true);
        checkAndUnlockTimeAchievements(context, googleApiClient);
        checkAndUnlockGeneralAchievements(context, googleApiClient);
    }

    /**
     * quizFinish gates only the random-quiz counts, the non-random score tiers and god mode. The
     * first-quiz, first-question, answered-total, streak, unique-correct and annihilator checks
     * run either way.
     */
    public static void checkAndUnlockQuizAchievements(Context context, GoogleApiClient googleApiClient, boolean quizFinish) {
        if (googleApiClient.isConnected()) {
            if (SharedPreferencesHelper.Data.getOpenedFirstQuiz(context)) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_quiz_opener));
            }

            if (SharedPreferencesHelper.Data.getAnsweredFirstQuestion(context)) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_ice_breaker));
            }

            // Tiers are separate ifs, not else-if, so one call sends every tier reached: 120
            // answered unlocks the 20 and 100 tiers but not 500 or 1000. DatabaseHelper is queried
            // again for each tier.
            if (DatabaseHelper.getNumberOfTotalQuestionAnswered() >= 20) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_heated_up));
            }

            if (DatabaseHelper.getNumberOfTotalQuestionAnswered() >= 100) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_stamina_quizer));
            }

            if (DatabaseHelper.getNumberOfTotalQuestionAnswered() >= 500) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_elite_quizer));
            }

            if (DatabaseHelper.getNumberOfTotalQuestionAnswered() >= 1000) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_immortal_quizer));
            }

            // Each quiz size has its own counter with tiers at 5, 10 and 20. For example, 12
            // finished five-question quizzes unlocks the amateur and professional tiers for that
            // size only.
            if (quizFinish && SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf05QuestionsFinished(context) >= 5) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_5zes_amateur_randomizer));
            }

            if (quizFinish && SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf05QuestionsFinished(context) >= 10) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_5zes_professional_randomizer));
            }

            if (quizFinish && SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf05QuestionsFinished(context) >= 20) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_5zes_expert_randomizer));
            }

            if (quizFinish && SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf10QuestionsFinished(context) >= 5) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_10zes_amateur_randomizer));
            }

            if (quizFinish && SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf10QuestionsFinished(context) >= 10) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_10zes_professional_randomizer));
            }

            if (quizFinish && SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf10QuestionsFinished(context) >= 20) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_10zes_expert_randomizer));
            }

            if (quizFinish && SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf20QuestionsFinished(context) >= 5) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_20zes_amateur_randomizer));
            }

            if (quizFinish && SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf20QuestionsFinished(context) >= 10) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_20zes_professional_randomizer));
            }

            if (quizFinish && SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf20QuestionsFinished(context) >= 20) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_20zes_expert_randomizer));
            }

            // Streak tiers read the key without the _temp suffix and use thresholds of 5, 10 and
            // 20; each tier is sent independently.
            if (SharedPreferencesHelper.Statistics.getMostUniquelyCorrectAnswersInRow(context) >= 5) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_pentakiller));
            }

            if (SharedPreferencesHelper.Statistics.getMostUniquelyCorrectAnswersInRow(context) >= 10) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_destroyer));
            }

            if (SharedPreferencesHelper.Statistics.getMostUniquelyCorrectAnswersInRow(context) >= 20) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_godlike));
            }

            // The incorrect-answer run uses the same thresholds and is likewise read from the key
            // without the _temp suffix.
            if (SharedPreferencesHelper.Statistics.getMostUniquelyIncorrectAnswersInRow(context) >= 5) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_not_in_the_mood));
            }

            if (SharedPreferencesHelper.Statistics.getMostUniquelyIncorrectAnswersInRow(context) >= 10) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_disaster));
            }

            if (SharedPreferencesHelper.Statistics.getMostUniquelyIncorrectAnswersInRow(context) >= 20) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_ameba));
            }

            // The argument is the score to match. The first four tiers need at least one matching
            // non-random quiz; the last two need at least 5 and 10 quizzes scoring 100.
            if (quizFinish && DatabaseHelper.getNumberOfNonRandomQuizesWithScore(25) > 0) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_moderate_quizer));
            }

            if (quizFinish && DatabaseHelper.getNumberOfNonRandomQuizesWithScore(50) > 0) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_prominent_quizer));
            }

            if (quizFinish && DatabaseHelper.getNumberOfNonRandomQuizesWithScore(75) > 0) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_outstanding_quizer));
            }

            if (quizFinish && DatabaseHelper.getNumberOfNonRandomQuizesWithScore(100) > 0) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_exemplary_quizer));
            }

            if (quizFinish && DatabaseHelper.getNumberOfNonRandomQuizesWithScore(100) >= 5) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_superior_quizer));
            }

            if (quizFinish && DatabaseHelper.getNumberOfNonRandomQuizesWithScore(100) >= 10) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_invincible_quizer));
            }

            // Uses strict >, unlike the answered-total tiers: 10 unique correct answers unlocks
            // nothing here, and 11 unlocks the first tier.
            if (DatabaseHelper.getNumberOfUniquelyCorrectAnswers() > 10) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_novice));
            }

            if (DatabaseHelper.getNumberOfUniquelyCorrectAnswers() > 100) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_apprentice));
            }

            if (DatabaseHelper.getNumberOfUniquelyCorrectAnswers() > 500) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_wizard));
            }

            // godMode starts true, and each &= clears it when one condition fails, so it stays
            // true only when all five hold. For example, a streak of 25 with everything else met
            // but a time total of 80000 leaves it false. The thresholds repeat the top tier of the
            // streak, unique-correct, answered-total, perfect-score and time checks.
            boolean godMode = true;
            long timeSpent = SharedPreferencesHelper.Statistics.getTimeSpentInApp(context);
            godMode &= SharedPreferencesHelper.Statistics.getMostUniquelyCorrectAnswersInRow(context) >= 20;
            godMode &= DatabaseHelper.getNumberOfUniquelyCorrectAnswers() > 500;
            godMode &= DatabaseHelper.getNumberOfTotalQuestionAnswered() >= 1000;
            godMode &= DatabaseHelper.getNumberOfNonRandomQuizesWithScore(100) >= 10;
            godMode &= timeSpent >= 86400;
            if (quizFinish && godMode) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_god_mode));
            }

            // Counts answered questions as those currently correct plus those currently incorrect,
            // and compares the sum with the available total.
            int numberOfQuestionsAnswered = DatabaseHelper.getNumberOfUniquelyCorrectAnswers()
                    + DatabaseHelper.getNumberOfCurrentlyIncorrectAnswers();
            int numberOfQuestionsAvailable = DatabaseHelper.getNumberOfAvailableQuestions();

            // The > 0 guard blocks the unlock when nothing is answered and no questions are
            // available, since both sides would be 0 and equal. Because the test is exact
            // equality, a sum above the available total does not unlock.
            if (numberOfQuestionsAnswered > 0
                    && numberOfQuestionsAnswered == numberOfQuestionsAvailable) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_annihilator));
            }

        }
    }

    /**
     * Reads the time total once and checks tiers at 300, 3600, 18000 and 86400; a total of 4000
     * unlocks the first two. Unlike the score and quiz-count achievements, this group does not
     * depend on quizFinish.
     */
    public static void checkAndUnlockTimeAchievements(Context context, GoogleApiClient googleApiClient) {
        if (googleApiClient.isConnected()) {
            long timeSpent = SharedPreferencesHelper.Statistics.getTimeSpentInApp(context);

            if (timeSpent >= 300) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_go_go_go));
            }

            if (timeSpent >= 3600) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_hardcore_quizer));
            }

            if (timeSpent >= 18000) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_marathon_quizer));
            }

            if (timeSpent >= 86400) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_eternal_quizer));
            }
        }
    }

    /**
     * Unlocks from the app-shared and donated flags in the Data store; both stay false until
     * something sets them.
     */
    public static void checkAndUnlockGeneralAchievements(Context context, GoogleApiClient googleApiClient) {
        if (googleApiClient.isConnected()) {
            if (SharedPreferencesHelper.Data.getAppShared(context)) {
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_sharer));
            }
            System.out.println("checking donate achievement");
            if (SharedPreferencesHelper.Data.getDonated(context)) {
                System.out.println("donated");
                Games.Achievements.unlock(googleApiClient,
                        context.getString(R.string.achievement_donator));
            }
        }
    }

}
