/*
 * Draws a horizontal row of filled circles with one highlighted, and moves the highlight back and
 * forth every 300 ms. An AnimationTicker runnable, posted on the view's own Handler, steps
 * activeIndex by direction, calls invalidate and posts itself again. onDraw reads those two fields
 * to pick each dot's paint. restart clears any queued tick before posting, so only one chain of
 * ticks runs; attaching to a window restarts the chain and detaching removes it. The measured
 * height comes from the dot radius plus vertical padding, and the width is whatever the parent's
 * spec gives.
 */
package talmebex.profile.whats.viewedinlook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsAnimation extends View {

    private float dotRadius;
    private int width;
    private int height;
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The handler to animate the view.
     */
    private Handler handler = new Handler();
    /**
     * Index of the highlighted dot; restart sets it to -1, so the first tick moves it onto a real
     * dot.
     */
    private int activeIndex = 0;

    /**
     * space between dots.
     */
    private int dotSpacing = 4;
    private int dotsCount = 5;

    /**
     * Specifies the direction of active color.
     */
    private int direction = 1;

    public DotsAnimation(Context context) {
        super(context);
        init(context);
    }

    public DotsAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotsAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        dotRadius = 10;

        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.parseColor("#ffffff"));

        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.parseColor("#2a8a7d"));
        // The ticker is posted during construction, before the view is attached;
        // onAttachedToWindow calls restart again, which clears this post.
        restart();
    }

    /**
     * sets how many dots(view) in animation.
     */
    public void setDotsCount(int dotsCount) {
        // Nothing is redrawn or restarted here; the next tick and onDraw use the new count, and an
        // index past the new end is pulled back on that tick.
        this.dotsCount = dotsCount;
    }

    /**
     * Starts the Color Animation again. First removes any existing queued animations.
     */
    public void restart() {
        // With direction +1 the first tick lands on dot 0; if the last run left direction at -1,
        // the tick gives -2 and the ticker resets to dot 1.
        activeIndex = -1;
        // Removing before posting keeps a single chain; without it each restart would add another
        // chain and the highlight would step several times per 300 ms.
        handler.removeCallbacks(animationTask);
        handler.post(animationTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the chain would keep posting itself after the view leaves the window.
        handler.removeCallbacks(animationTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored; with radius 10 and no padding the height is 20 px.
        height = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // compute width in which dots drawn and its remaining padding , then start from there
        float widthOfDraw = (dotRadius * 2 * dotsCount + ((dotsCount - 1) * dotSpacing));
        // Example: width 200, radius 10, 5 dots, spacing 4 gives widthOfDraw 116 and a first
        // center of 42 + 10 = 52, then centers 76, 100, 124 and 148.
        float startFrom = (width - widthOfDraw) / 2 + dotRadius;
        float y = height / 2;
        for (int i = 0; i < dotsCount; i++) {
            if (i == activeIndex) {
                canvas.drawCircle(startFrom, y, dotRadius, activePaint);
            } else {
                canvas.drawCircle(startFrom, y, dotRadius, inactivePaint);
            }
            startFrom = startFrom + dotRadius * 2 + dotSpacing;
        }
    }

    class AnimationTicker implements Runnable {

        @Override
        public void run() {

            // With 5 dots the highlight runs 0,1,2,3,4,3,2,1,0,1 and so on; with one dot it stays
            // at 0, since dotsCount - 2 is negative.
            activeIndex = activeIndex + direction;
            if (activeIndex < 0) {
                activeIndex = 1;
                direction = 1;
            } else if (activeIndex > dotsCount - 1) {
                if ((dotsCount - 2) >= 0) {
                    activeIndex = dotsCount - 2;
                    direction = -1;
                } else {
                    activeIndex = 0;
                    direction = 1;
                }
            }
            invalidate();
            // The same runnable object is posted each time, so removeCallbacks in restart and
            // onDetachedFromWindow finds it.
            handler.postDelayed(animationTask, 300);
        }
    }

    /**
     * Field initializers run before the constructor body, so this is set before init calls restart
     * even though it is declared last.
     */
    private Runnable animationTask = new AnimationTicker();

}
