package com.braribex.moodgraph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.db.DatabaseManager;
import com.braribex.model.Checkin;
import com.braribex.model.InflowUser;

import java.util.ArrayList;
import java.util.Calendar;

public class Graph extends View {
    Context mContext;
    /**
     * Top and bottom coefficients are dp values; init multiplies them by the display density to
     * get pixel paddings.
     */
    public static final float PADDING_BOTTOM_COEFF = 50f;
    public static final float PADDING_TOP_COEFF = 16f;
    public static final float PADDING_LEFT_COEFF = 8f;
    public static final float PADDING_RIGHT_COEFF = 16f;

    /**
     * Stroke colours of the emotion and energy curves; COLOR_DAYS_DIVIDER is the translucent
     * colour of the dashed vertical dividers.
     */
    public static final int COLOR_EMOTION = Color.argb(0xFF, 0x8d, 0xad, 0x00);
    public static final int COLOR_ENERGY = Color.argb(0xFF, 0xf0, 0x7b, 0x00);
    public static final int COLOR_DAYS_DIVIDER = Color.argb(0x2a, 0x0b, 0x3a, 0x00);
    /**
     * Dot fill colours for the values 3 down to -3, picked per checkin by CheckinMini.defineColor.
     */
    public static final int COLOR_3 = 0xffef7a00;
    public static final int COLOR_2 = 0xffbe701b;
    public static final int COLOR_1 = 0xff704753;
    public static final int COLOR_0 = 0xff8d7972;
    public static final int COLOR_M1 = 0xff50667b;
    public static final int COLOR_M2 = 0xff273c5d;
    public static final int COLOR_M3 = 0xff16223e;

    /**
     * Fractions of the neighbour-to-neighbour vector that Line uses to place control points; the
     * smaller one applies when both ends of a line share a Y.
     */
    private static final float GRAPH_SMOOTHNESS = 0.15f;
    private static final float MIN_GRAPH_SMOOTHNESS = 0.015f;

    /**
     * daysDelta is the pixel width of one unit of dayFromStart, and every X in days is multiplied
     * by it. daysDelta1 is scaled with it on each pinch and compared with initialSegmentDelta in
     * onScale to choose daysInSegment.
     */
    private float density, daysDelta, daysDelta1;
    private float paddingBottom = PADDING_BOTTOM_COEFF;
    private float paddingTop = PADDING_TOP_COEFF;
    private int paddingLeft, paddingRight;
    /**
     * circleRadius is the dot radius and textY the baseline of the day numbers under the axis;
     * both are set in onSizeChanged.
     */
    private float circleRadius, textY;

    private Paint dayNumberTextPaint, monthTextPaint;
    /**
     * yPointsDelta is the pixel gap between grid rows; yPointsNumber is 7, one row per value from
     * -3 to 3.
     */
    private float yPointsDelta;
    private int yPointsNumber;
    /**
     * daysCirclesPaint is shared: drawBase and each checkin dot set its colour before drawing with
     * it.
     */
    private Paint dashedLinePaint, solidLinePaint, emotionPaint, daysDividersPaint, daysCirclesPaint, daysCirclesStrokePaint, energyPaint;
    private Path dashedLinePath, emotionPartPath, daysDividersPath, energyPartPath;

    /**
     * graphHeight is the plot height between the paddings, graphViewWidth the visible plot width,
     * and graphWidth the full content width in pixels, which bounds scrolling.
     */
    private int graphHeight, graphViewWidth, graphWidth, viewHeight;
    /**
     * Horizontal scroll position in content pixels; 0 puts the first checkin at the left edge, and
     * countOffset keeps it between 0 and graphWidth - graphViewWidth + paddingLeft.
     */
    private float startCurveX = 0;

    Rect displayRect;

    /**
     * scrollByX is the pending finger or fling movement, applied by the next countOffset and then
     * zeroed; moveStartX is the raw X of the previous event.
     */
    private float scrollByX = 0, moveStartX = 0;
    /**
     * Time in milliseconds of the first checkin, from which drawBase counts the date labels.
     */
    private long initialTime;
    /**
     * initialOffset is the screen X of the first visible divider; firstElement and lastCircle
     * bound the groups drawn, and countOffset sets all three.
     */
    private int initialOffset = 0, firstElement = 0, lastCircle = 0;
    /**
     * segmentDelta changes together with daysDelta on every pinch and reset, and the divider
     * spacing is daysInSegment times it; initialSegmentDelta keeps the default one-sixth-of-width
     * scale.
     */
    private float segmentDelta, initialSegmentDelta;
    /**
     * accurateDrawn means one group per checkin from getSuperAccurateCurves; curvesDrawn means day
     * segments from getAllCurves; needToDrawCircles gates both the dots and tap handling.
     */
    private boolean accurateDrawn = false, curvesDrawn = false, needToDrawCircles = true;
    /**
     * 0 shows emotion, 1 energy and 2 both; any other value draws no curves and no dots.
     */
    private int whatToDisplay = 0;
    private static final int EMOTION_INDEX = 0, ENERGY_INDEX = 1; // used as index when displaying emotion and (or) energy

    Scroller mScroller;

    /**
     * emotionCurves and energyCurves are filled together, so index i in each joins the same pair
     * of groups. list holds the source checkins in time order, and miniCheckins holds the groups
     * in ascending dayFromStart.
     */
    ArrayList<Line> emotionCurves, energyCurves;
    ArrayList<Checkin> list;
    ArrayList<ArrayList<CheckinMini>> miniCheckins;

    /**
     * One plotted checkin. emotionAndEnergy holds the dot's screen Y for each value, not the raw
     * value, and dayFromStart its X in days, or its segment number when days are grouped.
     */
    private class CheckinMini {
        float[] emotionAndEnergy = new float[2];
        int[] emotionAndEnergyColor = new int[2];
        double dayFromStart = 0;
        private long time;
        private String dbId;

        /**
         * getYPos reads graphHeight and paddingTop, so instances must be built after onSizeChanged
         * has set them.
         */
        public CheckinMini(int newEmotion, int newEnergy, String newDbId, double newDayFromStart, long newTime) {
            defineColor(newEmotion, newEnergy);
            emotionAndEnergy[EMOTION_INDEX] = getYPos(newEmotion, yPointsNumber - 1);
            emotionAndEnergy[ENERGY_INDEX] = getYPos(newEnergy, yPointsNumber - 1);
            dayFromStart = newDayFromStart;
            dbId = newDbId;
            time = newTime;
        }

