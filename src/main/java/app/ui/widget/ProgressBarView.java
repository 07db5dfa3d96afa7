/*
 * Custom View that paints a left-aligned filled bar whose length is the progress percentage of its
 * width. Its size comes from `onSizeChanged`, and `setProgress` triggers a redraw.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ProgressBarView extends View {

    public int progress = 0;
    public int width;
    public int height;
    public Paint paint;

    public ProgressBarView(Context context) {
        super(context, null, 0);

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10f);
        paint.setColor(Color.RED);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Integer math with the multiplication first: width 400 and progress 25 give 400*25/100 =
        // 100 pixels. Before layout the width is 0, so nothing shows.
        canvas.drawRect(0, 0, width * progress / 100, height, paint);

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
