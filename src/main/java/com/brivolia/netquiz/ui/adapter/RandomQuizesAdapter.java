/*
 * Binds RandomQuiz items to rows inflated from the same item_question_set layout, filling in only
 * the photo and the name. Both buttons are hidden once when each holder is built, so the whole row
 * is the only tap target. A tap passes the holder's adapter position to OnItemClickListener if one
 * was given. Photos are loaded through the shared ImageLoader with a placeholder matched to
 * hasLargePhoto, as in QuestionSetsAdapter.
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
import com.brivolia.netquiz.model.RandomQuiz;
import com.brivolia.netquiz.ui.view.AspectImageView;

import java.util.List;

public class RandomQuizesAdapter extends RecyclerView.Adapter<RandomQuizesAdapter.ViewHolder> {

    /**
     * The position comes straight from getAdapterPosition and is not checked, so it can be
     * RecyclerView.NO_POSITION (-1) while the row is being removed; a listener that indexes the
     * list must allow for that.
     */
    public interface OnItemClickListener {
        public abstract void onItemClick(int position);
    }

    protected Context mContext;
    protected List<RandomQuiz> mItems;
    /**
     * If this is null, taps are ignored.
     */
    protected OnItemClickListener mItemClickListener;
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mDisplayImageOptionsNormal;
    protected DisplayImageOptions mDisplayImageOptionsLarge;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AspectImageView mImageViewPhoto;
        public TextView mTextViewName;
        public Button mButton01;
        public Button mButton02;

        public ViewHolder(View v) {
            super(v);

            mImageViewPhoto = (AspectImageView)v.findViewById(R.id.imageview_photo);
            mTextViewName = (TextView)v.findViewById(R.id.textview_name);
            mButton01 = (Button)v.findViewById(R.id.button_01);
            mButton02 = (Button)v.findViewById(R.id.button_02);

            // The buttons are hidden only here. onBindViewHolder never touches them, and holders
            // come only from onCreateViewHolder, so they stay hidden through recycling.
            mButton01.setVisibility(View.GONE);
            mButton02.setVisibility(View.GONE);

            // The holder itself serves as the row's click listener.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) mItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    public RandomQuizesAdapter(Context context, List<RandomQuiz> items, OnItemClickListener itemClickListener) {
        mContext = context;
        mItems = items;
        mItemClickListener = itemClickListener;
        mImageLoader = ImageLoader.getInstance();

        // resetViewBeforeLoading clears a recycled image before each load, and the placeholder
        // drawable differs by photo size.
        mDisplayImageOptionsNormal = Defaults.getDefaultDisplayImageOptionsBuilder()
                .showImageForEmptyUri(R.drawable.ic_photo_placeholder_normal)
                .showImageOnFail(R.drawable.ic_photo_placeholder_normal)
                .resetViewBeforeLoading(true).build();
        mDisplayImageOptionsLarge = Defaults.getDefaultDisplayImageOptionsBuilder()
                .showImageForEmptyUri(R.drawable.ic_photo_placeholder_large)
                .showImageOnFail(R.drawable.ic_photo_placeholder_large)
                .resetViewBeforeLoading(true).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question_set, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RandomQuiz item = mItems.get(position);

        // Items with hasLargePhoto 1 get aspect 1f, and all other values get 0.5f.
        holder.mImageViewPhoto.setAspect(item.hasLargePhoto == 1 ? 1f : 0.5f);

        if (item.hasLargePhoto == 0)
            mImageLoader.displayImage(item.getPhotoUrl(), holder.mImageViewPhoto, mDisplayImageOptionsNormal);
        else
            mImageLoader.displayImage(item.getPhotoUrl(), holder.mImageViewPhoto, mDisplayImageOptionsLarge);

        holder.mTextViewName.setText(item.name);
    }

    @Override
    public int getItemCount() {
        // The count is read live from the caller's list, so changes to that list need a notify
        // call.
        return mItems.size();
    }
}
