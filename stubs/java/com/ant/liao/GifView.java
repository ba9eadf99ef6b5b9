// Stand-in for the gifview library's GifView, which no registry serves: plays a GIF resource
// with android.graphics.Movie, scaled to the dimension set.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    public enum GifImageType {
        WAIT_FINISH, SYNC_DECODER, COVER
    }

    private Movie movie;
    private long startTime;
    private int showWidth;
    private int showHeight;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A resource Movie cannot decode leaves the view empty. */
    public void setGifImage(int resId) {
        InputStream in = getResources().openRawResource(resId);
        movie = Movie.decodeStream(in);
        try {
            in.close();
        } catch (IOException e) {
            // nothing left to read from it
        }
        startTime = 0;
        requestLayout();
        invalidate();
    }

    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
        requestLayout();
        invalidate();
    }

    /** Frames are always drawn as they come, so the type changes nothing here. */
    public void setGifImageType(GifImageType type) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = showWidth > 0 ? showWidth : movie != null ? movie.width() : 0;
        int height = showHeight > 0 ? showHeight : movie != null ? movie.height() : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        float width = showWidth > 0 ? showWidth : movie.width();
        float height = showHeight > 0 ? showHeight : movie.height();
        canvas.save();
        canvas.scale(width / movie.width(), height / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            invalidate();
        }
    }
}
