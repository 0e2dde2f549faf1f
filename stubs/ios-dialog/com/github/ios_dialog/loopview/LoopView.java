// Stand-in for the ios_dialog module's LoopView (a private library no registry serves): a wheel
// picker drawn in code. It shows the selected item in the middle row with its neighbours above and
// below; dragging moves the wheel row by row, and on release it settles on the nearest row. It wraps
// around from the last item to the first unless setNotLoop() was called.
package com.github.ios_dialog.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    private static final int VISIBLE_ROWS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private List<String> mItems = new ArrayList<>();
    private boolean mLoop = true;
    private int mSelected;
    private float mOffset;
    private float mLastY;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> items) {
        mItems = items;
        mSelected = Math.max(0, Math.min(mSelected, items.size() - 1));
        invalidate();
    }

    public void setNotLoop() {
        mLoop = false;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        mSelected = position;
        mOffset = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return mSelected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mItemHeight * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mItems.size();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
        for (int row = -VISIBLE_ROWS / 2 - 1; row <= VISIBLE_ROWS / 2 + 1; row++) {
            int index = mSelected + row;
            if (mLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            mPaint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(mItems.get(index), getWidth() / 2f, centerY + row * mItemHeight + mOffset + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                while (mOffset >= mItemHeight && step(-1)) {
                    mOffset -= mItemHeight;
                }
                while (mOffset <= -mItemHeight && step(1)) {
                    mOffset += mItemHeight;
                }
                if ((mOffset > 0 && !canStep(-1)) || (mOffset < 0 && !canStep(1))) {
                    mOffset = 0;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOffset > mItemHeight / 2) {
                    step(-1);
                } else if (mOffset < -mItemHeight / 2) {
                    step(1);
                }
                mOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean canStep(int delta) {
        int next = mSelected + delta;
        return mItems.size() > 0 && (mLoop || (next >= 0 && next < mItems.size()));
    }

    /**
     * Moves the selection by delta rows (content dragged down selects the item above). Returns
     * false at either end when not looping.
     */
    private boolean step(int delta) {
        if (!canStep(delta)) {
            return false;
        }
        mSelected = (mSelected + delta + mItems.size()) % mItems.size();
        return true;
    }
}
