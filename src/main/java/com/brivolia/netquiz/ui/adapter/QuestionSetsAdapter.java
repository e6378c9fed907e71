/*
 * Binds a list of QuestionSet records to rows inflated from item_question_set. Each row shows a
 * photo whose aspect and placeholder depend on hasLargePhoto, a score line, an in-progress label,
 * the name, an optional date range and two buttons. The integer mode (handled for 0 to 3),
 * together with numberOfNormalTakes and the answer counts, decides the button labels in
 * onBindViewHolder and also the callback that the ViewHolder click listeners fire, so the two sets
 * of switches must change together. A click looks its item up again by getAdapterPosition at tap
 * time and passes that position to OnButtonClickListener.
 */
package com.brivolia.netquiz.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivolia.netquiz.Defaults;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.model.QuestionSet;
import com.brivolia.netquiz.ui.view.AspectImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class QuestionSetsAdapter extends RecyclerView.Adapter<QuestionSetsAdapter.ViewHolder> {

    /**
     * Each callback receives the adapter position of the tapped row; which one fires depends on
     * the item's mode and take counts, as decided in ViewHolder.
     */
    public interface OnButtonClickListener {
        public abstract void onTakeQuizClick(int position);
        public abstract void onRetakeQuizClick(int position);
        public abstract void onContinueQuizClick(int position);
        public abstract void onImproveScoreClick(int position);
    }

    protected Context mContext;
    /**
     * This is the caller's own list, kept by reference and read on every bind and click, so any
     * change to it must be followed by the matching RecyclerView notify call.
     */
    protected List<QuestionSet> mItems;
    /**
     * Both click listeners call this without a null check, so it must be non-null whenever a row
     * can be tapped.
     */
    protected OnButtonClickListener mButtonClickListener;
    protected ImageLoader mImageLoader;
    /**
     * The normal and large option sets differ only in their placeholder drawable; onBindViewHolder
     * picks one per item from hasLargePhoto.
     */
    protected DisplayImageOptions mDisplayImageOptionsNormal;
    protected DisplayImageOptions mDisplayImageOptionsLarge;
    protected SimpleDateFormat mDateFormat;

    /**
     * Finds the row's views once, then wires the primary listener to the whole row and button_01,
     * and the secondary listener to button_02.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public AspectImageView mImageViewPhoto;
        public TextView mTextViewScore;
        public TextView mTextViewInProgress;
        public TextView mTextViewName;
        public TextView mTextViewDate;
        public Button mButton01;
        public Button mButton02;

        public ViewHolder(View v) {
            super(v);

            mImageViewPhoto = (AspectImageView)v.findViewById(R.id.imageview_photo);
            mTextViewScore = (TextView)v.findViewById(R.id.textview_score);
            mTextViewInProgress = (TextView)v.findViewById(R.id.textview_in_progress);
            mTextViewName = (TextView)v.findViewById(R.id.textview_name);
            mTextViewDate = (TextView)v.findViewById(R.id.textview_date);
            mButton01 = (Button)v.findViewById(R.id.button_01);
            mButton02 = (Button)v.findViewById(R.id.button_02);

            // This is the primary action and matches button_01's label. Mode 0 starts a take when
            // the set was never taken and a retake otherwise, modes 1 and 2 continue, mode 3
            // improves the score, and any other mode does nothing.
            View.OnClickListener defaultClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION while the item is being removed or the list refreshed: the tap is
                    // dropped, since get(-1) would throw.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    QuestionSet item = mItems.get(position);

                    switch (item.mode) {
                        case 0:
                            if (item.numberOfNormalTakes == 0) mButtonClickListener.onTakeQuizClick(position);
                            else mButtonClickListener.onRetakeQuizClick(position);
                            break;

                        case 1:
                        case 2:
                            mButtonClickListener.onContinueQuizClick(position);
                            break;

                        case 3:
                            mButtonClickListener.onImproveScoreClick(position);
                            break;
                    }
                }
            };

            // This is the secondary action and matches button_02's label. Mode 0 offers
            // improve-score only after at least one take without full marks, for example 7 of 10
            // correct, and modes 1 to 3 retake.
            View.OnClickListener secondaryClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    QuestionSet item = mItems.get(position);

                    switch (item.mode) {
                        case 0:
                            // This is the same condition onBindViewHolder uses to show button_02
                            // in mode 0; when it fails the button is INVISIBLE and Android sends
                            // it no clicks.
                            if (item.numberOfNormalTakes != 0 && item.numberOfCorrectlyAnsweredQuestions < item.numberOfQuestions)
                                mButtonClickListener.onImproveScoreClick(position);
                            break;

                        case 1:
                        case 2:
                            mButtonClickListener.onRetakeQuizClick(position);
                            break;

                        case 3:
                            mButtonClickListener.onRetakeQuizClick(position);
                            break;
                    }
                }
            };

            // Tapping anywhere on the row acts like button_01.
            v.setOnClickListener(defaultClickListener);
            mButton01.setOnClickListener(defaultClickListener);
            mButton02.setOnClickListener(secondaryClickListener);
        }
    }

    public QuestionSetsAdapter(Context context, List<QuestionSet> items, OnButtonClickListener buttonClickListener) {
        mContext = context;
        mItems = items;
        mButtonClickListener = buttonClickListener;
        // Every adapter instance shares the process-wide ImageLoader singleton.
        mImageLoader = ImageLoader.getInstance();

        // resetViewBeforeLoading clears a recycled view before the new load, so a previous row's
        // photo does not show while this one loads.
        mDisplayImageOptionsNormal = Defaults.getDefaultDisplayImageOptionsBuilder()
                .showImageForEmptyUri(R.drawable.ic_photo_placeholder_normal)
                .showImageOnFail(R.drawable.ic_photo_placeholder_normal)
                .resetViewBeforeLoading(true).build();
        mDisplayImageOptionsLarge = Defaults.getDefaultDisplayImageOptionsBuilder()
                .showImageForEmptyUri(R.drawable.ic_photo_placeholder_large)
                .showImageOnFail(R.drawable.ic_photo_placeholder_large)
                .resetViewBeforeLoading(true).build();

        mDateFormat = Defaults.getDefaultDateFormat();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, and attachToRoot is false because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question_set, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        QuestionSet item = mItems.get(position);

        // Items with hasLargePhoto 1 get aspect 1f, and all other values get 0.5f.
        holder.mImageViewPhoto.setAspect(item.hasLargePhoto == 1 ? 1f : 0.5f);

        if (item.hasLargePhoto == 0)
            mImageLoader.displayImage(item.getPhotoUrl(), holder.mImageViewPhoto, mDisplayImageOptionsNormal);
        else
            mImageLoader.displayImage(item.getPhotoUrl(), holder.mImageViewPhoto, mDisplayImageOptionsLarge);

        // The score is shown only once every question has been answered
        if ((item.mode == 0 || item.mode == 3) &&
            item.numberOfAnsweredQuestions > 0 &&
            item.numberOfQuestions > 0 && item.numberOfAnsweredQuestions == item.numberOfQuestions) {
            holder.mTextViewScore.setVisibility(View.VISIBLE);
            // The float cast avoids integer division, and the earlier check on numberOfQuestions
            // rules out dividing by zero. For example, 7 correct of 9 gives 700/9 ≈ 77.8, which
            // rounds to 78 and shows "7/9 (78%)".
            int scorePercentage = Math.round((float)item.numberOfCorrectlyAnsweredQuestions * 100 / item.numberOfQuestions);
            holder.mTextViewScore.setText(item.numberOfCorrectlyAnsweredQuestions + "/" + item.numberOfQuestions + " (" + scorePercentage + "%)");
        }
        else holder.mTextViewScore.setVisibility(View.GONE);


        // These are the same modes whose primary button continues the quiz.
        if (item.mode == 1 || item.mode == 2) {
            holder.mTextViewInProgress.setVisibility(View.VISIBLE);
        } else holder.mTextViewInProgress.setVisibility(View.GONE);


        holder.mTextViewName.setText(item.name);


        // Zero hides the date, and any other value shows getFromTo().
        if (item.showDate == 0) holder.mTextViewDate.setVisibility(View.GONE);
        else {
            holder.mTextViewDate.setVisibility(View.VISIBLE);
            holder.mTextViewDate.setText(item.getFromTo());
        }


        // Every handled mode sets both labels and button_02's visibility, because a recycled
        // holder keeps whatever the previous item left there.
        switch (item.mode) {
            case 0:
                if (item.numberOfNormalTakes == 0) {
                    holder.mButton01.setText(R.string.take_quiz);
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    holder.mButton02.setVisibility(View.INVISIBLE);
                } else {
                    holder.mButton01.setText(R.string.retake_quiz);
                    // With full marks, for example 10 of 10 correct, the improve-score button is
                    // hidden.
                    if (item.numberOfCorrectlyAnsweredQuestions < item.numberOfQuestions) {
                        holder.mButton02.setVisibility(View.VISIBLE);
                        holder.mButton02.setText(R.string.improve_score);
                    } else holder.mButton02.setVisibility(View.INVISIBLE);
                }
                break;

            case 1:
            case 2:
                holder.mButton01.setText(R.string.continue_quiz);
                holder.mButton02.setVisibility(View.VISIBLE);
                holder.mButton02.setText(R.string.retake_quiz);
                break;

            case 3:
                holder.mButton01.setText(R.string.improve_score);
                holder.mButton02.setVisibility(View.VISIBLE);
                holder.mButton02.setText(R.string.retake_quiz);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
