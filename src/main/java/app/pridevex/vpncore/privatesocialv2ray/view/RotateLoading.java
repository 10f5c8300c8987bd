/*
 * Animates angle with a ValueAnimator and redraws on every frame. start and stop toggle started,
 * which onDraw checks before drawing, so the view is blank whenever the loader is stopped.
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
import android.view.animation.LinearInterpolator;

/**
 * A loader of two opposite arcs that turn around the centre while it is started; stopped, it draws nothing.
 */
public class RotateLoading extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public float angle = 0f;
    public boolean started = false;
    public ValueAnimator animator;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        // Stopping first cancels any earlier animator, so repeated start calls never leave two
        // running.
        stop();
        started = true;
        // Runs from 0 to 360 degrees each second, linearly and endlessly: one even turn per
        // second.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        started = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redrawing after started turns false clears the arcs at once.
        invalidate();
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        // An inset of three stroke widths leaves a margin around the arcs; the circle fills the
        // largest centred square that remains.
        float inset = 3 * paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        // Two 90-degree arcs half a turn apart, so at angle 30 they cover 30 to 120 and 210 to 300
        // degrees.
        canvas.drawArc(bounds, angle, 90, false, paint);
        canvas.drawArc(bounds, angle + 180, 90, false, paint);
    }
}
