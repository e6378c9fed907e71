/*
 * Runs one quiz session on a single screen: it loads the questions, shows one at a time with four
 * shuffled answers, records each answer in the database and in preferences, and animates the
 * progress bar and the score button between questions. The questions come either from a random
 * quiz or from one question set, and that choice, together with the set's mode value, changes how
 * the ordinal, progress and score are computed. The counters saved in onSaveInstanceState and
 * restored in onCreate decide which of three states onResume rebuilds: in progress, finished or
 * empty. Handler delays, all multiples of cAnimationDuration, order the fades between questions
 * and the end-of-quiz sequence. The same activity also drives Play Games sign-in for the
 * leaderboard and achievements buttons, and runs a billing inventory query that decides whether to
 * load an ad.
 */
package com.brivolia.netquiz.ui.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.brivolia.netquiz.BuildConfig;
import com.brivolia.netquiz.Defaults;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.games.Achievements;
import com.brivolia.netquiz.games.Leaderboards;
import com.brivolia.netquiz.inappbilling.IabHelper;
import com.brivolia.netquiz.inappbilling.IabResult;
import com.brivolia.netquiz.inappbilling.Inventory;
import com.brivolia.netquiz.inappbilling.Purchase;
import com.brivolia.netquiz.model.Answer;
import com.brivolia.netquiz.model.Question;
import com.brivolia.netquiz.model.QuestionSet;
import com.brivolia.netquiz.model.RandomQuiz;
import com.brivolia.netquiz.service.MusicService;
import com.brivolia.netquiz.ui.view.TextDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class QuizActivity extends BaseActivity {
    /**
     * Base time unit in milliseconds for every fade, scale and colour animation, and for the
     * handler delays that order them: 500 ms between questions, and 1000, 1500 and 2000 ms for the
     * stages of finishQuiz.
     */
    protected static final long cAnimationDuration = 500L;

    protected CollapsingToolbarLayout mCollapsingToolbarLayout;
    protected ActionBar mActionBar;
    protected ImageView mImageViewBackdrop;
    protected TextView mTextViewSubtitle;
    protected LinearLayout mLinearLayoutMain;
    protected NestedScrollView mNestedScrollView;
    protected TextView mTextViewQuestionOrdinal;
    protected TextView mTextViewQuestion;
    protected LinearLayout mLinearLayoutButtons;
    protected Button mButtonAnswer01;
    protected Button mButtonAnswer02;
    protected Button mButtonAnswer03;
    protected Button mButtonAnswer04;
    protected MaterialProgressBar mProgressBarProgress;
    protected FloatingActionButton mFabScore;
    protected FloatingActionButton mFabScoreFinal;
    protected FloatingActionButton mFabLeaderboard;
    protected FloatingActionButton mFabAchievements;
    /**
     * Scale that the final score button grows to. It is read as a float from a dimension resource
     * in onCreate and is also used to size the finish touch area.
     */
    protected float mFabScoreFinalScale;
    /**
     * Touch area that ends the activity. It becomes visible and clickable only once the quiz is
     * finished.
     */
    protected View mViewFinish;
    protected int mColorNormal;
    protected int mColorCorrect;
    protected int mColorIncorrect;

    protected Handler mHandler;
    /**
     * Set to true as soon as an answer is taken and set back to false one animation duration after
     * the next question starts fading in. This stops a second tap from being counted while the
     * buttons are fading, because a fade only changes alpha and the buttons stay clickable.
     */
    protected boolean mDisableUiInteraction;

    protected MusicService.MusicHelper mMusicHelper;

    /**
     * Selects the source of the questions: mRandomQuiz when true, mQuestionSet otherwise. In
     * random mode, mQuestionSet is still replaced on every question with the set the current
     * question belongs to.
     */
    protected boolean mIsRandom;
    protected RandomQuiz mRandomQuiz;
    protected QuestionSet mQuestionSet;

    /**
     * Questions not answered yet. Index 0 is always the current question, because
     * showQuestionAndAnswers shuffles the list and takes element 0, and onAnswerClick removes
     * element 0.
     */
    protected ArrayList<Question> mQuestions;
    protected Question mCurrentQuestion;
    protected ArrayList<Answer> mCurrentAnswers;

    /**
     * Counts for this session only. mNumberOfQuestions is how many questions were loaded, and it
     * ends the quiz once mNumberOfAnswers reaches it.
     */
    protected int mNumberOfQuestions;
    protected int mNumberOfAnswers;
    protected int mNumberOfCorrectAnswers;
    /**
     * Offsets from earlier sessions on the same set: questions of the set that were not loaded,
     * and earlier answered and correct counts. In random mode all three are 0. Only the formulas
     * for mode 2 and mode 3 add them in.
     */
    protected int mNumberOfQuestionsPadding;
    protected int mNumberOfAnswersPadding;
    protected int mNumberOfCorrectAnswersPadding;

    protected DisplayImageOptions mDisplayImageOptions;

    /**
     * Stays null until onCreateOptionsMenu runs, so onResume checks it before changing its
     * visibility.
     */
    protected MenuItem mMenuItemShare;

    /**
     * Sign-in state in the Play Games style. Once a resolution is in progress, further failures
     * are ignored. A failed connection is resolved only when it followed a click or an automatic
     * start.
     */
    protected boolean mResolvingConnectionFailure = false;
    protected boolean mAutoStartSignInFlow = false;
    protected boolean mSignInClicked = false;

    /**
     * Set when a button click starts sign-in, so that onConnected can open the leaderboard or
     * achievements screen the user asked for.
     */
    protected boolean mInitiatedSignIn;
    protected boolean mOpenLeaderboard;
    protected boolean mOpenAchievements;

    /**
     * Set to true only when the donation inventory query succeeded. The value is never read in
     * this class.
     */
    protected boolean mGotInventory = false;
    protected IabHelper mIabHelper;
    /**
     * Receives the async inventory result. Each of the eight donation products is checked with
     * App.verifyPurchase, and a single one passing counts as donated.
     */
    protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The helper is checked because the callback can arrive after mIabHelper has been
            // cleared. A failed query leaves the stored donation flag and the ads untouched.
            if (mIabHelper == null || result.isFailure()) return;

            mGotInventory = true;

            Purchase donate001 = inventory.getPurchase("donate_001");
            Purchase donate002 = inventory.getPurchase("donate_002");
            Purchase donate005 = inventory.getPurchase("donate_005");
            Purchase donate010 = inventory.getPurchase("donate_010");
            Purchase donate020 = inventory.getPurchase("donate_020");
            Purchase donate050 = inventory.getPurchase("donate_050");
            Purchase donate100 = inventory.getPurchase("donate_100");
            Purchase donate200 = inventory.getPurchase("donate_200");

            boolean donated = false;

            if (App.verifyPurchase(donate001)) {
                donated = true;
            }
            if (App.verifyPurchase(donate002)) {
                donated = true;
            }
            if (App.verifyPurchase(donate005)) {
                donated = true;
            }
            if (App.verifyPurchase(donate010)) {
                donated = true;
            }
            if (App.verifyPurchase(donate020)) {
                donated = true;
            }
            if (App.verifyPurchase(donate050)) {
                donated = true;
            }
            if (App.verifyPurchase(donate100)) {
                donated = true;
            }
            if (App.verifyPurchase(donate200)) {
                donated = true;
            }

            // The donated flag is only ever set to true here and never cleared, so an earlier
            // donation keeps counting even when the current inventory shows none.
            if (donated) {
                SharedPreferencesHelper.Data.setDonated(QuizActivity.this, true);
            }

            // An ad is loaded only when neither this query nor the stored preference shows a
            // donation. If the query fails, no ad is loaded at all.
            if (!donated && !SharedPreferencesHelper.Data.getDonated(QuizActivity.this)) {
                App.loadAd(QuizActivity.this);
            }
        }
    };

    /**
     * Binds the views, reads the quiz source from the intent extras, and then either restores the
     * counters from saved state or loads fresh questions from the database. After that it sets the
     * initial visibility of the score button and starts the billing setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mImageViewBackdrop = (ImageView) findViewById(R.id.imageview_backdrop);
        mTextViewSubtitle = (TextView) findViewById(R.id.textview_subtitle);
        mLinearLayoutMain = (LinearLayout) findViewById(R.id.linear_layout_main);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        mTextViewQuestionOrdinal = (TextView) findViewById(R.id.textview_question_ordinal);
        mTextViewQuestion = (TextView) findViewById(R.id.textview_question);

        mLinearLayoutButtons = (LinearLayout) findViewById(R.id.linear_layout_buttons);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mNestedScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mButtonAnswer01 = (Button) findViewById(R.id.button_answer_01);
        mButtonAnswer02 = (Button) findViewById(R.id.button_answer_02);
        mButtonAnswer03 = (Button) findViewById(R.id.button_answer_03);
        mButtonAnswer04 = (Button) findViewById(R.id.button_answer_04);

        mProgressBarProgress = (MaterialProgressBar) findViewById(R.id.progressbar_progress);
        mFabScore = (FloatingActionButton) findViewById(R.id.fab_score);
        mFabScoreFinal = (FloatingActionButton) findViewById(R.id.fab_score_final);
        mFabLeaderboard = (FloatingActionButton) findViewById(R.id.fab_leaderboard);
        mFabAchievements = (FloatingActionButton) findViewById(R.id.fab_achievements);
        mFabLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleApiClient.isConnected()) {
                    openLeaderboard();
                } else {
                    mOpenLeaderboard = true;
                    onSignInClick();
                }
            }
        });
        mFabAchievements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleApiClient.isConnected()) {
                    openAchievements();
                } else {
                    mOpenAchievements = true;
                    onSignInClick();
                }
            }
        });

        mViewFinish = findViewById(R.id.view_finish);

        // The dimension is read with getValue and getFloat because it holds a plain float, not a
        // size in pixels.
        TypedValue outValueFabScoreFinalScale = new TypedValue();
        getResources().getValue(R.dimen.fab_score_final_scale, outValueFabScoreFinalScale, true);
        mFabScoreFinalScale = outValueFabScoreFinalScale.getFloat();

        mColorNormal = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        mColorCorrect = ContextCompat.getColor(this, R.color.correct);
        mColorIncorrect = ContextCompat.getColor(this, R.color.incorrect);

        mFabScore.setBackgroundTintList(ColorStateList.valueOf(mColorNormal));
        mFabScoreFinal.setBackgroundTintList(ColorStateList.valueOf(mColorNormal));
        // -1 is the value setFabScore treats as blank, so the score button shows no text until the
        // first score is computed.
        setFabScore(-1);

        mMusicHelper = new MusicService.MusicHelper(this);

        // If the is_random extra is missing, the quiz runs in question-set mode and expects a
        // question_set extra.
        mIsRandom = getIntent().getBooleanExtra("is_random", false);
        if (mIsRandom) {
            mRandomQuiz = (RandomQuiz) getIntent().getSerializableExtra("random_quiz");
        } else {
            mQuestionSet = (QuestionSet) getIntent().getSerializableExtra("question_set");
            setQuestionSetTitleAndSubtitle();
        }

        // The restored keys must match the ones written in onSaveInstanceState. After a restore,
        // mCurrentQuestion and mCurrentAnswers are reused, so onResume shows the same question
        // with its answers in the same order.
        if (savedInstanceState != null) {
            mQuestions = (ArrayList<Question>) savedInstanceState.getSerializable("mQuestions");
            mCurrentQuestion = (Question) savedInstanceState.getSerializable("mCurrentQuestion");
            mCurrentAnswers = (ArrayList<Answer>) savedInstanceState.getSerializable("mCurrentAnswers");

            mNumberOfQuestions = savedInstanceState.getInt("mNumberOfQuestions");
            mNumberOfAnswers = savedInstanceState.getInt("mNumberOfAnswers");
            mNumberOfCorrectAnswers = savedInstanceState.getInt("mNumberOfCorrectAnswers");
            mNumberOfQuestionsPadding = savedInstanceState.getInt("mNumberOfQuestionsPadding");
            mNumberOfAnswersPadding = savedInstanceState.getInt("mNumberOfAnswersPadding");
            mNumberOfCorrectAnswersPadding = savedInstanceState.getInt("mNumberOfCorrectAnswersPadding");
        } else {
            if (mIsRandom) {
                mQuestions = DatabaseHelper.getRandomQuestions(mRandomQuiz.numberOfQuestions);

                mNumberOfQuestions = mQuestions.size();
                mNumberOfAnswers = 0;
                mNumberOfCorrectAnswers = 0;
                mNumberOfQuestionsPadding = 0;
                mNumberOfAnswersPadding = 0;
                mNumberOfCorrectAnswersPadding = 0;
            } else {
                // In set mode, mQuestions may hold fewer questions than the whole set. The gap is
                // stored as padding. For example, with 20 questions in the set and 12 loaded,
                // mNumberOfQuestionsPadding is 8.
                mQuestions = DatabaseHelper.getQuestions(mQuestionSet.id, mQuestionSet.mode);

                mNumberOfQuestions = mQuestions.size();
                mNumberOfAnswers = 0;
                mNumberOfCorrectAnswers = 0;
                mNumberOfQuestionsPadding = mQuestionSet.numberOfQuestions - mNumberOfQuestions;
                mNumberOfAnswersPadding = mQuestionSet.numberOfAnsweredQuestions;
                mNumberOfCorrectAnswersPadding = mQuestionSet.numberOfCorrectlyAnsweredQuestions;
            }
        }
        // The handler is bound to the main looper. Every runnable posted to it changes views, and
        // onPause removes all of them.
        mHandler = new Handler(getMainLooper());

        // In random mode and in mode 1, the score button appears only after the first answer,
        // because there is nothing to score before that. Modes 2 and 3 show it at once, because
        // their score already includes the padding from earlier sessions.
        if (mIsRandom) {
            if (mNumberOfAnswers != 0) {
                showFabScore();
            } else {
                hideFabScore();
            }
        } else {
            switch (mQuestionSet.mode) {
                case 1:
                    if (mNumberOfAnswers != 0) {
                        showFabScore();
                    } else {
                        hideFabScore();
                    }
                    break;
                case 2:
                case 3:
                    showFabScore();
                    break;
                default:
                    break;
            }
        }

        mDisplayImageOptions = Defaults.getDefaultDisplayImageOptionsBuilder()
                .displayer(new FadeInBitmapDisplayer(1000))
                .showImageForEmptyUri(R.drawable.ic_photo_placeholder_normal)
                .showImageOnFail(R.drawable.ic_photo_placeholder_normal)
                .build();

        // The eight product ids must match the ones the inventory listener checks. The query asks
        // for details for exactly these ids.
        mGotInventory = false;
        mIabHelper = new IabHelper(this, App.getInAppBase64EncodedPublicKey());
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess() && mIabHelper != null) {
                    ArrayList<String> productIds = new ArrayList<>();
                    productIds.add("donate_001");
                    productIds.add("donate_002");
                    productIds.add("donate_005");
                    productIds.add("donate_010");
                    productIds.add("donate_020");
                    productIds.add("donate_050");
                    productIds.add("donate_100");
                    productIds.add("donate_200");

                    try {
                        mIabHelper.queryInventoryAsync(true, productIds, mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        mGotInventory = false;
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the screen from the counters. With questions left, the current question is shown
     * again without reshuffling. When all are answered, the final screen is shown at once with
     * zero-length animations. With no questions loaded, every score button stays hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mNumberOfQuestions > 0 && mNumberOfAnswers < mNumberOfQuestions) {
            hideFabScoreFinalLeaderboardAndAchievements();
            mLinearLayoutButtons.setVisibility(View.VISIBLE);
            showQuestionAndAnswers(false);
            // With a duration of 0, the progress bar and score jump straight to their values.
            // Before the first answer, the score is Math.round(0f / 0), which is Math.round(NaN),
            // so it shows 0%.
            updateProgressAndScore(0);
        } else if (mNumberOfAnswers == mNumberOfQuestions && mNumberOfQuestions > 0) {
            hideFabScore();
            if (mIsRandom) {
                ImageLoader.getInstance().displayImage(
                        mRandomQuiz.getPhotoUrl(), mImageViewBackdrop, mDisplayImageOptions);
                setTitleAndSubtitle(mRandomQuiz.name, "");
            } else {
                ImageLoader.getInstance().displayImage(
                        mQuestionSet.getPhotoUrl(), mImageViewBackdrop, mDisplayImageOptions);
                setQuestionSetTitleAndSubtitle();
            }
            updateProgressAndScore(0);
            showFabScoreFinalLeaderboardAndAchievements();
            // Scales the final button from 0 to its full size in 0 ms, so the finished state
            // appears without animating again.
            scaleFabScoreFinal(0, mFabScoreFinalScale, 0);
            setupFinishClickListener();
        } else if (mNumberOfQuestions == 0) {
            hideFabScore();
            hideFabScoreFinalLeaderboardAndAchievements();
        }

        // The menu may not be created yet on the first resume. In that case onCreateOptionsMenu
        // sets the share icon itself.
        if (mMenuItemShare != null) {
            setupShareIcon();
        }

        // Music binds only when the setting is on, while onPause always unbinds.
        if (SharedPreferencesHelper.Settings.getBackgroundMusicEnabled(this)) {
            mMusicHelper.bind();
        }
    }

    /**
     * Request code 1002 is the one passed to BaseGameUtils.resolveConnectionFailure. After a
     * successful resolution, the code connects again. Otherwise it drops the pending leaderboard
     * and achievements requests and shows an error. Any other result goes to the billing helper
     * first and reaches super only if the helper did not handle it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                mOpenLeaderboard = false;
                mOpenAchievements = false;

                BaseGameUtils.showActivityResultError(
                        this, requestCode, resultCode, R.string.signin_other_error);
            }
        } else if (mIabHelper != null && !mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clearing every callback and message on mHandler stops the pending reveal and finish steps
     * from touching views while paused. onResume redraws the current state afterwards.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMusicHelper.unbind();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the lists and all six counters under their field names. onCreate reads them back
     * under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("mQuestions", mQuestions);
        outState.putSerializable("mCurrentQuestion", mCurrentQuestion);
        outState.putSerializable("mCurrentAnswers", mCurrentAnswers);

        outState.putInt("mNumberOfQuestions", mNumberOfQuestions);
        outState.putInt("mNumberOfAnswers", mNumberOfAnswers);
        outState.putInt("mNumberOfCorrectAnswers", mNumberOfCorrectAnswers);
        outState.putInt("mNumberOfQuestionsPadding", mNumberOfQuestionsPadding);
        outState.putInt("mNumberOfAnswersPadding", mNumberOfAnswersPadding);
        outState.putInt("mNumberOfCorrectAnswersPadding", mNumberOfCorrectAnswersPadding);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quiz, menu);

        // The item is kept in a field because its visibility follows the quiz state from
        // setupShareIcon and finishQuiz.
        mMenuItemShare = menu.findItem(R.id.action_share);
        setupShareIcon();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.action_share:
                shareQuestion();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }

        return handled;
    }

    /**
     * Shares plain text built from a fixed prefix and the id of the current question. It needs
     * mCurrentQuestion to be set, which is true only while a question is showing. The new-document
     * flag on Lollipop and later, and the new-task flag before it, start the share target outside
     * this activity's own stack.
     */
    protected void shareQuestion() {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intentShare.putExtra(Intent.EXTRA_TEXT, BuildConfig.QUESTION_URL + mCurrentQuestion.id);
        startActivity(intentShare);
    }

    /**
     * Uses the same three-way state test as onResume. Sharing is offered only while a question is
     * on screen.
     */
    protected void setupShareIcon() {
        if (mNumberOfQuestions > 0 && mNumberOfAnswers < mNumberOfQuestions) {
            mMenuItemShare.setVisible(true);
        } else if (mNumberOfAnswers == mNumberOfQuestions && mNumberOfQuestions > 0) {
            mMenuItemShare.setVisible(false);
        } else if (mNumberOfQuestions == 0) {
            mMenuItemShare.setVisible(false);
        }
    }

    /**
     * Shows the next question, or, when getNew is false, re-shows the current one. A fresh
     * question is chosen when getNew is true or nothing has been chosen yet. Once every question
     * is answered, it calls finishQuiz instead. Interaction is turned back on only after the
     * fade-in has had time to finish.
     */
    protected void showQuestionAndAnswers(boolean getNew) {
        if (mNumberOfAnswers < mNumberOfQuestions) {
            // A reused question keeps its stored answer order, so rotating the device does not
            // move the answers between buttons.
            boolean refresh = getNew || mCurrentQuestion == null || mCurrentAnswers == null;

            if (refresh) {
                Collections.shuffle(mQuestions);
                mCurrentQuestion = mQuestions.get(0);
            }

            // Random quizzes mix questions from many sets, so the title and subtitle follow the
            // set of the question being shown.
            if (mIsRandom) {
                mQuestionSet = DatabaseHelper.getQuestionSet(mCurrentQuestion.questionSetId);
                setQuestionSetTitleAndSubtitle();
            }

            if (refresh) {
                mCurrentAnswers = DatabaseHelper.getAnswers(mCurrentQuestion.id);
            }

            ImageLoader.getInstance().displayImage(
                    mCurrentQuestion.getPhotoUrl(), mImageViewBackdrop, mDisplayImageOptions);

            String ordinal = "";
            if (mIsRandom) {
                // Random mode, mode 1 and mode 3 count only this session. For example, the first
                // of 10 loaded questions shows 1/10.
                ordinal = (mNumberOfAnswers + 1) + "/" + mNumberOfQuestions;
            } else {
                switch (mQuestionSet.mode) {
                    case 1:
                        ordinal = (mNumberOfAnswers + 1) + "/" + mNumberOfQuestions;
                        break;
                    case 2:
                        // Mode 2 counts against the whole set. With 12 of 20 questions loaded, and
                        // padding of 8, the first question shows (0+8+1)/(12+8), which is 9/20.
                        ordinal = (mNumberOfAnswers + mNumberOfQuestionsPadding + 1)
                                + "/"
                                + (mNumberOfQuestions + mNumberOfQuestionsPadding);
                        break;
                    case 3:
                        ordinal = (mNumberOfAnswers + 1) + "/" + mNumberOfQuestions;
                        break;
                    default:
                        break;
                }
            }
            mTextViewQuestionOrdinal.setText(ordinal);

            mTextViewQuestion.setText(mCurrentQuestion.content);

            if (refresh) {
                Collections.shuffle(mCurrentAnswers);
            }
            // Assumes each question has at least four answers. Each button shows the answer at its
            // position, and onAnswerClick maps the button id back to the same index.
            mButtonAnswer01.setText(mCurrentAnswers.get(0).content);
            mButtonAnswer02.setText(mCurrentAnswers.get(1).content);
            mButtonAnswer03.setText(mCurrentAnswers.get(2).content);
            mButtonAnswer04.setText(mCurrentAnswers.get(3).content);

            showView(mTextViewQuestionOrdinal, cAnimationDuration);
            showView(mTextViewQuestion, cAnimationDuration);
            showView(mLinearLayoutButtons, cAnimationDuration);

            // Delayed by the length of the fade-in, so a tap during the fade is still ignored.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDisableUiInteraction = false;
                }
            }, cAnimationDuration);
        } else {
            finishQuiz();
        }
    }

    /**
     * A showDate of 0 gives a title with no subtitle. Any other value uses the set's date range as
     * the subtitle.
     */
    protected void setQuestionSetTitleAndSubtitle() {
        if (mQuestionSet.showDate == 0) {
            setTitleAndSubtitle(mQuestionSet.name, null);
        } else {
            setTitleAndSubtitle(mQuestionSet.name, mQuestionSet.getFromToWithYear());
        }
    }

    protected void setTitleAndSubtitle(String title, String subtitle) {
        mCollapsingToolbarLayout.setTitle(title);
        // An empty or null subtitle hides the subtitle view. If the reflection step fails, it is
        // only logged, and the title keeps its default bottom margin.
        if (TextUtils.isEmpty(subtitle)) {
            mTextViewSubtitle.setVisibility(View.GONE);
            // Without a subtitle, move the expanded title down via the layout's private margin field
            try {
                Field marginBottom = mCollapsingToolbarLayout.getClass()
                        .getDeclaredField("mExpandedMarginBottom");
                marginBottom.setAccessible(true);
                marginBottom.set(mCollapsingToolbarLayout, (int) getResources()
                        .getDimension(R.dimen.header_title_margin_bottom));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A non-empty subtitle shows again, with the title's margin that leaves room for it,
            // after a random quiz's set without dates hid it.
            mTextViewSubtitle.setText(subtitle);
            mTextViewSubtitle.setVisibility(View.VISIBLE);
            mCollapsingToolbarLayout.setExpandedTitleMarginBottom(getResources()
                    .getDimensionPixelSize(R.dimen.header_title_margin_bottom_with_subtitle));
        }
    }

    /**
     * Records that a take is complete, submits scores when signed in, and then runs the end
     * sequence in three delayed stages. At 1000 ms, the score button shrinks while the final score
     * button grows. At 1500 ms, the leaderboard and achievements buttons appear. At 2000 ms, the
     * finish area is turned on and quiz achievements are checked with the last argument set to
     * true.
     */
    protected void finishQuiz() {
        if (mIsRandom) {
            ImageLoader.getInstance().displayImage(
                    mRandomQuiz.getPhotoUrl(), mImageViewBackdrop, mDisplayImageOptions);

            // Random-quiz totals are kept only for quizzes of 5, 10 or 20 questions. Other sizes
            // finish without being counted.
            switch (mRandomQuiz.numberOfQuestions) {
                case 5:
                    SharedPreferencesHelper.Statistics.setNumberOfRandomQuizesOf05QuestionsFinished(this,
                            SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf05QuestionsFinished(this) + 1);
                    break;
                case 10:
                    SharedPreferencesHelper.Statistics.setNumberOfRandomQuizesOf10QuestionsFinished(this,
                            SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf10QuestionsFinished(this) + 1);
                    break;
                case 20:
                    SharedPreferencesHelper.Statistics.setNumberOfRandomQuizesOf20QuestionsFinished(this,
                            SharedPreferencesHelper.Statistics.getNumberOfRandomQuizesOf20QuestionsFinished(this) + 1);
                    break;
                default:
                    break;
            }
        } else {
            ImageLoader.getInstance().displayImage(
                    mQuestionSet.getPhotoUrl(), mImageViewBackdrop, mDisplayImageOptions);

            // Modes 1 and 2 add to numberOfNormalTakes and mode 3 adds to numberOfImproveTakes.
            // The database write then stores mode 0 together with both totals.
            switch (mQuestionSet.mode) {
                case 1:
                case 2:
                    mQuestionSet.numberOfNormalTakes++;
                    break;
                case 3:
                    mQuestionSet.numberOfImproveTakes++;
                    break;
                default:
                    break;
            }

            DatabaseHelper.updateQuestionSetModeAndNumberOfTakes(mQuestionSet.id,
                    0,
                    mQuestionSet.numberOfNormalTakes,
                    mQuestionSet.numberOfImproveTakes);
        }

        // Scores are submitted only when the client is connected. A quiz finished while signed out
        // submits nothing here.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Leaderboards.submitScores(this, mGoogleApiClient);
        }

        // The final button, the menu item and the ordinal are changed only after both the last
        // answer fade-out and the progress update, each one animation duration long, have run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scaleFabScore(1, 0, cAnimationDuration);
                showFabScoreFinal();
                scaleFabScoreFinal(0, mFabScoreFinalScale, cAnimationDuration);
                if (mIsRandom) {
                    setTitleAndSubtitle(mRandomQuiz.name, "");
                }
                mTextViewQuestionOrdinal.setText("");
                mMenuItemShare.setVisible(false);
            }
        }, cAnimationDuration * 2);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFabFinalLeaderboardAndAchievements();
            }
        }, cAnimationDuration * 3);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            setupFinishClickListener();
            Achievements.checkAndUnlockQuizAchievements(QuizActivity.this, mGoogleApiClient, true);
            }
        }, cAnimationDuration * 4);
    }

    /**
     * Handles a tap on one of the four answer buttons. A tap is ignored while interaction is off
     * or once every question is answered. Otherwise the answer is recorded on the question and in
     * the database, the counters are updated, and the correct or incorrect animation starts. That
     * animation later brings in the next question.
     */
    public void onAnswerClick(View v) {
        if (!mDisableUiInteraction && mNumberOfAnswers != mNumberOfQuestions) {
            if (mNumberOfAnswers == 0) {
                SharedPreferencesHelper.Data.setAnsweredFirstQuestion(this, true);
            }

            // Turned off before any other work, so a second tap made before the fade-out cannot
            // count twice. showQuestionAndAnswers turns it back on.
            mDisableUiInteraction = true;

            // The current question is element 0 of the list. Removing it means the next shuffle
            // picks only from questions not yet answered.
            mQuestions.remove(0);

            if (mIsRandom) {
                if (mNumberOfAnswers == 0) {
                    showFabScore();
                }
            } else {
                // The first answer of a set session writes the set's mode to the database. In mode
                // 1 it also first clears the set's answered and answered-correctly-last-time
                // values.
                if (mNumberOfAnswers == 0) {
                    if (mQuestionSet.mode == 1) {
                        DatabaseHelper.updateQuestionsAnsweredAndAnsweredCorrectlyLastTime(
                                mQuestionSet.id, 0, 0);
                    }
                    DatabaseHelper.updateQuestionSetMode(mQuestionSet.id, mQuestionSet.mode);
                }

                if (mQuestionSet.mode == 1 && mNumberOfAnswers == 0) {
                    showFabScore();
                }
            }

            Answer givenAnswer = null;
            switch (v.getId()) {
                case R.id.button_answer_01:
                    givenAnswer = mCurrentAnswers.get(0);
                    break;
                case R.id.button_answer_02:
                    givenAnswer = mCurrentAnswers.get(1);
                    break;
                case R.id.button_answer_03:
                    givenAnswer = mCurrentAnswers.get(2);
                    break;
                case R.id.button_answer_04:
                    givenAnswer = mCurrentAnswers.get(3);
                    break;
            }

            // In the data, correct == 1 marks the right answer. Any other value counts as wrong.
            boolean answeredCorrectly = givenAnswer.correct == 1;

            // Must run before answeredFirstTime is set to 1 below, because the streak logic counts
            // only questions answered for the first time.
            calculateAndSaveSprees(answeredCorrectly);

            // The first-time result is written only once, on the first answer the question ever
            // receives. Later answers change only the last-time values and the totals.
            if (mCurrentQuestion.answeredFirstTime == 0) {
                mCurrentQuestion.answeredCorrectlyFirstTime = (answeredCorrectly) ?
                        1 : 0;
            }
            if (mIsRandom) {
                mCurrentQuestion.answeredCorrectlyLastTimeInRandom = (answeredCorrectly) ?
                        1 : 0;
                mCurrentQuestion.answeredLastTimeInRandom = 1;
            } else {
                mCurrentQuestion.answeredCorrectlyLastTime = (answeredCorrectly) ?
                        1 : 0;
                mCurrentQuestion.answeredLastTime = 1;
            }
            mCurrentQuestion.answeredFirstTime = 1;
            mCurrentQuestion.timesCorrectlyAnswered += (answeredCorrectly) ? 1 : 0;
            mCurrentQuestion.timesIncorrectlyAnswered += (answeredCorrectly) ? 0 : 1;

            // Stores every answer field of the question, so the database matches the changed
            // in-memory question before the counters move on.
            DatabaseHelper.updateQuestion(mCurrentQuestion.id,
                    mCurrentQuestion.answeredLastTime,
                    mCurrentQuestion.answeredLastTimeInRandom,
                    mCurrentQuestion.answeredFirstTime,
                    mCurrentQuestion.answeredCorrectlyLastTime,
                    mCurrentQuestion.answeredCorrectlyLastTimeInRandom,
                    mCurrentQuestion.answeredCorrectlyFirstTime,
                    mCurrentQuestion.timesCorrectlyAnswered,
                    mCurrentQuestion.timesIncorrectlyAnswered);
            // The counters go up before animateCorrect or animateIncorrect runs, so the delayed
            // progress update in those methods reflects this answer.
            mNumberOfAnswers++;
            if (answeredCorrectly) {
                mNumberOfCorrectAnswers++;
            }

            // The backdrop is reset to the placeholder at once, so the old question's photo is not
            // shown while the next one loads.
            mImageViewBackdrop.setImageResource(R.drawable.ic_photo_placeholder_normal);

            Achievements.checkAndUnlockQuizAchievements(this, mGoogleApiClient, false);

            if (answeredCorrectly) {
                animateCorrect();
            } else {
                animateIncorrect();
            }
        }
    }

    /**
     * Keeps two record streaks in preferences: the most correct and the most incorrect first-time
     * answers in a row. Each is backed by a running counter, and a flag holds whether the previous
     * answer was correct. Only answers to questions never answered before move the counters.
     * Answers to repeated questions change only the flag.
     */
    protected void calculateAndSaveSprees(boolean answeredCorrectly) {
        // When a counter is at 0, the flag is first set to match this answer, so a new streak can
        // count its first answer. From a fresh state, a correct first-time answer sets the flag to
        // true and takes the correct counter from 0 to 1.
        if (SharedPreferencesHelper.Statistics.getMostUniquelyCorrectAnswersInRowTemp(this) == 0
            && answeredCorrectly) {
            SharedPreferencesHelper.Statistics.setLastQuestionAnsweredCorrectly(this,
                    true);
        }

        if (SharedPreferencesHelper.Statistics.getMostUniquelyIncorrectAnswersInRowTemp(this) == 0
            && !answeredCorrectly) {
            SharedPreferencesHelper.Statistics.setLastQuestionAnsweredCorrectly(this,
                    false);
        }

        // A first-time answer extends the running counter only if the previous answer had the same
        // result. The record is raised when the counter passes it. For example, a counter going
        // from 3 to 4 against a record of 3 stores 4.
        if (answeredCorrectly
            && SharedPreferencesHelper.Statistics.getLastQuestionAnsweredCorrectly(this)
            && mCurrentQuestion.answeredFirstTime == 0) {
            int mostUniquelyCorrectAnswersInRowTemp =
                    SharedPreferencesHelper.Statistics.getMostUniquelyCorrectAnswersInRowTemp(this) + 1;
            SharedPreferencesHelper.Statistics.setMostUniquelyCorrectAnswersInRowTemp(this,
                    mostUniquelyCorrectAnswersInRowTemp);

            int mostUniquelyCorrectAnswersInRow =
                    SharedPreferencesHelper.Statistics.getMostUniquelyCorrectAnswersInRow(this);
            if (mostUniquelyCorrectAnswersInRowTemp > mostUniquelyCorrectAnswersInRow) {
                SharedPreferencesHelper.Statistics.setMostUniquelyCorrectAnswersInRow(this,
                        mostUniquelyCorrectAnswersInRowTemp);
            }
        }

        if (!answeredCorrectly
            && !SharedPreferencesHelper.Statistics.getLastQuestionAnsweredCorrectly(this)
            && mCurrentQuestion.answeredFirstTime == 0) {
            int mostUniquelyIncorrectAnswersInRowTemp =
                    SharedPreferencesHelper.Statistics.getMostUniquelyIncorrectAnswersInRowTemp(this) + 1;
            SharedPreferencesHelper.Statistics.setMostUniquelyIncorrectAnswersInRowTemp(this,
                    mostUniquelyIncorrectAnswersInRowTemp);

            int mostUniquelyIncorrectAnswersInRow =
                    SharedPreferencesHelper.Statistics.getMostUniquelyIncorrectAnswersInRow(this);
            if (mostUniquelyIncorrectAnswersInRowTemp > mostUniquelyIncorrectAnswersInRow) {
                SharedPreferencesHelper.Statistics.setMostUniquelyIncorrectAnswersInRow(this,
                        mostUniquelyIncorrectAnswersInRowTemp);
            }
        }

        // A first-time answer resets the opposite counter to 0. For example, a correct answer
        // clears the incorrect run, and that lets the flag re-seed at the start of the next
        // incorrect run.
        if (mCurrentQuestion.answeredFirstTime == 0) {
            if (answeredCorrectly) {
                SharedPreferencesHelper.Statistics.setMostUniquelyIncorrectAnswersInRowTemp(
                        this, 0);
            } else {
                SharedPreferencesHelper.Statistics.setMostUniquelyCorrectAnswersInRowTemp(
                        this, 0);
            }
        }

        // Always runs, even for repeated questions. After a repeated answer that went the other
        // way, a following first-time answer is not counted unless its counter is already back at
        // 0.
        SharedPreferencesHelper.Statistics.setLastQuestionAnsweredCorrectly(this,
                answeredCorrectly);
    }

    /**
     * Turns on the touch area that closes the quiz. The button shrink animations get one animation
     * duration to run before finish is called. The area is sized from the final score button's
     * current width and height multiplied by the scale.
     */
    protected void setupFinishClickListener() {
        mViewFinish.setVisibility(View.VISIBLE);
        mViewFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleFabScoreFinal(mFabScoreFinalScale, 0, cAnimationDuration);
                scaleFabScoreLeaderboard(1, 0, cAnimationDuration);
                scaleFabScoreAchievements(1, 0, cAnimationDuration);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, cAnimationDuration);
            }
        });
        ViewGroup.LayoutParams params = mViewFinish.getLayoutParams();
        params.width = (int) (mFabScoreFinal.getWidth() * mFabScoreFinalScale);
        params.height = (int) (mFabScoreFinal.getHeight() * mFabScoreFinalScale);
        mViewFinish.setLayoutParams(params);
    }

    /**
     * Grows the score button to 1.5 times its size while it turns the correct colour, and fades
     * the question out. After one animation duration it updates the progress and score, shrinks
     * the button back to the normal colour, and brings in the next question.
     */
    protected void animateCorrect() {
        scaleAndChangeFabScoreColor(1, 1.5f, mColorNormal, mColorCorrect, cAnimationDuration);
        hideQuestionAndAnswers();
        // A new Handler is used here, not mHandler, so onPause does not remove this runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateProgressAndScore(cAnimationDuration);
                scaleAndChangeFabScoreColor(1.5f, 1, mColorCorrect, mColorNormal, cAnimationDuration);
                showQuestionAndAnswers(true);
            }
        }, cAnimationDuration);
    }

    /**
     * Same sequence as animateCorrect, but it flashes the incorrect colour instead.
     */
    protected void animateIncorrect() {
        scaleAndChangeFabScoreColor(1, 1.5f, mColorNormal, mColorIncorrect, cAnimationDuration);
        hideQuestionAndAnswers();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateProgressAndScore(cAnimationDuration);
                scaleAndChangeFabScoreColor(1.5f, 1, mColorIncorrect, mColorNormal, cAnimationDuration);
                showQuestionAndAnswers(true);
            }
        }, cAnimationDuration);
    }

    /**
     * Fades by alpha only. The views stay in the layout and can still be clicked, which is why
     * mDisableUiInteraction guards onAnswerClick.
     */
    protected void hideQuestionAndAnswers() {
        hideView(mTextViewQuestionOrdinal, cAnimationDuration);
        hideView(mTextViewQuestion, cAnimationDuration);
        hideView(mLinearLayoutButtons, cAnimationDuration);
    }

    /**
     * Animates the progress bar from the previous answer count to the current one, and sets the
     * score shown on the score buttons. Every value is computed with the formula for the current
     * mode. Integer division truncates progress. For example, after 3 of 7 answers, progress goes
     * from 28 to 42.
     */
    protected void updateProgressAndScore(long animationDuration) {
        int progressFrom = 0;
        int progressTo = 0;
        int score = 0;

        if (mIsRandom) {
            // Random mode and mode 1 use only this session's counts. For example, 10 questions
            // with 3 answers and 2 correct gives progress from 20 to 30 and a score of
            // round(66.67), which is 67%.
            progressFrom = ((mNumberOfAnswers - 1) * 100) / mNumberOfQuestions;
            progressTo = (mNumberOfAnswers * 100) / mNumberOfQuestions;
            score = Math.round((100f * mNumberOfCorrectAnswers) / mNumberOfAnswers);
        } else {
            switch (mQuestionSet.mode) {
                case 1:
                    progressFrom = ((mNumberOfAnswers - 1) * 100) / mNumberOfQuestions;
                    progressTo = (mNumberOfAnswers * 100) / mNumberOfQuestions;
                    score = Math.round((100f * mNumberOfCorrectAnswers) / mNumberOfAnswers);
                    break;
                case 2:
                    // Mode 2 adds the padding to every term. For example, with 12 of 20 loaded, 8
                    // earlier answers with 6 correct, and now 2 answers with 1 correct, progress
                    // goes from 45 to 50 and the score is round(100 × 7 / 10), which is 70%.
                    progressFrom = ((mNumberOfAnswers + mNumberOfQuestionsPadding - 1) * 100)
                            / (mNumberOfQuestions + mNumberOfQuestionsPadding);
                    progressTo = ((mNumberOfAnswers + mNumberOfQuestionsPadding) * 100)
                            / (mNumberOfQuestions + mNumberOfQuestionsPadding);
                    score = Math.round((100f * (mNumberOfCorrectAnswers + mNumberOfCorrectAnswersPadding))
                            / (mNumberOfAnswers + mNumberOfAnswersPadding));
                    break;
                case 3:
                    progressFrom = ((mNumberOfAnswers - 1) * 100) / mNumberOfQuestions;
                    progressTo = (mNumberOfAnswers * 100) / mNumberOfQuestions;
                    // Mode 3 divides the correct count, padding included, by the total number of
                    // questions, padding included, not by the number answered. The score therefore
                    // grows toward the final fraction instead of tracking accuracy so far.
                    score = Math.round((100f * (mNumberOfCorrectAnswers + mNumberOfCorrectAnswersPadding))
                            / (mNumberOfQuestions + mNumberOfQuestionsPadding));
                    break;
                default:
                    break;
            }
        }

        // The progress property is animated by name through ObjectAnimator. A duration of 0 sets
        // it straight to progressTo.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mProgressBarProgress, "progress", progressFrom, progressTo);
        objectAnimator.setDuration(animationDuration);
        objectAnimator.start();

        setFabScore(score);
    }

    /**
     * Draws the score as centred text on both score buttons. -1 is the value that shows no text.
     * Both buttons get the same drawable instance.
     */
    protected void setFabScore(int score) {
        TextDrawable textDrawable = new TextDrawable(this);
        if (score != -1) {
            textDrawable.setText(score + "%");
        } else {
            textDrawable.setText("");
        }
        textDrawable.setTextSize(20f);
        textDrawable.setTextColor(ContextCompat.getColor(this, R.color.standard_text_color_light));
        textDrawable.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        mFabScore.setImageDrawable(textDrawable);
        mFabScoreFinal.setImageDrawable(textDrawable);
    }

    /**
     * Calling setListener(null) drops any listener left on the view's shared property animator by
     * an earlier call.
     */
    protected void hideView(View view, long animationDuration) {
        view.animate().alpha(0).setDuration(animationDuration).setListener(null);
    }

    protected void showView(View view, long animationDuration) {
        view.animate().alpha(1).setDuration(animationDuration).setListener(null);
    }

    /**
     * Runs the scale animation and a background colour animation with the same duration. The
     * colour goes from colorFrom to colorTo, interpolated through ArgbEvaluator and applied as a
     * tint on every frame.
     */
    protected void scaleAndChangeFabScoreColor(float scaleFrom, float scaleTo,
                                               int colorFrom, int colorTo,
                                               long animationDuration) {
        scaleFabScore(scaleFrom, scaleTo, animationDuration);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(animationDuration);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mFabScore.setBackgroundTintList(ColorStateList.valueOf((Integer) animator.getAnimatedValue()));
            }
        });
        colorAnimation.start();
    }

    /**
     * Thin wrappers that pass one specific button to scaleView. They add nothing else.
     */
    protected void scaleFabScore(float fromScale, float toScale, long animationDuration) {
        scaleView(mFabScore, fromScale, toScale, animationDuration);
    }

    protected void scaleFabScoreFinal(float fromScale, float toScale, long animationDuration) {
        scaleView(mFabScoreFinal, fromScale, toScale, animationDuration);
    }

    protected void scaleFabScoreLeaderboard(float fromScale, float toScale, long animationDuration) {
        scaleView(mFabLeaderboard, fromScale, toScale, animationDuration);
    }

    protected void scaleFabScoreAchievements(float fromScale, float toScale, long animationDuration) {
        scaleView(mFabAchievements, fromScale, toScale, animationDuration);
    }

    /**
     * Scales around the view's centre. setFillAfter keeps the end scale after the animation stops,
     * so a button scaled to 0 stays invisible. A view animation like this changes only how the
     * view is drawn, not its layout bounds.
     */
    protected void scaleView(View view, float fromScale, float toScale, long animationDuration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(animationDuration);
        scaleAnimation.setFillAfter(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * The score button is anchored to the app bar while questions are running. The final buttons
     * are anchored to the scroll view.
     */
    protected void showFabScore() {
        showFab(mFabScore, R.id.appbar);
    }

    protected void hideFabScore() {
        hideFab(mFabScore);
    }

    protected void showFabScoreFinal() {
        showFab(mFabScoreFinal, R.id.nested_scroll_view);
    }

    protected void showFabFinalLeaderboardAndAchievements() {
        showFab(mFabLeaderboard, R.id.nested_scroll_view);
        showFab(mFabAchievements, R.id.nested_scroll_view);
    }

    protected void showFabScoreFinalLeaderboardAndAchievements() {
        showFab(mFabScoreFinal, R.id.nested_scroll_view);
        showFab(mFabLeaderboard, R.id.nested_scroll_view);
        showFab(mFabAchievements, R.id.nested_scroll_view);
    }

    protected void hideFabScoreFinalLeaderboardAndAchievements() {
        hideFab(mFabScoreFinal);
        hideFab(mFabLeaderboard);
        hideFab(mFabAchievements);
    }

    /**
     * Sets the anchor before show, so the button appears at its new position.
     */
    protected void showFab(FloatingActionButton fab, int anchorId) {
        CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        fabLayoutParams.setAnchorId(anchorId);
        fab.setLayoutParams(fabLayoutParams);
        fab.show();
    }

    /**
     * Hides the button at once, without animation, and clears its anchor so the coordinator layout
     * no longer positions it relative to another view.
     */
    protected void hideFab(FloatingActionButton fab) {
        fab.setVisibility(View.INVISIBLE);
        CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        fabLayoutParams.setAnchorId(View.NO_ID);
        fab.setLayoutParams(fabLayoutParams);
    }

    /**
     * Marks the connection as user-started. If it fails, onConnectionFailed then runs the
     * resolution flow, and if it succeeds, onConnected opens the screen the user asked for.
     */
    protected void onSignInClick() {
        mSignInClicked =  true;
        mInitiatedSignIn = true;
        mGoogleApiClient.connect();
    }

    /**
     * The request codes 2001 and 3001 are not handled in onActivityResult, so those results go to
     * the billing helper and then to super.
     */
    protected void openLeaderboard() {
        startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
                2001);
    }

    protected void openAchievements() {
        startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                3001);
    }

    /**
     * Each tick from the base class timer adds 1 to the stored time spent answering questions.
     */
    @Override
    protected void onTimerTick(Context context) {
        super.onTimerTick(context);
        SharedPreferencesHelper.Statistics.setTimeSpentAnsweringQuestions(
                context, SharedPreferencesHelper.Statistics.getTimeSpentAnsweringQuestions(context) + 1);
    }

    /**
     * Every connection checks the quiz achievements with the last argument false. Only when this
     * activity started the sign-in does it open the screen that was asked for, with the
     * leaderboard winning if both flags are set. Both flags are then cleared.
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        super.onConnected(connectionHint);
        SharedPreferencesHelper.Data.setOpenedFirstQuiz(this, true);
        Achievements.checkAndUnlockQuizAchievements(this, mGoogleApiClient, false);

        if (mInitiatedSignIn) {
            if (mOpenLeaderboard) {
                openLeaderboard();
            } else if (mOpenAchievements) {
                openAchievements();
            }
            mOpenLeaderboard = false;
            mOpenAchievements = false;
        }

        mInitiatedSignIn = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        super.onConnectionSuspended(i);
    }

    /**
     * A resolution already in progress makes further failures a no-op. A failure that was not
     * started by a click or an automatic start just drops the pending requests. Otherwise, the
     * standard BaseGameUtils resolution is started with request code 1002, and its result returns
     * to onActivityResult.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        if (!mResolvingConnectionFailure) {
            if (!(mSignInClicked || mAutoStartSignInFlow)) {
                mInitiatedSignIn = false;
                mOpenLeaderboard = false;
                mOpenAchievements = false;
                return;
            }
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            // Keeps whether a resolution was actually started, so the next failure is ignored
            // until onActivityResult clears the flag.
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(
                    this, mGoogleApiClient, connectionResult,
                    1002, getString(R.string.signin_other_error));
        }
    }
}