        /**
         * A value outside -3..3 matches no case and leaves its slot at 0, which as an ARGB colour
         * is fully transparent.
         */
        private void defineColor(int emotion, int energy) {
            switch (emotion) {
                case -3:
                    emotionAndEnergyColor[EMOTION_INDEX] = Graph.COLOR_M3;
                    break;
                case -2:
                    emotionAndEnergyColor[EMOTION_INDEX] = Graph.COLOR_M2;
                    break;
                case -1:
                    emotionAndEnergyColor[EMOTION_INDEX] = Graph.COLOR_M1;
                    break;
                case 0:
                    emotionAndEnergyColor[EMOTION_INDEX] = Graph.COLOR_0;
                    break;
                case 1:
                    emotionAndEnergyColor[EMOTION_INDEX] = Graph.COLOR_1;
                    break;
                case 2:
                    emotionAndEnergyColor[EMOTION_INDEX] = Graph.COLOR_2;
                    break;
                case 3:
                    emotionAndEnergyColor[EMOTION_INDEX] = Graph.COLOR_3;
                    break;
            }
            switch (energy) {
                case -3:
                    emotionAndEnergyColor[ENERGY_INDEX] = Graph.COLOR_M3;
                    break;
                case -2:
                    emotionAndEnergyColor[ENERGY_INDEX] = Graph.COLOR_M2;
                    break;
                case -1:
                    emotionAndEnergyColor[ENERGY_INDEX] = Graph.COLOR_M1;
                    break;
                case 0:
                    emotionAndEnergyColor[ENERGY_INDEX] = Graph.COLOR_0;
                    break;
                case 1:
                    emotionAndEnergyColor[ENERGY_INDEX] = Graph.COLOR_1;
                    break;
                case 2:
                    emotionAndEnergyColor[ENERGY_INDEX] = Graph.COLOR_2;
                    break;
                case 3:
                    emotionAndEnergyColor[ENERGY_INDEX] = Graph.COLOR_3;
                    break;
            }
        }

        public long getTime() {
            return time;
        }

        public String getDbId() {
            return dbId;
        }
    }

    /**
     * X is in days from the first checkin (or in segments), Y in screen pixels; getPartOfChart
     * converts X with daysDelta when drawing.
     */
    private class Point {
        double X, Y;

        public Point(double newX, double newY) {
            X = newX;
            Y = newY;
        }

        public Point() {
        }

        public void setCoordinates(double newX, double newY) {
            X = newX;
            Y = newY;
        }

    }

    /**
     * One cubic segment between two adjacent groups. Control points come from the neighbours
     * before and after, so where two lines meet with the same smoothness their tangents line up
     * and the joined curve stays smooth.
     */
    private class Line {
        private Point start, end, firstControlPoint, secondControlPoint;

        public Line(Point startP, Point endP, Point nextP, Point prevP) {
            start = startP;
            end = endP;
            // When both ends share a Y, the much smaller MIN_GRAPH_SMOOTHNESS is used, so a flat
            // stretch only bows slightly toward its neighbours.
            if (start.Y != end.Y) {
                // Catmull-Rom style tangents: each control point moves off its end along the
                // neighbour-to-neighbour vector, scaled by GRAPH_SMOOTHNESS. Example with X in days
                // and Y in pixels: prev (0,50), start (1,100), end (2,200), next (3,250). end -
                // prev = (2,150) gives first control (1.3,122.5); next - start = (2,150) gives
                // second control (1.7,177.5).
                double startDiffX = end.X - prevP.X,
                        startDiffY = end.Y - prevP.Y,
                        endDiffX = nextP.X - start.X,
                        endDiffY = nextP.Y - start.Y,
                        firstControlX = start.X + GRAPH_SMOOTHNESS * startDiffX,
                        firstControlY = start.Y + GRAPH_SMOOTHNESS * startDiffY,
                        secondControlX = end.X - GRAPH_SMOOTHNESS * endDiffX,
                        secondControlY = end.Y - GRAPH_SMOOTHNESS * endDiffY;
                firstControlPoint = new Point(firstControlX, firstControlY);
                secondControlPoint = new Point(secondControlX, secondControlY);
            } else {
                double startDiffX = end.X - prevP.X,
                        startDiffY = end.Y - prevP.Y,
                        endDiffX = nextP.X - start.X,
                        endDiffY = nextP.Y - start.Y,
                        firstControlX = start.X + MIN_GRAPH_SMOOTHNESS * startDiffX,
                        firstControlY = start.Y + MIN_GRAPH_SMOOTHNESS * startDiffY,
                        secondControlX = end.X - MIN_GRAPH_SMOOTHNESS * endDiffX,
                        secondControlY = end.Y - MIN_GRAPH_SMOOTHNESS * endDiffY;
                firstControlPoint = new Point(firstControlX, firstControlY);
                secondControlPoint = new Point(secondControlX, secondControlY);
            }
        }

        public Point getStart() {
            return start;
        }

        public Point getEnd() {
            return end;
        }

        public Point getFirstControl() {
            return firstControlPoint;
        }

        public Point getSecondControl() {
            return secondControlPoint;
        }
    }

