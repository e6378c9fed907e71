/*
 * Keeps a StaticLayout sized to the text's one-line width and rebuilds it whenever the text, size
 * or alignment changes. The intrinsic size comes from that layout, and draw centres the layout in
 * whatever bounds the drawable is given. Color, alpha and color filter go to the shared paint
 * without a rebuild.
 */
package com.brivolia.netquiz.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws a line of text, such as the score on the quiz's buttons, centred in its bounds.
 */
public class TextDrawable extends Drawable {
    protected Context mContext;
    protected TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected CharSequence mText = "";
    protected Layout.Alignment mTextAlign = Layout.Alignment.ALIGN_NORMAL;
    protected StaticLayout mTextLayout;

    public TextDrawable(Context context) {
        mContext = context;
        measure();
    }

    public void setText(CharSequence text) {
        // A null text becomes an empty string, so measure always has text to lay out.
        mText = text == null ? "" : text;
        measure();
    }

    /**
     * The size is in scaled pixels.
     */
    public void setTextSize(float size) {
        // The size is converted from sp to pixels with the display's scaled density; for example,
        // 14 sp at a scaled density of 2 gives 28 px.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                mContext.getResources().getDisplayMetrics()));
        measure();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidateSelf();
    }

    public void setTextAlign(Layout.Alignment align) {
        mTextAlign = align;
        measure();
    }

    protected void measure() {
        // The desired width is rounded up so the text fits on one line; an empty text gives width
        // 0.
        int width = (int) Math.ceil(Layout.getDesiredWidth(mText, mTextPaint));
        // A spacing multiplier of 1 and extra spacing of 0 keep the font's own line height.
        mTextLayout = new StaticLayout(mText, mTextPaint, width, mTextAlign, 1f, 0f, false);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return mTextLayout.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mTextLayout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Shifts the origin to the bounds' centre minus half the layout's size. For example,
        // bounds of 100 by 40 at the origin and a layout of 30 by 20 start the text at 35, 10.
        canvas.translate(getBounds().exactCenterX() - mTextLayout.getWidth() / 2f,
                getBounds().exactCenterY() - mTextLayout.getHeight() / 2f);
        mTextLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because only the text's own pixels are painted.
        return PixelFormat.TRANSLUCENT;
    }
}
