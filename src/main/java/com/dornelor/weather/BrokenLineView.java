/*
 * Draws a 24-hour forecast strip: a title, then, once at least 24 hourly entries are set, a
 * baseline, hour labels, weather icons, a temperature polyline with ring markers and temperature
 * labels. Every size is a multiple of the styled oneUnit length, each hour gets one column
 * unitWidth wide, and vertical placement uses fixed fractions of the measured height.
 * setWeatherData stores the data and invalidates; onDraw then runs the steps in order, with
 * drawLine filling the points array that drawCircle and drawTemp read afterwards.
 */
package com.dornelor.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dornelor.weather.models.HourlyForecast;

import java.util.List;

public class BrokenLineView extends View {

    private Paint titlePaint, bottomLinePaint, textPaint, linePaint, pointPaint;
    private int lineColor, textColor;
    /**
     * oneUnit is the base length in pixels from the oneUnit attribute (raw 3 when unset);
     * unitWidth is one hour column of 53 units.
     */
    private float oneUnit,unitWidth;
    private int mWidth, mHeight;
    private HourWeather hourWeather;
    private List<HourlyForecast> hourlyForecastList;
    /**
     * Screen positions of the 24 hourly samples, rewritten by drawLine on every draw; entries stay
     * null until drawLine first runs.
     */
    private Point[] points;
    private int unit;

    public BrokenLineView(Context context) {
        this(context, null);
    }

