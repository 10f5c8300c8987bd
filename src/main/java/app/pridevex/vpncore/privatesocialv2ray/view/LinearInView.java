/*
 * Keeps a sliding window of speeds in samples. setDownloadSpeed appends and drops the oldest
 * beyond MAX_SAMPLES, reset empties the window, and each call invalidates so onDraw rebuilds the
 * path from the whole window.
 */
package app.pridevex.vpncore.privatesocialv2ray.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;

/**
 * The traffic panel of the bytes received: a line through the last speeds it was given, scaled to the highest one.
 */
public class LinearInView extends View {

    public static final int MAX_SAMPLES = 60;

    public final ArrayDeque<Float> samples = new ArrayDeque<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public LinearInView(Context context) {
        this(context, null);
    }

    public LinearInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF4CAF50);
    }

    public void setDownloadSpeed(float speed) {
        if (samples.size() == MAX_SAMPLES) {
            samples.removeFirst();
        }
        samples.addLast(speed);
        invalidate();
    }

    public void reset() {
        samples.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (samples.size() < 2) {
            return;
        }
        // Starting at 1 keeps a window of zeros from dividing by zero; such a window draws as a
        // flat line at the bottom.
        float max = 1f;
        for (float sample : samples) {
            max = Math.max(max, sample);
        }
        // The step is width / 59, so a full window of 60 spans the width and a shorter one covers
        // only the left part.
        float step = (float) getWidth() / (MAX_SAMPLES - 1);
        float height = getHeight() - paint.getStrokeWidth();
        float x = 0f;
        path.reset();
        for (float sample : samples) {
            // With a height of 100 and a stroke of 4, the highest sample sits at y 2 and a zero at
            // y 98, so the stroke stays inside the view.
            float y = getHeight() - paint.getStrokeWidth() / 2 - height * sample / max;
            if (x == 0f) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            x += step;
        }
        canvas.drawPath(path, paint);
    }
}
