package com.brivolia.netquiz.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brivolia.netquiz.R;

/**
 * An ImageView whose height is always its width times the aspect.
 */
public class AspectImageView extends ImageView {
    /**
     * -1 means unset; only the no-attribute constructor leaves it unchecked.
     */
    protected float mAspect = -1;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttrs(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the aspect unset (-1), the view measures as a plain ImageView.
        if (mAspect < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Height is derived from the measured width scaled by the aspect.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 400 and an aspect of 0.5 give a height of 200.
        int height = (int) (width * mAspect);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * @return current aspect. Default is -1.
     */
    public float getAspect() {
        return mAspect;
    }

    /**
     * Sets aspect to specified value.
     */
    public void setAspect(float aspect) {
        check(aspect);
        mAspect = aspect;
        invalidate();
        requestLayout();
    }

    protected void readAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectImageView, 0, 0);
        try {
            // Falls back to -1 when the attribute is missing.
            mAspect = a.getFloat(R.styleable.AspectImageView_aspect, -1);
            // With the attribute missing, the -1 default fails this check, so inflating from XML
            // requires an aspect.
            check(mAspect);
        } finally {
            // The TypedArray is recycled even when the check throws.
            a.recycle();
        }
    }

    /**
     * 0 is accepted and gives a view of zero height.
     */
    protected void check(float aspect) throws IllegalArgumentException {
        if (aspect < 0) {
            throw new IllegalArgumentException(
                    "Aspect value must be greater than or equal to 0");
        }
    }
}
