/*
 * Draws one piano key as a view that paints a bitmap inside its stored pixel bounds, stores the
 * key's index and octave, and hit-tests touch points. Swapping the bitmap through updateBitmap
 * redraws the key pressed or released. Measuring moves the bounds so the key sits at the bottom of
 * the parent.
 */
package com.ixvomex.pianoplus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class Rectangle extends View
{
    private final Paint mPaint;
    private float mLeft;
    private float mTop;
    private float mTopBound;
    private float mRight;
    private float mBottom;
    private float mWhiteButtonWidth;
    private int mIndex;
    private int mOctave;
    public boolean mIsWhite;
    private BitmapDrawable mDrawable;

    /**
     * The index is the key's semitone position within its octave, 0 to 11, and the octave is set
     * separately.
     */
    public Rectangle(Context context, float cLeft, float cTop, float cRight, float cBottom,
                     float whiteButtonWidth, BitmapDrawable bd, int index) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLeft = cLeft;
        mTop = cTop;
        mRight = cRight;
        mTopBound = mTop;
        mBottom = cBottom;
        mPaint.setColor(0xFFFFFFFF);
        mDrawable = bd;
        mIndex = index;
        mWhiteButtonWidth = whiteButtonWidth;
    }

    //update button drawable drawing object so it gets redrawn
    public void updateBitmap(BitmapDrawable bd)
    {
        mDrawable = bd;
        // Invalidating schedules onDraw, which paints the new bitmap.
        invalidate();
    }

    //sets the octave associated with this button
    public void setOctave (int oct)
    {
        mOctave = oct;

    }

    public int getIndex()
    {
        return mIndex;
    }

    public int getOctave ()
    {
        return mOctave;
    }

    public float getY1 ()
    {
        return mTop;
    }

    public float getY2()
    {
        return mBottom;
    }
    
    public void setTopBound(float top)
    {
        mTopBound = top;
    }

    public boolean checkBounds(float x, float y)
    {
        boolean inBounds;

        // The left and top edges are excluded and the right and bottom edges included, so a point
        // on the edge shared by two white keys hits only the left one.
        if(y > mTop && y  <= mBottom)
        {
            if(x > mLeft && x <= mRight)
                inBounds = true;
            else
                inBounds = false;
        }
        else
            inBounds = false;

        return inBounds;
    }
    

    //Draws rectangle drawable
    @Override
    protected void onDraw(Canvas c)
    {
        super.onDraw(c);
        // The bitmap is stretched to the stored bounds, truncated to whole pixels.
        mDrawable.setBounds((int)mLeft, (int)mTop, (int)mRight, (int)mBottom);
        mDrawable.draw(c);
    }

    /**
     * For a parent height of 1000 and a key width of 100, the white height is capped at 600, so
     * mTop is 400. White keys end at 1000 and black keys at 400 + (600 / 3) * 2 = 800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            // The cast drops the fraction, so the cap uses the whole-pixel width.
            int whiteButtonLength = (int) mWhiteButtonWidth;  // Width of white button.
            int whiteButtonHeight = parentHeight;
            if (whiteButtonHeight > 6 * whiteButtonLength) {
            	whiteButtonHeight = Math.round(6 * whiteButtonLength);
            }
        
            // Black button dimensions are 2/3 the height of the white button.
            int blackButtonHeight = (whiteButtonHeight / 3) * 2;

            mTop = parentHeight - whiteButtonHeight;

            // Use entire button height of a white button, but a shortened
            // height for black buttons.
            if (mIsWhite) {
                mBottom = mTop + whiteButtonHeight;
            }
            else {
                mBottom = mTop + blackButtonHeight;
            }
    }
}