    /**
     * Only creates the popup, scroller and gesture detectors; no data exists until getRealCheckins
     * or getRandomCheckins runs, and that must happen before layout because onSizeChanged builds
     * the curves from list.
     */
    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCheckinPopup = new CheckinPopup(mContext);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, gestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
    }

    /**
     * Reads list.size(), so list must already be set; every call replaces all paints and empties
     * the curve and group lists. paddingLeft set here is also read by onSizeChanged.
     */
    private void init() {
        yPointsNumber = 7;
        Resources res = getResources();
        density = res.getDisplayMetrics().density;
        paddingBottom = PADDING_BOTTOM_COEFF * density;
        paddingTop = PADDING_TOP_COEFF * density;
        paddingLeft = (int) res.getDimension(R.dimen.margin_8dp);
        paddingRight = (int) res.getDimension(R.dimen.margin_15dp);
        startCurveX = 0;

        emotionPaint = new Paint();
        emotionPaint.setStyle(Paint.Style.STROKE);
        emotionPaint.setStrokeWidth(res.getDimension(R.dimen.margin_1dp));
        emotionPaint.setColor(COLOR_EMOTION);
        emotionPaint.setAntiAlias(true);
        emotionPartPath = new Path();

        energyPaint = new Paint();
        energyPaint.setStyle(Paint.Style.STROKE);
        energyPaint.setStrokeWidth(res.getDimension(R.dimen.margin_1dp));
        energyPaint.setColor(COLOR_ENERGY);
        energyPaint.setAntiAlias(true);
        energyPartPath = new Path();

        solidLinePaint = new Paint();
        solidLinePaint.setStyle(Paint.Style.STROKE);
        solidLinePaint.setStrokeWidth(res.getDimension(R.dimen.margin_1dp));
        solidLinePaint.setColor(0xFF66296F);

        dashedLinePaint = new Paint();
        dashedLinePaint.setStyle(Paint.Style.STROKE);
        dashedLinePaint.setStrokeWidth(res.getDimension(R.dimen.margin_1dp));
        dashedLinePaint.setColor(0xFF66296F);
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{res.getDimension(R.dimen.margin_3dp), res.getDimension(R.dimen.margin_2dp)}, 0));
        dashedLinePath = new Path();

        daysDividersPaint = new Paint();
        daysDividersPaint.setStyle(Paint.Style.STROKE);
        daysDividersPaint.setStrokeWidth(res.getDimension(R.dimen.margin_1dp));
        daysDividersPaint.setColor(COLOR_DAYS_DIVIDER);
        daysDividersPaint.setPathEffect(new DashPathEffect(new float[]{res.getDimension(R.dimen.margin_5dp), res.getDimension(R.dimen.margin_5dp)}, 0));
        daysDividersPath = new Path();

        daysCirclesPaint = new Paint();
        daysCirclesPaint.setStyle(Paint.Style.FILL);
        daysCirclesPaint.setColor(0xFF16213D);
        daysCirclesPaint.setAntiAlias(true);

        daysCirclesStrokePaint = new Paint();
        daysCirclesStrokePaint.setStyle(Paint.Style.STROKE);
        daysCirclesStrokePaint.setStrokeWidth(res.getDimension(R.dimen.margin_1dp));
        daysCirclesStrokePaint.setColor(0xFF66296F);
        daysCirclesStrokePaint.setAntiAlias(true);

        dayNumberTextPaint = new Paint();
        dayNumberTextPaint.setStyle(Paint.Style.FILL);
        dayNumberTextPaint.setColor(Color.WHITE);
        dayNumberTextPaint.setTextSize(res.getDimension(R.dimen.moodgraph_date_text_size));

        monthTextPaint = new Paint();
        monthTextPaint.setStyle(Paint.Style.FILL);
        monthTextPaint.setColor(0xFF923F94);
        monthTextPaint.setTextSize(res.getDimension(R.dimen.text_size_12sp));

        // Capacities are only hints; the lists start empty and getSuperAccurateCurves or
        // getAllCurves fill them.
        emotionCurves = new ArrayList<Line>(list.size());
        energyCurves = new ArrayList<Line>(list.size());
        miniCheckins = new ArrayList<ArrayList<CheckinMini>>();
    }

    //	OTHER VARIABLES FOR COUNTING
    private int leftOffset = 0;
    /**
     * Cached size of miniCheckins, refreshed only when the groups are rebuilt.
     */
    private int miniCheckinsNumber = 0;
    /**
     * How many days one group and one divider spacing cover; 1 in per-checkin mode.
     */
    private int daysInSegment = 1;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // countOffset must run first: it applies the pending scroll and computes initialOffset,
        // firstElement and lastCircle, which the drawing steps read.
        countOffset();
        // Clips from paddingLeft to 8dp past the view width, so anything scrolled off the left is
        // hidden.
        canvas.clipRect(displayRect);
        drawBackground(canvas);
        drawCurve(canvas);
        drawBase(canvas);
        if (needToDrawCircles)
            drawCircles(canvas);
    }

    private void drawBackground(Canvas canvas) {
        int leftPadding = (int) (8f * density);
        float lineY = graphHeight + paddingTop;
        // Enough dividers to cross the width at the daysDelta spacing, plus one for the partly
        // visible one at the left.
        int iterations = (int) ((graphViewWidth + leftPadding) / daysDelta) + 1;
        float x = daysInSegment * segmentDelta;
        int i;
        for (i = 0; i < iterations; i++) {
            // Dividers sit at multiples of daysInSegment * segmentDelta from initialOffset, so
            // they move with the content.
            daysDividersPath.setLastPoint(initialOffset + i * x, paddingTop);
            daysDividersPath.lineTo(initialOffset + i * x, lineY);
            canvas.drawPath(daysDividersPath, daysDividersPaint);
            daysDividersPath.rewind();
        }
        int lineX = graphViewWidth + leftPadding;
        // Row i marks value 3 - i: the six dashed rows run from value 3 at paddingTop down to
        // value -2, and the solid lines below mark 0 and -3.
        for (i = yPointsNumber - 2; i >= 0; i--) {
            dashedLinePath.moveTo(leftPadding, i * yPointsDelta + paddingTop);
            dashedLinePath.lineTo(lineX, i * yPointsDelta + paddingTop);
            canvas.drawPath(dashedLinePath, dashedLinePaint);
            dashedLinePath.rewind();
        }
        // Half the plot height is value 0, matching getYPos(0).
        lineY = (graphHeight >> 1) + paddingTop;
        canvas.drawLine(leftPadding, lineY, lineX, lineY, solidLinePaint);
        lineY = graphHeight + paddingTop;
        canvas.drawLine(leftPadding, lineY, lineX, lineY, solidLinePaint);
    }

    private void drawCurve(Canvas canvas) {
        if (whatToDisplay == EMOTION_INDEX) {
            if (emotionCurves.size() != 0) {
                getPartOfChart(emotionPartPath, emotionCurves);
                canvas.drawPath(emotionPartPath, emotionPaint);
                emotionPartPath.rewind();
            }
        } else if (whatToDisplay == ENERGY_INDEX) {
            if (energyCurves.size() != 0) {
                getPartOfChart(energyPartPath, energyCurves);
                canvas.drawPath(energyPartPath, energyPaint);
                energyPartPath.rewind();
            }
        } else if (whatToDisplay == 2) {
            if (emotionCurves.size() != 0) {
                getPartOfChart(emotionPartPath, emotionCurves);
                canvas.drawPath(emotionPartPath, emotionPaint);
                emotionPartPath.rewind();
            }
            if (energyCurves.size() != 0) {
                getPartOfChart(energyPartPath, energyCurves);
                canvas.drawPath(energyPartPath, energyPaint);
                energyPartPath.rewind();
            }
        }
    }

    /**
     * Draws the left axis and, for each visible segment, a marker dot on the baseline, an
     * underline, a two-digit day number and the month abbreviation.
     */
    private void drawBase(Canvas canvas) {
        int leftPadding = (int) (8f * density);
        float circleY = graphHeight + paddingTop;
        canvas.drawLine(leftPadding, paddingTop, leftPadding, circleY, solidLinePaint);
        float monthNameY = textY + 16f * density;
        float x = daysInSegment * segmentDelta;
        // Resets the shared dot paint, which drawCirclesForEmotionOrEnergy leaves at the last
        // checkin's colour.
        daysCirclesPaint.setColor(0xFF2C0D3A);
        // j is the index of the first segment under the left edge. Example: segment width 100 px
        // and startCurveX 250 give j = 2, labelled two segments after initialTime.
        long j = (long) (startCurveX / x);
        // Three extra labels cover the partly visible segments at both edges.
        int iterations = (int) ((graphViewWidth + paddingLeft) / x) + 3;
        int offset = (int) ((-startCurveX % (x)) + paddingLeft);
        for (int i = 0; i < iterations; i++) {
            // mCalendar uses the device's default time zone, so labels show local dates.
            mCalendar.setTimeInMillis(initialTime + daysInSegment * j * 86400000L);
            canvas.drawCircle(initialOffset + i * x, circleY, circleRadius, daysCirclesPaint);
            canvas.drawCircle(initialOffset + i * x, circleY, circleRadius, daysCirclesStrokePaint);
            canvas.drawLine(offset + i * x - 2 * circleRadius, textY + 3 * density,
                    initialOffset + i * x + 2 * circleRadius, textY + 3 * density, monthTextPaint);
            int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            float textX = initialOffset + i * x - 2 * circleRadius;
            String day;
            // Pads to two digits: day 7 becomes 07.
            if (currentDay < 10) day = "0" + Integer.toString(currentDay);
            else day = Integer.toString(currentDay);
            canvas.drawText(day, textX, textY, dayNumberTextPaint);
            canvas.drawText(whatMonth(mCalendar.get(Calendar.MONTH)), textX, monthNameY, monthTextPaint);
            j++;
        }
    }

    private void drawCircles(Canvas canvas) {
        if (whatToDisplay == EMOTION_INDEX) {
            drawCirclesForEmotionOrEnergy(EMOTION_INDEX, canvas);
        } else if (whatToDisplay == ENERGY_INDEX) {
            drawCirclesForEmotionOrEnergy(ENERGY_INDEX, canvas);
        } else if (whatToDisplay == 2) {
            drawCirclesForEmotionOrEnergy(EMOTION_INDEX, canvas);
            drawCirclesForEmotionOrEnergy(ENERGY_INDEX, canvas);
        }
    }


    /**
     * Draws the dots of one value for groups firstElement - 1 through lastCircle; starting one
     * group early draws a dot cut by the left edge.
     */
    private void drawCirclesForEmotionOrEnergy(int emotionOrEnergy, Canvas canvas) {
        int firstCircle = 0;
        if (firstElement > 0) {
            firstCircle = firstElement - 1;
        }
        // startDay is the whole days scrolled. With daysInSegment 1, initialOffset - startDay *
        // daysDelta equals paddingLeft - startCurveX up to rounding, so dots land where
        // getPartOfChart draws the curve points.
        int startDay = (int) (startCurveX / daysDelta);
        for (int j = firstCircle; j < lastCircle + 1; j++) {
            int checkinNumber = miniCheckins.get(j).size();
            for (int k = 0; k < checkinNumber; k++) {
                daysCirclesPaint.setColor(miniCheckins.get(j).get(k).emotionAndEnergyColor[emotionOrEnergy]);
                canvas.drawCircle((float) (initialOffset + (miniCheckins.get(j).get(k).dayFromStart - startDay) * daysDelta),
                        miniCheckins.get(j).get(k).emotionAndEnergy[emotionOrEnergy], circleRadius, daysCirclesPaint);
            }
        }
    }

    private void countOffset() {
        // Dragging right gives a positive scrollByX, which lowers startCurveX and shows earlier
        // days.
        startCurveX -= scrollByX;
        scrollByX = 0;
        // At the left end paddingLeft is reset to 8dp plus three dot radii.
        if (startCurveX <= 0) {
            startCurveX = 0;
            paddingLeft = (int) (8f * density + 3 * circleRadius);
        } else if (startCurveX >= (graphWidth - graphViewWidth + paddingLeft)) {
            startCurveX = (graphWidth - graphViewWidth + paddingLeft);
        }
        // When the last group already fits in the view, or there are no groups, scrolling is
        // locked at 0.
        if (miniCheckinsNumber != 0) {
            if (miniCheckins.get(miniCheckinsNumber - 1).get(0).dayFromStart * daysDelta <= graphViewWidth) {
                startCurveX = 0;
            }
        } else {
            startCurveX = 0;
        }
        // Runs on every draw, so any redraw closes an open popup.
        if (mCheckinPopup.isShown) {
            mCheckinPopup.onDismiss();
        }
        // Screen X of the first divider. Example: segment width 100, startCurveX 250 and
        // paddingLeft 20 give -50 + 20 = -30.
        initialOffset = (int) ((-startCurveX % (daysInSegment * segmentDelta)) + paddingLeft);
        firstElement = 0;
        if (miniCheckinsNumber != 0) {
            // firstElement becomes the first group whose pixel X lies right of startCurveX -
            // paddingLeft.
            while (startCurveX - paddingLeft >= (miniCheckins.get(firstElement).get(0).dayFromStart) * daysDelta) {
                firstElement++;
            }
        }
        lastCircle = 0;
        if (miniCheckinsNumber != 0) {
            // If the data is wider than the view, lastCircle counts the groups up to the right
            // edge; otherwise it is the last index.
            if ((miniCheckins.get(miniCheckinsNumber - 1).get(0).dayFromStart * daysDelta) >= graphViewWidth) {
                while ((lastCircle < miniCheckinsNumber) && (startCurveX + graphViewWidth - paddingLeft >= (miniCheckins.get(lastCircle).get(0).dayFromStart) * daysDelta)) {
                    lastCircle++;
                }
            } else {
                lastCircle = miniCheckinsNumber - 1;
            }
        }
    }

    /**
     * Appends to mPath the lines between visible groups, mapping group indices to line indices by
     * matching X values. Callers pass a non-empty lineList, and at least one group must exist.
     */
    private void getPartOfChart(Path mPath, ArrayList<Line> lineList) {
        int firstIndex = 0, lastIndex = lineList.size() - 1;
        // When all data fits, firstIndex 0 and lastIndex last draw every line.
        if ((miniCheckins.get(miniCheckinsNumber - 1).get(0).dayFromStart * daysDelta) >= graphViewWidth) {
            // Counts groups whose X is within the right edge, then steps back to the last of them.
            for (lastIndex = 0; (lastIndex < miniCheckins.size()) && ((startCurveX + graphViewWidth - paddingLeft) >= (miniCheckins.get(lastIndex).get(0).dayFromStart) * daysDelta); lastIndex++) ;
            lastIndex--;
            int lastCurveDayFromStart = (int) miniCheckins.get(lastIndex).get(0).dayFromStart,
                    nextCurveDayFromStart = ((int) miniCheckins.get(clampIndex(lastIndex + 1)).get(0).dayFromStart) - 1;
            // If the next group is on the same or the following whole day, a line leaves this
            // group toward the right, so the range ends at the line starting here; otherwise it
            // ends at the line arriving here.
            if (lastCurveDayFromStart == nextCurveDayFromStart || lastCurveDayFromStart == nextCurveDayFromStart + 1) {
                for (int i = 0; i < lineList.size(); i++) {
                    if (miniCheckins.get(lastIndex).get(0).dayFromStart == lineList.get(i).getStart().X) {
                        lastIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < lineList.size(); i++) {
                    if (miniCheckins.get(lastIndex).get(0).dayFromStart == lineList.get(i).getEnd().X) {
                        lastIndex = i;
                        break;
                    }
                }
            }
            // Steps back one group when the previous group is on the same or the preceding whole
            // day, so the line entering from the left is drawn.
            firstIndex = firstElement;
            if (firstElement > 0) {
                int firstCurveDayFromStart = (int) miniCheckins.get(firstIndex).get(0).dayFromStart,
                        previousCurveDayFromStart = (int) miniCheckins.get(firstIndex - 1).get(0).dayFromStart + 1;
                if (firstCurveDayFromStart == previousCurveDayFromStart || firstCurveDayFromStart == previousCurveDayFromStart - 1) {
                    firstIndex--;
                }
            }
            // Turns the group index into the index of the line starting at that group, searching
            // only below lastIndex.
            for (int i = 0; i < lastIndex; i++) {
                if (miniCheckins.get(firstIndex).get(0).dayFromStart == lineList.get(i).getStart().X) {
                    firstIndex = i;
                    break;
                }
            }
        }
        // Keeps firstIndex inside lineList.
        if (firstIndex >= lineList.size() - 1) {
            firstIndex = lineList.size() - 1;
        }
        Line line = lineList.get(firstIndex);
        for (int i = firstIndex; i <= lastIndex; i++) {
            line = lineList.get(i);
            // Each line starts a new subpath; day X becomes screen X as daysDelta * X -
            // startCurveX + paddingLeft, while Y is already in pixels.
            mPath.moveTo((float) (daysDelta * line.getStart().X - startCurveX + paddingLeft), (float) line.getStart().Y);
            mPath.cubicTo((float) (daysDelta * line.getFirstControl().X - startCurveX + paddingLeft),
                    (float) line.getFirstControl().Y,
                    (float) (daysDelta * line.getSecondControl().X - startCurveX + paddingLeft),
                    (float) line.getSecondControl().Y,
                    (float) (daysDelta * line.getEnd().X - startCurveX + paddingLeft),
                    (float) line.getEnd().Y);
        }
    }

    /**
     * Rebuilds groups as day segments and joins only groups in consecutive segments, so an empty
     * segment breaks the curve. Example: segments 4 and 5 get a line, segments 5 and 7 do not.
     */
    private void getAllCurves() {
        miniCheckins.clear();
        emotionCurves.clear();
        energyCurves.clear();
        sortCheckinsByDate();
        // list.get(0) is the earliest checkin; getTime is in seconds, hence the factor 1000.
        initialTime = list.get(0).getTime() * 1000;
        miniCheckinsNumber = miniCheckins.size();
        for (int i = 0; i < miniCheckinsNumber - 1; i++) {
            if (miniCheckins.get(clampIndex(i)).get(0).dayFromStart == miniCheckins.get(clampIndex(i + 1)).get(0).dayFromStart - 1) {
                emotionCurves.add(getOneCurve(i, EMOTION_INDEX));
                energyCurves.add(getOneCurve(i, ENERGY_INDEX));
            }
        }
    }

    /**
     * Rebuilds one group per checkin with fractional days, joining neighbours whose whole-day
     * parts are equal or differ by one; a gap of two or more whole days breaks the curve. list
     * must be non-empty.
     */
    private void getSuperAccurateCurves() {
        miniCheckins.clear();
        emotionCurves.clear();
        energyCurves.clear();
        sortCheckinsSuperAccurate();
        initialTime = list.get(0).getTime() * 1000;
        miniCheckinsNumber = miniCheckins.size();
        for (int i = 0; i < miniCheckinsNumber - 1; i++) {
            if (((int) miniCheckins.get(clampIndex(i)).get(0).dayFromStart == (int) miniCheckins.get(clampIndex(i + 1)).get(0).dayFromStart - 1)
                    || ((int) miniCheckins.get(clampIndex(i)).get(0).dayFromStart == (int) miniCheckins.get(clampIndex(i + 1)).get(0).dayFromStart)) {
                emotionCurves.add(getOneCurve(i, EMOTION_INDEX));
                energyCurves.add(getOneCurve(i, ENERGY_INDEX));
            }
        }
    }

    /**
     * Builds the line from group i to group i + 1. A neighbour on the same or an adjacent whole
     * day shapes the tangent. Otherwise the end point itself stands in, so the tangent at that end
     * follows the chord. clampIndex keeps i - 1 and i + 2 in range; at the ends this makes the neighbour
     * coincide with the end point.
     */
    private Line getOneCurve(int i, int energyOrEmotion) {
        Point startP = new Point(), endP = new Point(), nextP = new Point(), prevP = new Point();
        // Start and end Ys are the means of each group's dot Ys.
        startP.setCoordinates(miniCheckins.get(clampIndex(i)).get(0).dayFromStart, getAverageEmotionOrEnergy(i, energyOrEmotion));
        endP.setCoordinates(miniCheckins.get(clampIndex(i + 1)).get(0).dayFromStart, getAverageEmotionOrEnergy(clampIndex(i + 1), energyOrEmotion));
        int start = (int) miniCheckins.get(clampIndex(i)).get(0).dayFromStart,
                end = (int) miniCheckins.get(clampIndex(i + 1)).get(0).dayFromStart,
                next = (int) miniCheckins.get(clampIndex(i + 2)).get(0).dayFromStart,
                prev = (int) miniCheckins.get(clampIndex(i - 1)).get(0).dayFromStart;
        if (end == next - 1 || end == next) {
            nextP.setCoordinates(miniCheckins.get(clampIndex(i + 2)).get(0).dayFromStart, getAverageEmotionOrEnergy(clampIndex(i + 2), energyOrEmotion));
        } else
            nextP = endP;
        if (start == prev + 1 || start == prev) {
            prevP.setCoordinates(miniCheckins.get(clampIndex(i - 1)).get(0).dayFromStart, getAverageEmotionOrEnergy(clampIndex(i - 1), energyOrEmotion));
        } else
            prevP = startP;
        return new Line(startP, endP, nextP, prevP);
    }

    /**
     * Reads list in order as sorted by time: the first and last entries bound the day range and
     * checkins are taken one after another. Days are whole UTC days since the epoch, and empty
     * segments are not added, so a miniCheckins index can differ from the segment number kept in
     * dayFromStart.
     */
    void sortCheckinsByDate() {
        long firstDay = list.get(0).getTime() * 1000 / 86400000,
                lastDay = list.get(list.size() - 1).getTime() * 1000 / 86400000;
        long checkinIndex = 0, searchIndex = 0;
        Log.d("DAYS", "This days in segment: " + daysInSegment);
        // The segments run up to the one holding the last day. Example: days 100 to 110 with 3
        // days per segment gives 4 segments. Once every checkin is taken, firstDay - 1 ends the
        // scan.
        for (int i = 0; i <= (lastDay - firstDay) / daysInSegment;) {
            ArrayList<CheckinMini> temp = new ArrayList<CheckinMini>();
            for (int j = 0; j < daysInSegment && checkinIndex < list.size(); j++) {
                long thisDayStart = list.get((int) checkinIndex).getTime() * 1000 / 86400000;//time in days from epoch
                // Takes checkins while their day lies in this segment's window [searchIndex,
                // searchIndex + daysInSegment) counted from firstDay.
                for (; thisDayStart - firstDay >= searchIndex && thisDayStart - firstDay < daysInSegment + searchIndex; thisDayStart = checkinIndex < list.size() ? list.get((int) checkinIndex).getTime() * 1000 / 86400000 : firstDay - 1) {
                    Log.d("DAYS", "this days start: " + thisDayStart);
                    temp.add(new CheckinMini(list.get((int) checkinIndex).getEmotion(), list.get((int) checkinIndex).getEnergy(),
                            list.get((int) checkinIndex).getUID(), i, list.get((int) checkinIndex).getTime() * 1000));
                    checkinIndex++;
                }
            }
            i++;
            searchIndex += daysInSegment;
            if (temp.size() != 0)
                miniCheckins.add(temp);
        }
    }

    /**
     * dayFromStart is the checkin's whole epoch day minus firstDay plus its fraction of a day,
     * i.e. days elapsed since the first checkin. Example: first at day 100.25, this one at 101.5
     * gives 101 - 100.25 + 0.5 = 1.25.
     */
    void sortCheckinsSuperAccurate() {
        double firstDay = list.get(0).getTime() * 1000.0 / 86400000.0;
        for (int j = 0; j < list.size(); j++) {
            ArrayList<CheckinMini> temp = new ArrayList<CheckinMini>();
            temp.add(new CheckinMini(list.get(j).getEmotion(), list.get(j).getEnergy(),
                    list.get(j).getUID(), list.get(j).getTime() * 1000 / 86400000 - firstDay + list.get(j).getTime() * 1000.0 % 86400000 / 86400000
                    , list.get(j).getTime() * 1000));
            miniCheckins.add(temp);
        }
    }

    /**
     * Mean of the group's dot Ys for one value; groups are never empty, since both builders only
     * add filled groups.
     */
    float getAverageEmotionOrEnergy(int index, int energyOrEmotion) {
        float average = 0;
        for (int i = 0; i < miniCheckins.get(index).size(); i++) {
            average += miniCheckins.get(index).get(i).emotionAndEnergy[energyOrEmotion];
        }
        return average / miniCheckins.get(index).size();
    }

    /**
     * Maps -3..3 to screen Y with -3 on the baseline and 3 at paddingTop. With maxValue 6,
     * graphHeight 600 and paddingTop 16, value 1 gives 600 - 400 + 16 = 216.
     */
    private float getYPos(float value, float maxValue) {
        float scaledValue = ((3f + value) / maxValue) * graphHeight;
        return (graphHeight - scaledValue) + paddingTop;
    }

    // clamps an index into the range of mini checkins
    private int clampIndex(int i) {
        int result = i;
        if (i > miniCheckinsNumber - 1) {
            result = miniCheckinsNumber - 1;
        } else if (i < 0)
            result = 0;
        return result;
    }

    private boolean isRealCheckins = false;

    private DatabaseManager databaseManager;
    private InflowUser user;

    /**
     * Marks the data as real so taps open popups, keeps the database manager and user for
     * callForPopup, and resets paints and lists through init.
     */
    public void getRealCheckins(ArrayList<Checkin> checkins, DatabaseManager databaseManager, InflowUser user) {
        isRealCheckins = true;
        list = checkins;
        this.databaseManager = databaseManager;
        this.user = user;
        init();
    }

    /**
     * Swaps in new checkins after layout: it empties the held list, returns to per-checkin mode
     * showing both curves, rebuilds at the current daysDelta and graphHeight, sets graphWidth to
     * the pixel X of the last group and redraws.
     */
    public void recreateCheckins(ArrayList<Checkin> checkins, DatabaseManager databaseManager, InflowUser user)
    {
        accurateDrawn = false;
        curvesDrawn = false;
        needToDrawCircles = true;
        whatToDisplay = 2;
        list.clear();
        miniCheckins.clear();
        emotionCurves.clear();
        energyCurves.clear();
        getRealCheckins(checkins, databaseManager, user);
        getSuperAccurateCurves();
        graphWidth = (int) (miniCheckins.get(miniCheckins.size() - 1).get(0).dayFromStart * daysDelta);
        accurateDrawn = true;
        invalidate();
    }

    /**
     * Builds ten sample checkins one day apart with random values; isRealCheckins false keeps taps
     * from opening popups.
     */
    public void getRandomCheckins() {
        isRealCheckins = false;
        list = new ArrayList<Checkin>();
        int fixedParam = -3;
        Calendar cal = Calendar.getInstance();
        // 777600000 ms is nine days, so the tenth checkin falls at the current time.
        long startMillis = cal.getTimeInMillis() - 777600000;
        for (long i = 0; i < 10; i++) {
            // Math.random() * 7 truncates to 0..6, shifted by -3 to give -3..3; times are passed
            // in seconds.
            list.add(new Checkin((int) (Math.random() * 7) + fixedParam, (int) (Math.random() * 7) + fixedParam, (86400000L * i + startMillis) / 1000));
        }
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewHeight = h;
        // paddingLeft comes from init, so init must run before the first layout.
        graphHeight = (int) (h - paddingBottom - paddingTop);
        graphViewWidth = w - paddingLeft - paddingRight;
        yPointsDelta = (float) graphHeight / (yPointsNumber - 1);
        circleRadius = mContext.getResources().getDimension(R.dimen.margin_3dp);
        textY = graphHeight + circleRadius + 16f * density + paddingTop;
        // The clip height is twice the view height, so it never cuts vertically.
        displayRect = new Rect(paddingLeft, 0, (int) (graphViewWidth + 8f * density), viewHeight * 2);
        // Six days fill the width by default. The division is on ints: a width of 650 gives 108 px
        // per day.
        daysDelta = graphViewWidth / 6;
        initialSegmentDelta = daysDelta;
        segmentDelta = daysDelta;
        daysDelta1 = daysDelta;
        // Needs list set; this builds the first groups and lines with the geometry just computed.
        getSuperAccurateCurves();
        graphWidth = (int) (miniCheckins.get(miniCheckins.size() - 1).get(0).dayFromStart * daysDelta);
        accurateDrawn = true;
    }

    /**
     * 0 emotion, 1 energy, 2 both; redraws at once.
     */
    public void whatToDisplay(int command) {
        whatToDisplay = command;
        invalidate();
    }

    /**
     * In mode 2 emotion dots win; energy is searched only when no emotion dot matched. Popups open
     * only for real checkins; otherwise an open popup closes. The analytics events are sent on
     * every tap.
     */
    private void onTap(float x, float y) {
        int[] checkinToDisplay = new int[2];
        boolean emotionFound = false;
        // Subtracting paddingLeft matches the dayFromStart * daysDelta - startCurveX form that
        // searchForTappedCheckin compares against.
        float localX = x - paddingLeft;
        if (whatToDisplay == EMOTION_INDEX) {
            checkinToDisplay = searchForTappedCheckin(localX, y, EMOTION_INDEX);
        } else if (whatToDisplay == ENERGY_INDEX) {
            checkinToDisplay = searchForTappedCheckin(localX, y, ENERGY_INDEX);
        } else if (whatToDisplay == 2) {
            checkinToDisplay = searchForTappedCheckin(localX, y, EMOTION_INDEX);
            if (checkinToDisplay[0] != -1) {
                emotionFound = true;
            }
            if (!emotionFound) {
                checkinToDisplay = searchForTappedCheckin(localX, y, ENERGY_INDEX);
            }
        }
        if (isRealCheckins && (checkinToDisplay[0] != -1)) {
            Log.d("time", Long.toString(miniCheckins.get(checkinToDisplay[0]).get(checkinToDisplay[1])
                    .getTime()));
            if (whatToDisplay == EMOTION_INDEX) {
                callForPopup(checkinToDisplay, EMOTION_INDEX);
            } else if (whatToDisplay == ENERGY_INDEX) {
                callForPopup(checkinToDisplay, ENERGY_INDEX);
            } else if (whatToDisplay == 2) {
                if (emotionFound)
                    callForPopup(checkinToDisplay, EMOTION_INDEX);
                else
                    callForPopup(checkinToDisplay, ENERGY_INDEX);
            }
        } else if (mCheckinPopup.isShown) {
            mCheckinPopup.onDismiss();
        }

        // Analytics
        EasyTracker.getInstance().setContext(mContext);
        EasyTracker.getTracker().sendEvent("/moodgraph", "tapCheckinBullet", null, null);
        FlurryAgent.logEvent("/moodgraph_tapCheckinBullet");
    }

    /**
     * Returns {group, index} of the first dot near (x, y), or {-1, -1}. The tolerance is
     * seekRadius * density, i.e. 10 * density squared pixels each way: 40 px at density 2. The
     * first group inside the X window ends the search even when none of its dots match in Y.
     */
    private int[] searchForTappedCheckin(float x, float y, int emotionOrEnergy) {
        int seekRadius = (int) (10 * density);
        int[] checkinToDisplay = new int[2];
        checkinToDisplay[0] = -1;
        checkinToDisplay[1] = -1;
        for (int j = 0; j < lastCircle + 1; j++) {
            if ((x - seekRadius * density <= (miniCheckins.get(j).get(0).dayFromStart) * daysDelta - startCurveX) &&
                    (((miniCheckins.get(j).get(0).dayFromStart) * daysDelta - startCurveX) <= seekRadius * density + x)) {
                for (int k = 0; k < miniCheckins.get(j).size(); k++) {
                    if (((y - seekRadius * density <= miniCheckins.get(j).get(k).emotionAndEnergy[emotionOrEnergy])) && (miniCheckins.get(j).get(k).emotionAndEnergy[emotionOrEnergy] <= seekRadius * density + y)) {
                        if (j < miniCheckins.size()) {
                            checkinToDisplay[0] = j;
                            checkinToDisplay[1] = k;
                        }
                        return checkinToDisplay;
                    }
                }
                return checkinToDisplay;
            }
        }
        return checkinToDisplay;
    }

    /**
     * Reloads the full checkin by its stored id, then reopens the popup at the dot's screen
     * position, shifted by leftOffset and moved 8dp left.
     */
    private void callForPopup(int[] checkinToDisplay, int emotionOrEnergy) {
        Checkin checkin = databaseManager.getCheckinByID(miniCheckins.get(checkinToDisplay[0]).get(checkinToDisplay[1]).getDbId());
        mCheckinPopup.setNewContent(checkin, user);
        if (mCheckinPopup.isShown) {
            mCheckinPopup.onDismiss();
        }
        mCheckinPopup.show((float) (miniCheckins.get(checkinToDisplay[0]).get(checkinToDisplay[1]).dayFromStart * daysDelta - startCurveX + leftOffset + paddingLeft - 8 * density),
                miniCheckins.get(checkinToDisplay[0]).get(checkinToDisplay[1]).emotionAndEnergy[emotionOrEnergy], Graph.this);
    }


    /**
     * Maps a Calendar.MONTH value (0 is January) to a three-letter lower-case name; anything else
     * gives an empty string.
     */
    private String whatMonth(int monthNumber) {
        String s = "";
        switch (monthNumber) {
            case 0:
                s = "jan";
                break;
            case 1:
                s = "feb";
                break;
            case 2:
                s = "mar";
                break;
            case 3:
                s = "apr";
                break;
            case 4:
                s = "may";
                break;
            case 5:
                s = "jun";
                break;
            case 6:
                s = "jul";
                break;
            case 7:
                s = "aug";
                break;
            case 8:
                s = "sep";
                break;
            case 9:
                s = "oct";
                break;
            case 10:
                s = "nov";
                break;
            case 11:
                s = "dec";
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * Reused by drawBase for every label.
     */
    Calendar mCalendar = Calendar.getInstance();
    private CheckinPopup mCheckinPopup = null;

    private GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report ACTION_DOWN as handled, so onTouchEvent
            // consumes it and the view keeps receiving the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps are ignored while days are grouped and dots hidden.
            if (needToDrawCircles) {
                onTap(e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Get current x
            float x = e2.getRawX();
            // Uses the change in raw X since the previous event rather than distanceX; a jump of
            // more than 128 px in one event is dropped.
            scrollByX = x - moveStartX;
            if (Math.abs(distanceX) > 128)
                scrollByX = 0;
            moveStartX = x;

            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Get start x
            moveStartX = e1.getRawX();

            // The Scroller starts at the gesture's first raw X with half the fling velocity, x
            // bounded to plus or minus graphWidth; computeScroll turns its positions into scroll
            // steps.
            mScroller.fling(
                    (int)moveStartX,
                    0,
                    (int)(velocityX / 2),
                    0,
                    -graphWidth,
                    graphWidth,
                    0,
                    graphHeight
            );
            return true;
        }
    };

    private ScaleGestureDetector mScaleGestureDetector;
    private ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {

        float focusX = 0;

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // focusX anchors the zoom: onScale keeps the group under it in place.
            focusX = detector.getFocusX();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom acts only when there are no groups, days are grouped, or the data is wider than
            // the view; otherwise the event is declined.
            if ((miniCheckinsNumber == 0) || (!accurateDrawn) || (miniCheckins.get(miniCheckinsNumber - 1).get(0).dayFromStart * daysDelta > graphViewWidth)) {
                float scaleFactor = detector.getScaleFactor();
                int firstCheckinDisplayed = 0;

                Log.d("MINI_CHECKINS_NUM", "it is: " + miniCheckinsNumber);
                // In per-checkin mode only zooming out proceeds; zooming in there returns true and
                // changes nothing.
                if ((curvesDrawn) || !accurateDrawn || (scaleFactor < 1)) {
                    float oldDaysDelta = daysDelta, oldDaysDelta1 = daysDelta1, oldSegmentDelta = segmentDelta;
                    int oldDaysInSegment = daysInSegment;
                    // When the data fits, firstCheckinDisplayed stays 0; otherwise it becomes the
                    // first group right of startCurveX + focusX.
                    if ((miniCheckinsNumber == 0) || (miniCheckins.get(miniCheckinsNumber - 1).get(0).dayFromStart * daysDelta < graphViewWidth)) {
                    } else {
                        for (; firstCheckinDisplayed < miniCheckinsNumber && startCurveX + focusX >= miniCheckins.get(firstCheckinDisplayed).get(0).dayFromStart * daysDelta; firstCheckinDisplayed++)
                            ;
                    }
                    firstCheckinDisplayed = clampIndex(firstCheckinDisplayed);
                    daysDelta = daysDelta * scaleFactor;
                    daysDelta1 = daysDelta1 * scaleFactor;
                    segmentDelta = segmentDelta * scaleFactor;
                    // Rejects a scale that shows at most 6 or at least 180 days across the width,
                    // restoring the old deltas.
                    if (((graphViewWidth / (oldDaysDelta * scaleFactor) <= 6) || (graphViewWidth / daysDelta >= 180))) {
                        daysDelta = oldDaysDelta;
                        daysDelta1 = oldDaysDelta1;
                        segmentDelta = oldSegmentDelta;
                        // Reaching the 6-day limit returns to per-checkin groups at the default
                        // scale with dots shown.
                        if (graphViewWidth / (oldDaysDelta * scaleFactor) <= 6) {
                            needToDrawCircles = true;
                            if (!accurateDrawn) {
                                getSuperAccurateCurves();
                            }
                            daysInSegment = 1;
                            daysDelta = graphViewWidth / 6;
                            initialSegmentDelta = daysDelta;
                            segmentDelta = daysDelta;
                            daysDelta1 = daysDelta;
                            graphWidth = (int) (miniCheckins.get(miniCheckins.size() - 1).get(0).dayFromStart * daysDelta);
                            curvesDrawn = false;
                            accurateDrawn = true;
                        }
                        scrollByX = 0;
                        invalidate();
                        return true;
                    } else {
                        // When daysDelta1 falls to half the default, daysInSegment becomes the
                        // default scale over the current one. Example: initialSegmentDelta 100 and
                        // daysDelta 48 give 2, and daysDelta1 restarts at 100. Growing past 1.5
                        // times recomputes it the same way unless it is already 1.
                        if (daysDelta1 <= initialSegmentDelta * 0.5) {
                            daysInSegment = (int) (initialSegmentDelta / daysDelta);
                            daysDelta1 = initialSegmentDelta;
                        } else if ((daysDelta1 >= initialSegmentDelta * 1.5) && (daysInSegment != 1)) {
                            daysInSegment = (int) (initialSegmentDelta / daysDelta);
                            daysDelta1 = initialSegmentDelta;
                        }
                        // The first zoom out from per-checkin mode builds day segments, measures
                        // graphWidth at the old scale but no less than the view width, and hides
                        // the dots.
                        if (!curvesDrawn) {
                            getAllCurves();
                            if (miniCheckinsNumber != 0) {
                                graphWidth = (int) (miniCheckins.get(miniCheckinsNumber - 1).get(0).dayFromStart * oldDaysDelta);
                                if (graphWidth < graphViewWidth) graphWidth = graphViewWidth;
                            } else graphWidth = graphViewWidth;
                            curvesDrawn = true;
                            accurateDrawn = false;
                            needToDrawCircles = false;
                        }
                        // If the scaled data would fit the view, the scale and segment size are
                        // undone; otherwise graphWidth scales too.
                        if (miniCheckinsNumber != 0) {
                            if (miniCheckins.get(miniCheckinsNumber - 1).get(0).dayFromStart * daysDelta <= graphViewWidth) {
                                daysDelta = oldDaysDelta;
                                daysDelta1 = oldDaysDelta1;
                                segmentDelta = oldSegmentDelta;
                                graphWidth = graphViewWidth;
                                daysInSegment = oldDaysInSegment;
                            } else {
                                graphWidth *= scaleFactor;
                            }
                        } else {
                            daysDelta = oldDaysDelta;
                            daysDelta1 = oldDaysDelta1;
                            segmentDelta = oldSegmentDelta;
                            graphWidth = graphViewWidth;
                            daysInSegment = oldDaysInSegment;
                        }
                        // Shifts startCurveX by how far the anchored group moved. Example: a group
                        // at day 10 with delta going from 100 to 80 moves startCurveX by 800 -
                        // 1000 = -200. If the group cannot be read, startCurveX is scaled instead.
                        try {
                            startCurveX += (miniCheckins.get(firstCheckinDisplayed).get(0).dayFromStart * daysDelta - miniCheckins.get(firstCheckinDisplayed).get(0).dayFromStart * oldDaysDelta);
                        } catch (IndexOutOfBoundsException e) {
                            startCurveX *= scaleFactor;
                        }
                        scrollByX = 0;
                        invalidate();
                        return true;
                    }
                } else {
                    return true;
                }
            } else return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume;
        // One finger goes to the gesture detector, more fingers only to the scale detector.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch records its raw X and stops a running fling.
                    moveStartX = event.getRawX();
                    if (!mScroller.isFinished()) {
                        mScroller.forceFinished(true);
                    }
                    break;
                default:
                    break;
            }
            consume = mGestureDetector.onTouchEvent(event);
        }
        else{
            consume = mScaleGestureDetector.onTouchEvent(event);
        }
        return consume;
    }

    @Override
    public void computeScroll() {

        // While a fling runs, each step turns the Scroller's X into a scroll delta and
        // invalidates; the next draw applies it in countOffset, and the framework calls
        // computeScroll again during drawing.
        if (mScroller.computeScrollOffset()) {
            // Get current x
            float x = mScroller.getCurrX();

            scrollByX = x - moveStartX;
            moveStartX = x;

            invalidate();
        }
    }

    /**
     * Extra horizontal shift used only for the popup position in callForPopup.
     */
    public void setLeftOffset(int lOffset) {
        leftOffset = lOffset;
    }
}
