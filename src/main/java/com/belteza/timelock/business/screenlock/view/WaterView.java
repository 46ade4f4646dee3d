/*
 * Draws a circular water gauge: a translucent grey disc with two filled sine waves over it, all
 * clipped to a circle. onMeasure fixes width and height, onSizeChanged derives the water level and
 * clip circle from the height, and each onDraw advances the shared wave phase and schedules the
 * next frame 100 ms later, so the waves keep moving while frames are drawn. setRatio sets how full
 * the circle looks.
 */
package com.belteza.timelock.business.screenlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class WaterView extends View {

    private Context context;

    private float strokeWidth;
    int center;
    private int width;
    private int height;

    private float halfWidth;
    private float halfHeight;

    Path sparePath = new Path();
    Path clipPath = new Path();
    private Path frontWavePath = new Path();
    private Path backWavePath = new Path();
    private Path unusedPath = new Path();

    private Paint backPaint;
    private Paint frontPaint;
    private Paint circlePaint;
    private Paint strokePaint;
    private int backWaveColor = Color.parseColor("#995e27");
    private int frontWaveColor = Color.parseColor("#f97c15");
    private int circleColor = Color.parseColor("#393939");
    private int waveAmplitude = 20;//波浪振幅
    private float phaseStep = 0.4f;
    private int waveStep = 5;
    private int duration = 100;

    private boolean animating = false;
    private boolean attached = false;
    private boolean paused = false;

    private DrawFilter drawFilter;

    /**
     * One radian of phase per 100 px, so each wave repeats about every 628 px.
     */
    private float waveFrequency = 0.01f;
    float wavePhase = 0.0f;
    float waterLevel = 0.0f;

    //圆的边界的宽度
    int borderPx = 0;
    int ratio = 110;

    public WaterView(Context context) {
        this(context, null);
    }

    public WaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // Path clipping in onDraw is done in software; hardware canvases on older platform
        // versions do not support clipPath.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        waveAmplitude = 20;
        // These replace the field initialisers, so the phase advances 0.3 rad per frame, not 0.4.
        phaseStep = 0.3f;
        waveStep = 5;
        duration = 100;
        strokeWidth = dpToPx(context, 2);

        //圆的宽度
        borderPx = dpToPx(context, 4);

        //前面的水球的Paint
        frontPaint = new Paint();
        frontPaint.setColor(frontWaveColor);
        frontPaint.setAntiAlias(true);

        //后面的水球的Paint
        backPaint = new Paint();
        backPaint.setColor(backWaveColor);
        backPaint.setAntiAlias(true);
        // Set after setColor, which also sets alpha, so this 60 out of 255 takes effect.
        backPaint.setAlpha(60);

        //进度圆的背景Paint
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setAlpha(60);
        circlePaint.setStyle(Paint.Style.FILL);

        //最外层的borderPaint
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(circleColor);
        strokePaint.setStyle(Paint.Style.FILL);
    }

    private Path buildFrontPath() {
        frontWavePath.reset();

        // Starts at bottom-left, traces the curve in 1 px steps, then returns along the bottom so
        // the area under the wave is filled.
        frontWavePath.moveTo(0, height);
        for (float x = 0; x <= width; x += 1.0f) {
            // Same curve as the back wave shifted by 40 rad. The mean line sits at waterLevel × (1
            // − ratio/120): with height 300 and ratio 110 at y = 25, with ratio 60 at 150, half
            // full; the amplitude moves it by ±20 px.
            float y = (float) (waveAmplitude * Math.sin(waveFrequency * x + wavePhase + 1.6d + 40)) + waterLevel - waterLevel * ratio / 120;
            frontWavePath.lineTo(x, y);
        }
        frontWavePath.lineTo(width, height);
        frontWavePath.lineTo(0, height);

        frontWavePath.close();
        return frontWavePath;
    }

    private Path buildBackPath() {
        backWavePath.reset();

        backWavePath.moveTo(0, height);
        for (float x = 0; x <= width; x += 1.0f) {
            float y = (float) (waveAmplitude * Math.sin(waveFrequency * x + wavePhase + 1.6d)) + waterLevel - waterLevel * ratio / 120;
            backWavePath.lineTo(x, y);
        }
        backWavePath.lineTo(width, height);
        backWavePath.lineTo(0, height);

        backWavePath.close();
        return backWavePath;
    }

    /**
     * 把dp值转换为px
     *
     * @param dp
     * @return px
     */
    public int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 2 dp at density 2.75 is 5.5 + 0.5, giving 6.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        wavePhase += phaseStep;
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        // Radius equals the full height, larger than the clip circle, so the grey fills the whole
        // clipped disc.
        canvas.drawCircle(center, center, height, circlePaint);


        canvas.drawPath(buildBackPath(), backPaint);
        canvas.drawPath(buildFrontPath(), frontPaint);

        // About ten frames a second, kept going by each draw scheduling the next.
        postInvalidateDelayed(100);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // AT_MOST and UNSPECIFIED both fall back to 150 dp without checking the given limit.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = dpToPx(getContext(), 150);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = dpToPx(getContext(), 150);
        }

        halfWidth = width / 2;
        halfHeight = height / 2;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Taken from the height field onMeasure set, not from h.
        waterLevel = height;
        center = height / 2;
        // The circle is centred at (h/2, h/2) with radius h/2, so it fits only when the width is
        // at least the height. The old size's circle is dropped first.
        clipPath.reset();
        clipPath.addCircle(center, center, center, Path.Direction.CCW);
    }

    /**
     * 设置水位比例
     *
     * @param ratio
     */
    public void setRatio(int ratio) {
        // Does not invalidate; the new level shows on the next frame the draw loop already
        // schedules. Values from 0 to 120 run from empty to full.
        this.ratio = ratio;
    }
}
