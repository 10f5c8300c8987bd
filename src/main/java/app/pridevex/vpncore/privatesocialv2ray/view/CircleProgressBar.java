/*
 * Draws the ring with two paints built in the constructor. setColor derives the faint track from
 * the progress colour, setProgressWithAnimation moves progress over time, and onDraw turns
 * progress into an arc's sweep on every redraw.
 */
package app.pridevex.vpncore.privatesocialv2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the connect button: a faint full circle and, over it, an arc for the progress (0 to 100).
 */
public class CircleProgressBar extends View {

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public float progress = 0f;
    public ValueAnimator animator;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(Color.GRAY);
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        // The track keeps the colour's red, green and blue at alpha 60 of 255.
        trackPaint.setColor(Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
        invalidate();
    }

    public void setProgressWithAnimation(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current progress, even mid-animation after the cancel above, keeps the
        // arc from jumping.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke inside the view; the largest centred
        // square then bounds the circle.
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, trackPaint);
        // -90 starts the arc at the top and the sweep runs clockwise; progress 25 sweeps 90
        // degrees, and 100 a full circle.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, progressPaint);
    }
}
