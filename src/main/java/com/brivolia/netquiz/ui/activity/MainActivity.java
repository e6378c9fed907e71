/*
 * Main screen of the quiz app: it shows quiz categories as swipeable tabs loaded from the local
 * database, fetches quiz data in the background, and handles Google Play Games sign-in from a
 * navigation drawer. populateData rebuilds the tabs on each resume and after each successful
 * GetQuizDataTask. onResume starts that task when the activity was freshly created or the last
 * sync is at least six hours old; when offline, a connectivity receiver (registered in onResume,
 * unregistered in onPause) starts it once the network returns. Flags set by the drawer and the
 * sign-in button are read in onConnected, onConnectionFailed and onActivityResult, so a
 * leaderboard or achievements screen requested while signed out opens after sign-in. The category
 * list, tab scroll offset and mInitiatedSignIn survive recreation through the saved instance
 * state.
 */
package com.brivolia.netquiz.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.app.AppAsyncTask;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.games.Achievements;
import com.brivolia.netquiz.games.Leaderboards;
import com.brivolia.netquiz.helper.SocialMediaHelper;
import com.brivolia.netquiz.model.Category;
import com.brivolia.netquiz.service.AchievementsService;
import com.brivolia.netquiz.ui.adapter.CategoriesFragmentAdapter;
import com.brivolia.netquiz.ui.dialog.StatisticsDialog;
import com.brivolia.netquiz.ui.fragment.CategoriesFragment;
import com.brivolia.netquiz.ui.fragment.RandomFragment;

import java.util.ArrayList;

/**
 * Extends BaseActivity, which supplies mGoogleApiClient and the onConnected, onConnectionFailed
 * and onRefreshUi hooks that are overridden here.
 */
public final class MainActivity extends BaseActivity {

    protected TabLayout mTabLayoutCategories;

    protected ViewPager mViewPagerCategories;
    /**
     * Holds one page per category followed by one Random page; populateData clears and refills it
     * from mCategories on every call.
     */
    protected CategoriesFragmentAdapter mCategoriesFragmentAdapter;
    protected FragmentManager mFragmentManager;

    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected NavigationView mNavigationView;

    protected TextView mTextViewName;
    protected ImageView mImageViewPhoto;
    protected SignInButton mButtonGoogleSignIn;
    protected MenuItem mMenuItemSignOut;

    /**
     * Anchored to the pager, and the one instance is reused for every first back press.
     */
    protected Snackbar mSnackbarPressAgainToExit;
    /**
     * Bound to the main looper, so the delayed drawer actions and the back-press reset run on the
     * UI thread and can touch views directly.
     */
    protected Handler mHandler;
    /**
     * True for 2000 ms after a first back press; a second press inside that window exits.
     */
    protected boolean mBackPressed;

    protected TextView mTextViewGettingData;

    /**
     * Categories shown in the pager, in pager order; the Random page sits at index size() after
     * them.
     */
    protected ArrayList<Category> mCategories;
    /**
     * Horizontal scroll offset of the tab strip, captured in onPause and reapplied in onResume
     * once layout is done.
     */
    protected int mTabLayoutScrollX;

    /**
     * Pending requests to open the leaderboards or achievements screen once a user-started sign-in
     * completes; cleared on connect, on a connection failure without resolution, and on a failed
     * resolution.
     */
    protected boolean mOpenLeaderboards;
    protected boolean mOpenAchievements;
    /**
     * True while a sign-in started from this screen is under way; only then does onConnected start
     * AchievementsService and open a pending screen.
     */
    protected boolean mInitiatedSignIn;
    /**
     * Forces onResume to fetch regardless of the last sync time; true only after a fresh creation,
     * and cleared once consumed.
     */
    protected boolean mShouldGetData;

    /**
     * True while the sign-in resolution (request 1002) is showing, so further connection failures
     * are ignored until its result arrives.
     */
    protected boolean mResolvingConnectionFailure = false;
    protected boolean mAutoStartSignInFlow =  false;
    /**
     * Set by the sign-in button so that the next connection failure launches the resolution flow
     * instead of just showing the sign-in bar.
     */
    protected boolean mSignInClicked = false;

