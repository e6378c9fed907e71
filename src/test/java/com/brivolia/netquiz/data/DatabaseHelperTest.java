/*
 * Reads back, through DatabaseHelper's static queries, what a sync stored. It also checks that
 * progress written through the update methods survives a re-sync and feeds both the statistics
 * counts and the question lists for each quiz mode. As the assertions show, mode 1 of getQuestions
 * returns every question of a set, mode 2 those not answered last time, and mode 3 those answered
 * wrongly last time.
 */
package com.brivolia.netquiz.data;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.model.Answer;
import com.brivolia.netquiz.model.Category;
import com.brivolia.netquiz.model.Question;
import com.brivolia.netquiz.model.QuestionSet;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DatabaseHelperTest extends Fixtures {

    @Test
    public void savedDataIsReadBack() throws Exception {
        // Stores sets 1 to 3, four questions each, split over two categories.
        sync(2, 3, 4);

        ArrayList<Category> categories = DatabaseHelper.getCategories();
        assertEquals(2, categories.size());
        assertEquals("Science", categories.get(0).name);
        // Category 1 holds sets 1 and 3, newest first.
        ArrayList<QuestionSet> sets = DatabaseHelper.getQuestionSets(1);
        assertEquals(2, sets.size());
        assertEquals(1, sets.get(0).id);
        assertEquals("About 1", sets.get(0).description);
        assertEquals(4, sets.get(0).numberOfQuestions);
        assertEquals(3, sets.get(1).id);

        QuestionSet set = DatabaseHelper.getQuestionSet(2);
        assertEquals("Set 2", set.name);
        assertEquals(2, set.categoryId);
        assertEquals(4, set.numberOfQuestions);
        // An unknown id gives null rather than throwing.
        assertNull(DatabaseHelper.getQuestionSet(99));
        // The last set is not the one with the highest id: set 1 is returned here.
        assertEquals(1, DatabaseHelper.getLastQuestionSet().id);

        ArrayList<Question> questions = DatabaseHelper.getQuestions(3, 1);
        assertEquals(4, questions.size());
        assertEquals("question_31", questions.get(0).photoId);
        ArrayList<Answer> answers = DatabaseHelper.getAnswers(31);
        assertEquals(4, answers.size());
        assertEquals("Answer 311", answers.get(0).content);
        assertEquals(1, answers.get(0).correct);
        // Only five of the stored questions are asked for, so the limit, not the supply, sets the
        // size.
        assertEquals(5, DatabaseHelper.getRandomQuestions(5).size());
    }

    @Test
    public void savingTheSameRowsAgainKeepsTheProgress() throws Exception {
        sync(2);
        DatabaseHelper.updateQuestionsAnsweredAndAnsweredCorrectlyLastTime(1, 0, 0);
        DatabaseHelper.updateQuestion(11, 1, 0, 1, 0, 0, 0, 0, 1);
        DatabaseHelper.updateQuestionSetModeAndNumberOfTakes(1, 2, 1, 0);

        // A second sync of the same set must not reset the question's answer flags or the set's
        // mode, takes and visibility.
        sync(2);

        Question question = DatabaseHelper.getQuestions(1, 1).get(0);
        assertEquals(11, question.id);
        assertEquals(1, question.answeredLastTime);
        assertEquals(1, question.timesIncorrectlyAnswered);
        QuestionSet set = DatabaseHelper.getQuestionSet(1);
        assertEquals(2, set.mode);
        assertEquals(1, set.numberOfNormalTakes);
        assertEquals(1, set.visible);
        assertEquals(1, set.numberOfAnsweredQuestions);
        // Continuing asks the three questions not answered last time.
        assertEquals(3, DatabaseHelper.getQuestions(1, 2).size());
    }

    @Test
    public void countsFollowTheAnswers() throws Exception {
        sync(2, 3);
        // Set 1 finished: 3 of 4 correct, question 14 wrong at the first take and right since.
        DatabaseHelper.updateQuestionsAnsweredAndAnsweredCorrectlyLastTime(1, 0, 0);
        DatabaseHelper.updateQuestionSetModeAndNumberOfTakes(1, 0, 1, 0);
        DatabaseHelper.updateQuestion(11, 1, 0, 1, 1, 0, 1, 1, 0);
        DatabaseHelper.updateQuestion(12, 1, 0, 1, 1, 0, 1, 1, 0);
        DatabaseHelper.updateQuestion(13, 1, 0, 1, 0, 0, 0, 0, 1);
        DatabaseHelper.updateQuestion(14, 1, 0, 1, 1, 0, 0, 1, 1);
        // Question 21 answered wrongly in a random quiz only.
        DatabaseHelper.updateQuestion(21, 0, 1, 1, 0, 0, 0, 0, 1);

        // Six answers over five distinct questions (11 to 14 and 21). Question 14, answered at two
        // takes, accounts for the extra answer.
        assertEquals(6, DatabaseHelper.getNumberOfTotalQuestionAnswered());
        assertEquals(5, DatabaseHelper.getNumberOfUniqueQuestionsAnswered());
        assertEquals(8, DatabaseHelper.getNumberOfAvailableQuestions());
        // Correct now: 11, 12 and 14. Still wrong: 13 and 21.
        assertEquals(3, DatabaseHelper.getNumberOfTotalCorrectAnswers());
        assertEquals(3, DatabaseHelper.getNumberOfUniquelyCorrectAnswers());
        assertEquals(2, DatabaseHelper.getNumberOfCurrentlyIncorrectAnswers());
        // At first takes, 11 and 12 were right while 13, 14 and 21 were wrong.
        assertEquals(2, DatabaseHelper.getNumberOfCorrectAnswersAtFirstTakes());
        assertEquals(3, DatabaseHelper.getNumberOfIncorrectAnswersAtFirstTakes());
        assertEquals(1, DatabaseHelper.getNumberOfNonRandomQuizesFinished());
        // Three of four correct is 75%, so a threshold of 75 counts the set and 75.5 does not.
        assertEquals(1, DatabaseHelper.getNumberOfNonRandomQuizesWithScore(75));
        assertEquals(0, DatabaseHelper.getNumberOfNonRandomQuizesWithScore(75.5f));
        // Improving asks the one answered wrongly last time.
        assertEquals(13, DatabaseHelper.getQuestions(1, 3).get(0).id);
        assertEquals(1, DatabaseHelper.getQuestions(1, 3).size());
    }
}