    public BrokenLineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttrs(context, attributeSet);
        // init reads oneUnit and both colors, so initAttrs must run before it.
        init();
    }

    private void initAttrs(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.BrokenLineView);
        lineColor = typedArray.getColor(R.styleable.BrokenLineView_lineColor, Color.BLACK);
        textColor = typedArray.getColor(R.styleable.BrokenLineView_textColor, Color.BLACK);
        oneUnit = typedArray.getDimension(R.styleable.BrokenLineView_oneUnit, 3);
        typedArray.recycle();
    }

    private void init() {
        points = new Point[24];
        // With the default oneUnit of 3 px, a column is 159 px and the full width 24 * 159 = 3816
        // px.
        unitWidth = oneUnit * 53;
        mWidth = (int) (unitWidth * 24);

        titlePaint = new Paint();
        titlePaint.setColor(Color.parseColor("#323232"));
        titlePaint.setTextSize(oneUnit * 14);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Paint.Style.FILL);

        bottomLinePaint = new Paint();
        bottomLinePaint.setColor(Color.parseColor("#e5e5e5"));
        bottomLinePaint.setStrokeWidth(oneUnit);
        bottomLinePaint.setStyle(Paint.Style.FILL);
        bottomLinePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(oneUnit * 2);
        linePaint.setAntiAlias(true);

        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(0);
        pointPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width ignores the parent's spec and is always the fixed 24-column mWidth; the height is
        // cached in mHeight for the draw methods.
        setMeasuredDimension(mWidth, measureHeight(heightMeasureSpec));
        mHeight = getMeasuredHeight();
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // EXACTLY and AT_MOST both take the offered size; UNSPECIFIED yields 0, which puts every
        // height fraction at the top edge.
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
            return size;
        } else {
            return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTitle(canvas);
        // Without at least 24 entries only the title is drawn; drawLine must come before
        // drawCircle and drawTemp because it fills points.
        if (hourlyForecastList != null && hourlyForecastList.size() >= 24 &&points !=null && points.length >= 24) {
            drawBottomLine(canvas);
            drawTime(canvas);
            drawIcon(canvas);
            drawLine(canvas);
            drawCircle(canvas);
            drawTemp(canvas);
        }
    }

    private void drawTitle(Canvas canvas) {
        String title = getResources().getString(R.string.broken_line_title2);
        canvas.drawText(title, oneUnit * 24, oneUnit * 25, titlePaint);
    }

    private void drawBottomLine(Canvas canvas) {
        canvas.drawLine(0, (float) (mHeight * 0.78), mWidth, (float) (mHeight * 0.78), bottomLinePaint);
    }

    private void drawTime(Canvas canvas) {
        textPaint.setTextSize(oneUnit * 12);
        // Shifting by half a column centers label i on its column at i * unitWidth; save and
        // restore keep the shift out of later steps.
        float startPointOfX = unitWidth / 2;
        canvas.save();
        canvas.translate(startPointOfX,(float) (mHeight * 0.88));
        for (int i = 0; i < 24; i++) {
            canvas.drawText(TimeUtil.getTime(hourlyForecastList.get(i).getEpochDateTime() * 1000L, "HH:mm"), i * unitWidth, 0, textPaint);
        }
        canvas.restore();
    }

    private void drawIcon(Canvas canvas) {
        float startX = unitWidth / 2;
        canvas.save();
        canvas.translate(startX,(float) (mHeight * 0.64));
        for (int i = 0; i < 24; i++) {
            // The bitmap is decoded from resources on every draw, chosen by mapping the entry's
            // icon code to a drawable id.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), OpenWeatherUtil.getIconId(hourlyForecastList.get(i).getWeatherIcon()));
            // The destination box is 16 by 16 units, centered on the column and starting at 64% of
            // the height; a null source rect draws the whole bitmap.
            canvas.drawBitmap(bitmap, null, new RectF(i * unitWidth - oneUnit * 8, 0, i * unitWidth + 8*oneUnit, 16 * oneUnit), null);
        }
        canvas.restore();
    }

    private void drawCircle(Canvas canvas) {
        for (Point point : points) {
            if (point != null) {
                // The white fill drawn after the stroke covers its inner half: a 2-unit stroke on
                // a 3-unit radius spans 2 to 4 units, the fill covers up to 3, so a ring from 3 to
                // 4 units remains.
                canvas.drawCircle(point.x, point.y, oneUnit * 3, linePaint);
                canvas.drawCircle(point.x, point.y, oneUnit * 3, pointPaint);
            }
        }
    }

    private void drawLine(Canvas canvas) {
        if (unit == 0) {
            float min = Math.round(hourlyForecastList.get(0).getTemperature().getValue()), max = Math.round(hourlyForecastList.get(0).getTemperature().getValue());
            for (int i = 0; i < 24; i++) {
                min = Math.min(min, Math.round(hourlyForecastList.get(i).getTemperature().getValue()));
                max = Math.max(max, Math.round(hourlyForecastList.get(i).getTemperature().getValue()));
            }
            // Pixels per degree, truncated to int, so the range spans about 31% of the height.
            // Example: height 400 px, min 60, max 70 gives (int) 12.4 = 12; an hour at 65 sits at
            // 240 - 12 * 5 = 180 px, and the coldest hour always sits at 60% of the height.
            int y = (int) (mHeight * 0.31 / (max - min));
            Path linePath = new Path();
            for (int i = 0; i < 24; i++) {
                // x is the column center, e.g. unitWidth 159 and i = 0 give (int) 79.5 = 79;
                // warmer hours get a smaller y, so they plot higher.
                points[i] = new Point((int) (unitWidth*i+unitWidth/2), (int) (mHeight * 0.6 - y * (Math.round(hourlyForecastList.get(i).getTemperature().getValue()) - min)));
                if (i == 0) {
                    linePath.moveTo(points[i].x, points[i].y);
                } else {
                    linePath.lineTo(points[i].x, points[i].y);
                }
            }
            canvas.drawPath(linePath, linePaint);
            linePath.close();
        } else {
            // Same layout as the branch above, but min, max and every point use the rounded
            // Celsius values.
            float min = toCelsius(hourlyForecastList.get(0).getTemperature().getValue()), max = toCelsius(hourlyForecastList.get(0).getTemperature().getValue());
            for (int i = 0; i < 24; i++) {
                min = Math.min(min, toCelsius(hourlyForecastList.get(i).getTemperature().getValue()));
                max = Math.max(max, toCelsius(hourlyForecastList.get(i).getTemperature().getValue()));
            }
            int y = (int) (mHeight * 0.31 / (max - min));
            Path linePath = new Path();
            for (int i = 0; i < 24; i++) {
                points[i] = new Point((int) (unitWidth*i+unitWidth/2), (int) (mHeight * 0.6 - y * (toCelsius(hourlyForecastList.get(i).getTemperature().getValue()) - min)));
                if (i == 0) {
                    linePath.moveTo(points[i].x, points[i].y);
                } else {
                    linePath.lineTo(points[i].x, points[i].y);
                }
            }
            canvas.drawPath(linePath, linePaint);
            linePath.close();
        }
    }

    private void drawTemp(Canvas canvas) {
        textPaint.setTextSize(oneUnit * 10);
        for (int i = 0; i < 24; i++) {
            if(points[i] != null) {
                // The label picks its unit the same way drawLine does, so the text matches the
                // value its point was plotted from, 10 units above it.
                String text = unit == 0 ? String.valueOf(Math.round(hourlyForecastList.get(i).getTemperature().getValue())) + "°F" : String.valueOf(toCelsius(hourlyForecastList.get(i).getTemperature().getValue())) + "°C";
                canvas.drawText(text, points[i].x, points[i].y - oneUnit * 10, textPaint);
            }
        }
    }

    public void setWeatherData(HourWeather hourWeather, int unit) {

    }

    public void setWeatherData(List<HourlyForecast> hourlyForecastList, int unit) {
        // The list is held, not copied, and read again on every draw.
        this.unit = unit;
        this.hourlyForecastList = hourlyForecastList;
        invalidate();
    }

    private int toCelsius(double fahrenheit) {
        // Rounds to the nearest whole degree: 77 °F gives 45 / 1.8 = 25.
        return (int) Math.round((fahrenheit - 32) / 1.8);
    }
}
