/*
 * Shows three fixed random quizzes of 5, 10 and 20 questions and opens QuizActivity for the one
 * tapped. The list and its photo ids are built once each time the view is created, and are not
 * reloaded on resume. Clicks come back from the adapter by position and index into the same list.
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
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.model.RandomQuiz;
import com.brivolia.netquiz.ui.activity.QuizActivity;
import com.brivolia.netquiz.ui.adapter.RandomQuizesAdapter;
import com.brivolia.netquiz.ui.adapter.decorator.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RandomFragment extends BaseFragment implements
        RandomQuizesAdapter.OnItemClickListener {
    protected RecyclerView mRecyclerViewRandomQuizes;
    protected RandomQuizesAdapter mAdapterRandomQuizes;
    protected List<RandomQuiz> mRandomQuizes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, since it is cast and returned as the whole
        // view.
        mRecyclerViewRandomQuizes = (RecyclerView) inflater.inflate(R.layout.fragment_random, container, false);
        mRecyclerViewRandomQuizes.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewRandomQuizes.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewRandomQuizes.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.drawable.item_spacing_drawable), true, true));
        // Overscroll glow is turned off only on versions before Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerViewRandomQuizes.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Each photo id is read from SharedPreferencesHelper for the current activity when the
        // view is built.
        String photoId05Questions = SharedPreferencesHelper.Data.getRandomQuizOf05QuestionsPhotoId(getActivity());
        String photoId10Questions = SharedPreferencesHelper.Data.getRandomQuizOf10QuestionsPhotoId(getActivity());
        String photoId20Questions = SharedPreferencesHelper.Data.getRandomQuizOf20QuestionsPhotoId(getActivity());
        mRandomQuizes = new ArrayList<>();
        // Titles come from string resources and the question count is the second argument, so
        // positions 0, 1 and 2 hold the 5, 10 and 20 question quizzes.
        mRandomQuizes.add(new RandomQuiz(getString(R.string.random_quiz_of_05_questions),
                5, photoId05Questions, 0));
        mRandomQuizes.add(new RandomQuiz(getString(R.string.random_quiz_of_10_questions),
                10, photoId10Questions, 0));
        mRandomQuizes.add(new RandomQuiz(getString(R.string.random_quiz_of_20_questions),
                20, photoId20Questions, 0));
        // The adapter receives this fragment as its click listener, which calls onItemClick with a
        // list position.
        mAdapterRandomQuizes = new RandomQuizesAdapter(getActivity(), mRandomQuizes, this);
        mRecyclerViewRandomQuizes.setAdapter(mAdapterRandomQuizes);
        return mRecyclerViewRandomQuizes;
    }

    @Override
    public void onItemClick(int position) {
        RandomQuiz quiz = mRandomQuizes.get(position);
        Intent randomQuiz = new Intent(getActivity(), QuizActivity.class);
        // QuizActivity gets is_random set to true alongside the chosen RandomQuiz under
        // random_quiz.
        randomQuiz.putExtra("is_random", true);
        randomQuiz.putExtra("random_quiz", quiz);
        startActivity(randomQuiz);
    }
}
