// Stand-in for the ch.ielse SwitchView library (which no registry serves): a toggle drawn as a
// rounded track with a round thumb, off at first. A tap toggles it and then calls its click
// listener, so isOpened() in the listener gives the new state.
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOpened;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return mOpened;
    }

    @Override
    public boolean performClick() {
        mOpened = !mOpened;
        invalidate();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        mPaint.setColor(mOpened ? Color.rgb(76, 217, 100) : Color.LTGRAY);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        float thumbX = mOpened ? width - radius : radius;
        canvas.drawCircle(thumbX, radius, radius - 2 * getResources().getDisplayMetrics().density, mPaint);
    }
}
