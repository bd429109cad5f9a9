package com.zaldatec.unicages.controllers.Envases;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad of activity_firma_envases. The finger's strokes are drawn in black on white, and
 * the drawing cache is kept enabled so getDrawingCache() is the signature bitmap.
 */
public class EnvasesFirmaDraw extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean firmado = false;

    public EnvasesFirmaDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
        setBackgroundColor(Color.WHITE);
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A tap without moving still leaves a dot, so it counts as signed.
                path.lineTo(event.getX(), event.getY());
                firmado = true;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public boolean isFirmado() {
        return firmado;
    }
}
