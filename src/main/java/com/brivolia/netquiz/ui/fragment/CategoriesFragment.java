/*
 * Lists the question sets of one category and opens a quiz for the one the user picks. The
 * category id is read from the arguments in onCreate, the view and adapter are built over an empty
 * list in onCreateView, and onResume fills that list from DatabaseHelper. The adapter reports
 * button clicks by position, and each click stamps a mode number on the chosen set before sending
 * it to QuizActivity.
 */
package com.brivolia.netquiz.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.model.QuestionSet;
import com.brivolia.netquiz.ui.activity.QuizActivity;
import com.brivolia.netquiz.ui.adapter.QuestionSetsAdapter;
import com.brivolia.netquiz.ui.adapter.decorator.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends BaseFragment implements
        QuestionSetsAdapter.OnButtonClickListener {
    protected RecyclerView mRecyclerViewQuestionSets;
    protected List<QuestionSet> mQuestionSets;
    protected QuestionSetsAdapter mAdapterQuestionSets;
    protected long mCategoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle; getLong yields 0 when the key is absent.
        mCategoryId = getArguments().getLong("category_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, since it is cast and returned as the whole
        // view.
        mRecyclerViewQuestionSets = (RecyclerView) inflater.inflate(R.layout.fragment_categories, container, false);
        mRecyclerViewQuestionSets.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewQuestionSets.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewQuestionSets.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.drawable.item_spacing_drawable), true, true));
        // Overscroll glow is turned off only on versions before Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerViewQuestionSets.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The adapter keeps this same list instance, so later updates must change it in place.
        mQuestionSets = new ArrayList<>();
        mAdapterQuestionSets = new QuestionSetsAdapter(getActivity(), mQuestionSets, this);
        mRecyclerViewQuestionSets.setAdapter(mAdapterQuestionSets);
        return mRecyclerViewQuestionSets;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from the database on every resume, including when QuizActivity
        // finishes.
        showQuestionSets();
    }

    protected void showQuestionSets() {
        // Clearing and refilling, rather than assigning a new list, keeps the adapter's reference
        // valid before notifying it.
        mQuestionSets.clear();
        mQuestionSets.addAll(DatabaseHelper.getQuestionSets(mCategoryId));
        mAdapterQuestionSets.notifyDataSetChanged();
    }

    @Override
    public void onTakeQuizClick(int position) {
        startQuiz(position, 1);
    }

    @Override
    public void onRetakeQuizClick(int position) {
        startQuiz(position, 1);
    }

    @Override
    public void onContinueQuizClick(int position) {
        startQuiz(position, 2);
    }

    @Override
    public void onImproveScoreClick(int position) {
        startQuiz(position, 3);
    }

    /**
     * Take and retake both pass mode 1, continue passes 2 and improve score passes 3; the mode is
     * written onto the list's own QuestionSet object and stays there until the next reload.
     */
    protected void startQuiz(int position, int mode) {
        QuestionSet set = mQuestionSets.get(position);
        set.mode = mode;
        Intent quiz = new Intent(getActivity(), QuizActivity.class);
        quiz.putExtra("question_set", set);
        startActivity(quiz);
    }
}