    protected ConnectionBroadcastReceiver mConnectionBroadcastReceiver = new ConnectionBroadcastReceiver();
    /**
     * Lets onPause unregister only a receiver that is actually registered; unregistering one that
     * is not registered throws IllegalArgumentException.
     */
    protected boolean mConnectionBroadcastReceiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Apply dark theme to the activity before super.onCreate.
        boolean darkThemeEnabled = SharedPreferencesHelper.Settings.getDarkThemeEnabled(this);
        // setDefaultNightMode is a static, app-wide setting, so it also applies to activities
        // created afterwards.
        AppCompatDelegate.setDefaultNightMode(darkThemeEnabled ?
                AppCompatDelegate.MODE_NIGHT_YES :
                AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        //Instantiate and set up toolbar.
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        //Instantiate drawer, nav view, and drawer toggle.
        mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawerlayout);
        mNavigationView = (NavigationView) this.findViewById(R.id.navigation_view);
        // app_name serves as both the open and the close accessibility description; syncState
        // below draws the toggle icon to match the drawer's current state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        //Set up item selected listener for nav view.
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                // Sign-out runs at once, while every other item waits until the drawer has closed.
                if(menuItem.getItemId() == R.id.menu_sign_out) {
                    onSignOutClick();
                } else {
                    mDrawerLayout.closeDrawer(Gravity.START);

                    // The 250 ms delay lets the drawer finish closing before a new screen or
                    // dialog appears; onPause removes pending runnables, so an action queued just
                    // before pausing is dropped.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_leaderboard: {
                                    // When signed out, the request is remembered and a sign-in is
                                    // started; onConnected then opens the leaderboards.
                                    if (mGoogleApiClient.isConnected()) {
                                        openLeaderboard();
                                    } else {
                                        mOpenLeaderboards = true;
                                        onSignInClick();
                                    }
                                    break;
                                }
                                case R.id.menu_achievements: {
                                    if (mGoogleApiClient.isConnected()) {
                                        openAchievements();
                                    } else {
                                        mOpenAchievements = true;
                                        onSignInClick();
                                    }
                                    break;
                                }
                                case R.id.menu_statistics: {
                                    StatisticsDialog statisticsDialog = new StatisticsDialog();
                                    statisticsDialog.show(getSupportFragmentManager(), "StatisticsDialog");
                                    break;
                                }
                                case R.id.menu_settings: {
                                    Intent intentSettings = new Intent(MainActivity.this, SettingsActivity.class);
                                    startActivity(intentSettings);
                                    break;
                                }
                                case R.id.menu_donate: {
                                    Intent intentDonate = new Intent(MainActivity.this, DonateActivity.class);
                                    startActivity(intentDonate);
                                    break;
                                }
                                case R.id.menu_share: {
                                    // The shared flag is stored first, then general achievements
                                    // are checked, and only after that is the app shared.
                                    SharedPreferencesHelper.Data.setAppShared(MainActivity.this, true);
                                    Achievements.checkAndUnlockGeneralAchievements(MainActivity.this, mGoogleApiClient);
                                    App.shareApp(MainActivity.this);
                                    break;
                                }
                                case R.id.menu_follow_us_instagram: {
                                    SocialMediaHelper.openInstagramPage(MainActivity.this, "examplequizmakers", R.string.error_occurred);
                                    break;
                                }
                                case R.id.menu_follow_us_facebook: {
                                    SocialMediaHelper.openFacebookPage(MainActivity.this, "examplequizmakers", R.string.error_occurred);
                                    break;
                                }
                                case R.id.menu_follow_us_twitter: {
                                    SocialMediaHelper.openTwiterPage(MainActivity.this, "examplequizmakers", R.string.error_occurred);
                                    break;
                                }
                            }
                        }
                    }, 250);
                }
                return true;
            }
        });

        //Get references for sign in related views.
        mButtonGoogleSignIn = (SignInButton) mNavigationView.getHeaderView(0).findViewById(R.id.button_sign_in);
        mImageViewPhoto = (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.imageview_photo);
        mTextViewName = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.textview_name);
        mMenuItemSignOut = mNavigationView.getMenu().findItem(R.id.menu_sign_out);

        mButtonGoogleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClick();
            }
        });


        //Restore saved state if any, otherwise start with defaults.
        if(savedInstanceState != null) {
            // Unchecked cast; onSaveInstanceState stored this list with putSerializable under the
            // same key.
            mCategories = (ArrayList<Category>) savedInstanceState.getSerializable("mCategories");
            mTabLayoutScrollX = savedInstanceState.getInt("mTabLayoutScrollX");
            mInitiatedSignIn = savedInstanceState.getBoolean("mInitiatedSignIn");
        } else {
            mCategories = new ArrayList<>();
            mTabLayoutScrollX = 0;
            mInitiatedSignIn = false;
        }

        //Instantiate categories view pager and assign a related adapter to it.
        mViewPagerCategories = (ViewPager) this.findViewById(R.id.viewpager_categories);
        mFragmentManager = this.getSupportFragmentManager();
        mCategoriesFragmentAdapter = new CategoriesFragmentAdapter(mFragmentManager);
        mViewPagerCategories.setAdapter(mCategoriesFragmentAdapter);

        //Instantiate categories tab layout.
        mTabLayoutCategories = (TabLayout) this.findViewById(R.id.tablayout_categories);

        mTextViewGettingData = (TextView) this.findViewById(R.id.textview_getting_data);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mNavigationView.setOverScrollMode(NavigationView.OVER_SCROLL_NEVER);
            mViewPagerCategories.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
            mTabLayoutCategories.setOverScrollMode(TabLayout.OVER_SCROLL_NEVER);
        }

        //Instantiate snackbar for pressing back button twice to exit.
        mSnackbarPressAgainToExit = Snackbar.make(mViewPagerCategories, R.string.press_again_to_exit, Snackbar.LENGTH_SHORT);

        //Instantiate handler.
        mHandler = new Handler(this.getMainLooper());

        //Fetch data on a fresh start only.
        mShouldGetData = savedInstanceState == null;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so the Play Services check and task scheduling repeat each time the
        // activity becomes visible.
        checkGooglePlayServicesAvailabilityAndScheduleTasks();
    }

    @Override
    public void onResume(){
        // populateData below rebuilds the tabs from the database before the saved scroll offset is
        // reapplied.
        super.onResume();
        //Update data in the UI.
        this.populateData();

        //Set previous tab layout scroll position.
        mTabLayoutCategories.post(new Runnable() {
            @Override
            public void run() {
                // Runs via post, so the offset is applied after the tab strip has been laid out
                // again.
                mTabLayoutCategories.setScrollX(mTabLayoutScrollX);
            }
        });

        //Get the data again if it has not been synced for 6 hours.
        long lastSyncTimestamp = SharedPreferencesHelper.Data.getLocalLastSyncTimestamp(this);
        // Milliseconds since the last sync divided by 1000; a sync 7 hours ago gives 25200 s,
        // which is at least 21600 (6 hours) and forces a fetch. A stored timestamp of 0 yields the
        // time since the epoch, so it always passes the threshold.
        long notSyncedForInSeconds = (System.currentTimeMillis() - lastSyncTimestamp) / 1000;
        mShouldGetData = mShouldGetData || notSyncedForInSeconds >= 21600L;

        //Check if GetQuizDataTask is already running, if so, just show the progress text, otherwise get the data.
        if(GetQuizDataTask.sInProgress && lastSyncTimestamp == 0) {
            // sInProgress is static, so a fetch started before recreation is detected and not
            // restarted; the progress text shows only when no sync timestamp is recorded.
            mTextViewGettingData.setVisibility(View.VISIBLE);
        }
        if(mShouldGetData){
            // Cleared before the checks, so the next resume falls back to the six-hour rule even
            // if this attempt could not start.
            mShouldGetData = false;

            if(!GetQuizDataTask.sInProgress) {
                //If connectivity is up, immediately start to get the data, otherwise show snackbar to notify and register
                //our connection broadcast receiver.
                if (App.isConnectedToNetwork(this)) {
                    (new GetQuizDataTask(this)).execute();

                    if (lastSyncTimestamp == 0)
                        mTextViewGettingData.setVisibility(View.VISIBLE);
                } else {
                    if (lastSyncTimestamp == 0) {
                        Snackbar.make(mViewPagerCategories, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
                    }

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // The receiver starts the fetch when connectivity returns and stays registered
                    // until onPause; once a task runs, further connectivity broadcasts are skipped
                    // through sInProgress.
                    registerReceiver(mConnectionBroadcastReceiver, intentFilter);

                    mConnectionBroadcastReceiverRegistered = true;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1001 is the request code of the Play Services error dialog shown in
        // checkGooglePlayServicesAvailabilityAndScheduleTasks.
        if(requestCode == 1001){
            if(resultCode == Activity.RESULT_OK){
                scheduleTasksIfNeeded();
            } else {
                showNotificationsUnavailableMessage();
            }
        } else if(requestCode == 1002) {
            // 1002 is the sign-in resolution started in onConnectionFailed; both flags are reset
            // so that a later failure can start a new resolution.
            mSignInClicked = false;
            mResolvingConnectionFailure = false;

            if(resultCode == Activity.RESULT_OK) {
                // After a successful resolution, the reconnect reaches onConnected with
                // mInitiatedSignIn still set, which opens any pending screen.
                mGoogleApiClient.connect();
            } else {
                // Pending screens are dropped when the resolution is cancelled or fails.
                mOpenLeaderboards = false;
                mOpenAchievements = false;
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
            }
        } else {
            // Other codes, including 2001 and 3001 from the leaderboard and achievements screens,
            // go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mConnectionBroadcastReceiverRegistered) {
            unregisterReceiver(mConnectionBroadcastReceiver);
            mConnectionBroadcastReceiverRegistered = false;
        }
        if(mSnackbarPressAgainToExit.isShownOrQueued())
            mSnackbarPressAgainToExit.dismiss();
        // Removes pending drawer actions and the back-press reset, so mBackPressed is reset here.
        mHandler.removeCallbacksAndMessages(null);
        mBackPressed = false;

        //Save last position of tab layout scroll position.
        mTabLayoutScrollX = mTabLayoutCategories.getScrollX();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        //Save categories, tab layout scroll position and sign in state.
        outState.putSerializable("mCategories", mCategories);
        outState.putInt("mTabLayoutScrollX", mTabLayoutScrollX);
        outState.putBoolean("mInitiatedSignIn", mInitiatedSignIn);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Undoes the addDrawerListener call made in onCreate.
        mDrawerLayout.removeDrawerListener(mDrawerToggle);
    }

    @Override
    public void onBackPressed(){
        // An open drawer absorbs the back press, and that press does not count toward exiting.
        if(mDrawerLayout.isDrawerOpen(Gravity.START)){
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if(mBackPressed){
            super.onBackPressed();
        } else {
            mSnackbarPressAgainToExit.show();
            mBackPressed = true;
            // The flag resets after 2000 ms, so the activity closes only when two presses land
            // within that window.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackPressed = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onRefreshUi() {
        super.onRefreshUi();
        // When the base class asks for a UI refresh, the tabs are rebuilt from the database.
        populateData();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        super.onConnected(bundle);

        // Shows the profile photo, the name and the sign-out item in place of the sign-in button.
        showSignOutBar();

        Player currentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
        ImageLoader.getInstance().displayImage(currentPlayer.getIconImageUrl(), mImageViewPhoto);
        mTextViewName.setText(currentPlayer.getDisplayName());

        // Scores are submitted on every connection, whether or not mInitiatedSignIn is set.
        Leaderboards.submitScores(this, mGoogleApiClient);

        if(mInitiatedSignIn){
            Intent intent = new Intent(this, AchievementsService.class);
            startService(intent);
        }

        // Leaderboards win when both requests are pending, and both are cleared afterwards.
        if(mInitiatedSignIn) {
            if(mOpenLeaderboards) {
                openLeaderboard();
            } else if(mOpenAchievements) {
                openAchievements();
            }

            mOpenLeaderboards = false;
            mOpenAchievements = false;
        }

        mInitiatedSignIn = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        super.onConnectionSuspended(i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);

        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInFlow) {
            // Both triggers are consumed, so a later failure without a new click only shows the
            // sign-in bar; the stored result keeps further failures ignored until onActivityResult
            // handles 1002.
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, 1002, getString(R.string.signin_other_error));
        } else {
            //No need to resolve connection failure, just show the sign in bar.
            mInitiatedSignIn = false;
            mOpenLeaderboards = false;
            mOpenAchievements = false;
            showSignInBar();
        }
    }

    protected void onSignInClick(){
        // User clicked the sign-in button, so begin the sign-in process and automatically
        // attempt to resolve any errors that occur.
        mSignInClicked = true;
        // Marks the sign-in as user-started, so onConnected opens pending screens and starts
        // AchievementsService.
        mInitiatedSignIn = true;
        mGoogleApiClient.connect();
    }

    protected void onSignOutClick() {
        mSignInClicked = false;
        mInitiatedSignIn = false;
        // Games.signOut is issued while the client is still connected, before disconnect.
        Games.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();
        showSignInBar();
    }

    /**
     * Signed-out state of the drawer header: the sign-in button is shown, and the photo, name and
     * sign-out item are hidden.
     */
    protected void showSignInBar() {
        mButtonGoogleSignIn.setVisibility(View.VISIBLE);
        mImageViewPhoto.setVisibility(View.GONE);
        mTextViewName.setVisibility(View.GONE);
        mMenuItemSignOut.setVisible(false);
    }

    protected void showSignOutBar() {
        mButtonGoogleSignIn.setVisibility(View.GONE);
        mImageViewPhoto.setVisibility(View.VISIBLE);
        mTextViewName.setVisibility(View.VISIBLE);
        mMenuItemSignOut.setVisible(true);
    }

    /**
     * 2001 here and 3001 below are handled by onActivityResult's fallback to the base class.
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
     * Rebuilds every page from DatabaseHelper.getCategories() and keeps the user on the same page.
     * The selection is tracked by category id: with old list [A(id 5), B(id 9)] and page 1
     * selected, prevCategoryId is 9; for a new list [C(3), A(5), B(9)] the loop moves the
     * selection to index 2. If the Random page at index size was selected, -1 marks it and it maps
     * to the new Random index catSize. No Random page is added when there are no categories.
     */
    public void populateData(){
        // Hides the first-sync progress text, since data is now on screen.
        mTextViewGettingData.setVisibility(View.GONE);

        int currCatPos = mViewPagerCategories.getCurrentItem();
        long prevCategoryId = -1;
        // With no previous categories there is nothing to track, so page 0 is selected.
        if(mCategories.size() == 0) {
            currCatPos = 0;
        } else if(currCatPos == mCategories.size()) {
            currCatPos = -1;
        } else if(currCatPos >= 0 && currCatPos < mCategories.size()) {
            prevCategoryId = mCategories.get(currCatPos).id;
        }

        //Clear previous adapter records.
        mCategoriesFragmentAdapter.removeAllFragments();
        //Get categories from db.
        mCategories = DatabaseHelper.getCategories();
        final int catSize = mCategories.size();
        //Populate the adapter with categories.
        for(int i = 0; i < catSize; ++i){
            // The lookup uses the tag FragmentPagerAdapter gives the page at position i, so a
            // fragment the fragment manager already holds is reused rather than duplicated.
            Category category = mCategories.get(i);
            //Reuse an already created fragment if there is one.
            Fragment fragment = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager_categories + ":" + i);
            // After a sync adds a category, the Random fragment may hold this position's tag; it
            // is removed so that the pager shows the category here.
            if (fragment instanceof RandomFragment) {
                mFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
            CategoriesFragment categoriesFragment = fragment instanceof CategoriesFragment ? (CategoriesFragment) fragment : null;
            if (categoriesFragment == null) {
                categoriesFragment = new CategoriesFragment();
            }
            // Arguments are set on every pass, because a reused fragment may now stand at a
            // position that belongs to a different category.
            Bundle arguments = new Bundle();
            arguments.putLong("category_id", category.id);
            categoriesFragment.setArguments(arguments);
            mCategoriesFragmentAdapter.addFragment(categoriesFragment, category.name);

            // If the selected category was deleted, no id matches and the old index is kept; it is
            // applied below only if it is still in range.
            if(prevCategoryId == category.id) {
                currCatPos = i;
            }
        }

        //Create Random fragment if we have any categories.
        if(catSize > 0) {
            //Reuse an already created fragment if there is one.
            Fragment fragment = mFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager_categories + ":" + catSize);
            // The same holds the other way round for a category fragment under the Random tab's
            // tag.
            if (fragment instanceof CategoriesFragment) {
                mFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            }
            RandomFragment randomFragment = fragment instanceof RandomFragment ? (RandomFragment) fragment : null;
            if (randomFragment == null) {
                randomFragment = new RandomFragment();
            }
            mCategoriesFragmentAdapter.addFragment(randomFragment, getString(R.string.random));
        }

        //Fix cur cat pos if it was at the end.
        if(currCatPos == -1)
            currCatPos = catSize;

        //Set up view pager and tab layout and set their position.
        mCategoriesFragmentAdapter.notifyDataSetChanged();
        // setupWithViewPager builds the tabs from the adapter, so notifyDataSetChanged must come
        // first to give it the new page count and titles.
        mTabLayoutCategories.setupWithViewPager(mViewPagerCategories);

        // The range covers category pages 0 to catSize-1 plus the Random page at catSize; an
        // out-of-range leftover index leaves the pager where it is.
        if(currCatPos >= 0 && currCatPos <= catSize) {
            mViewPagerCategories.setCurrentItem(currCatPos, false);
            mTabLayoutCategories.setScrollPosition(currCatPos, 0f, true);
        }
    }

    /**
     * When Play Services is missing or outdated, a user-resolvable problem shows the standard
     * error dialog, whose result returns as request 1001; any other problem goes to
     * showNotificationsUnavailableMessage.
     */
    protected void checkGooglePlayServicesAvailabilityAndScheduleTasks() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if(status == ConnectionResult.SUCCESS){
            scheduleTasksIfNeeded();
        } else if(googleApiAvailability.isUserResolvableError(status)){
            googleApiAvailability.showErrorDialogFragment(this, status, 1001);
        } else {
            showNotificationsUnavailableMessage();
        }
    }

    protected void scheduleTasksIfNeeded(){
        // A stored flag keeps the tasks from being scheduled again on each start.
        boolean tasksScheduled = SharedPreferencesHelper.Data.getTasksScheduled(this);
        if(!tasksScheduled){
            App.scheduleTasks(this);
        }
    }

    protected void showNotificationsUnavailableMessage(){
    }

    /**
     * A static nested class, so it holds no implicit reference to MainActivity; it reaches the
     * activity through AppAsyncTask's mActivity, which onPostExecute checks for null.
     */
    public static class GetQuizDataTask extends AppAsyncTask<Void, Boolean, Boolean> {
        /**
         * Shared by every instance and read on the UI thread by onResume and the receiver;
         * volatile makes the write in doInBackground's finally block visible to them.
         */
        public static volatile boolean sInProgress = false;

        public GetQuizDataTask(MainActivity activity){
            super(activity);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Set on the calling thread, so that a broadcast or resume right after execute() sees
            // the fetch and starts no second one.
            sInProgress = true;
        }

        @Override
        protected void onActivityAttached() {
            super.onActivityAttached();
        }

        @Override
        protected void onActivityDetached(){
            super.onActivityDetached();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A task cancelled before it starts work returns null, which onPostExecute treats
                // as nothing to refresh.
                if(isCancelled()) return null;

                //Get quiz data and save it to db.
                boolean result = App.getAndSaveQuizData(App.getAppContext());
                // The work uses the application context, not the activity, and the
                // new-question-set notification is scheduled only when data was fetched and saved.
                if(result)
                    App.scheduleNewQuestionSetNotificationIfNeeded(App.getAppContext());
                return result;
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally {
                // Cleared in finally, so a failed or cancelled run still allows the next fetch;
                // this happens before onPostExecute, so a new fetch can start while this result is
                // still pending.
                sInProgress = false;
            }
            // Reached only after an exception, which is printed and reported as false.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            // mActivity is null while no activity is attached; the refresh is then skipped, and
            // the next onResume reloads from the database anyway.
            if(this.mActivity == null)
                return;

            // Both null (cancelled) and false leave the screen unchanged.
            if(result != null && result)
                ((MainActivity)this.mActivity).populateData();
        }
    }

    /**
     * An inner class, so it can reach the activity's views and context; it is registered only from
     * onResume and unregistered in onPause.
     */
    public class ConnectionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //Guarantee that user has connected to network before attempting to fetch data.
            if(!GetQuizDataTask.sInProgress && App.isConnectedToNetwork(MainActivity.this)) {
                // The notice and the progress text appear only when no sync timestamp is recorded,
                // matching the check in onResume.
                if(SharedPreferencesHelper.Data.getLocalLastSyncTimestamp(context) == 0) {
                    Snackbar.make(mViewPagerCategories, R.string.connection_is_up, Snackbar.LENGTH_SHORT).show();
                    mTextViewGettingData.setVisibility(View.VISIBLE);
                }
                (new GetQuizDataTask(MainActivity.this)).execute();
            }
        }
    }
}
