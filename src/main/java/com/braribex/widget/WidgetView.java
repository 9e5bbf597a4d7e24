/*
 * Paints the widget's mood graph onto a caller-supplied Canvas rather than acting as a view: a
 * translucent purple background with a border, seven horizontal guide lines, and two polylines
 * with dots for energy and emotion values. The constructor builds every Paint once, scaling sizes
 * by k, the display's dp-to-pixel factor. Callers must pass both arrays through setEmotions and
 * setEnergy before draw, while drawBackgroundOnly needs no data. Values are plotted against the
 * middle guide line, one guide spacing per unit.
 */
package com.braribex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

public class WidgetView {

    /**
     * Fewest check-ins GraphWidget requires before it shows the graph instead of a countdown.
     */
    public static final int ITEMS_MIN_NUMBER = 3;
    /**
     * Margins are in dp and are multiplied by k wherever draw uses them.
     */
    private static final int MARGIN_TOP_BOTTOM = 20;
    private static final int MARGIN_LINES_LEFT = 15;
    private static final int MARGIN_LINES_RIGHT = 17;
    private static final int NUMBER_OF_LINES = 7;
    private static final int STROKE_WIDTH_POINTS = 10;
    private static final int STROKE_WIDTH_POINTS_BIG = STROKE_WIDTH_POINTS + 4;
    private static final int STROKE_WIDTH_DASHED = 1;
    private static final float DASH_SIZE =2;
    /**
     * Serves as the solid guide width, the energy and emotion line width (times k), and the extra
     * dot width added when the two values coincide.
     */
    private static final float POINTS_DIFFERENCE = 3;

    private static final int COLOR_ENERGY = Color.argb(255, 255, 255, 255);
    private static final int COLOR_EMOTION = Color.argb(255, 141, 208, 46);
    private static final int COLOR_LINES = Color.argb(255, 203, 172, 215);
    private static final int COLOR_DASHED_LINES = Color.argb(255, 194, 127, 220);
    private static final int COLOR_BORDERS = Color.argb(255, 197, 99, 236);

    public static float pixelsFromDPI(int dp,Resources r)
    {
        // Converts density-independent pixels to pixels for the current display; e.g. 100 dp at
        // density 2.0 gives 200.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @SuppressLint("NewApi")
    public static void disableHardwareRendering(View v) {
        // setLayerType exists only from API 11, so older versions skip the call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    int[] emotions;
    int[] energy;

    /**
     * Pixels per dp; it holds 1 only until initPaints replaces it.
     */
    float k = 1;
    Paint paintEnergy, paintEmotions, paintDashedLines, paintSolidLines,
            paintPointsEnergy, paintPointsEmotions, paintText, paintBorders;
    float textBounds;
    private Context context;

    public WidgetView(Context context) {
        this.context = context;
        initPaints();
    }

    private void initPaints(){
        // Converting 100 dp and dividing by 100 gives the per-dp factor, e.g. 3.0 on a display
        // with density 3.
        k = pixelsFromDPI(100, context.getResources()) / 100;

        paintDashedLines = new Paint();
        paintDashedLines.setColor(COLOR_DASHED_LINES);
        paintDashedLines.setStrokeWidth(STROKE_WIDTH_DASHED);
        paintDashedLines.setStyle(Paint.Style.STROKE);
        // A dash of 2 dp is followed by a 4 dp gap, both scaled by k, while the stroke itself
        // stays 1 px.
        paintDashedLines.setPathEffect(new DashPathEffect(new float[] { DASH_SIZE*k, DASH_SIZE*2*k }, 0));

        // Each later Paint copies an earlier one and changes only what differs, so the order of
        // these blocks matters; e.g. paintEmotions inherits antialiasing and the 3k width from
        // paintEnergy.
        paintSolidLines = new Paint(paintDashedLines);
        paintSolidLines.setPathEffect(null);
        paintSolidLines.setStrokeWidth(POINTS_DIFFERENCE);
        paintSolidLines.setColor(COLOR_LINES);

        paintEnergy = new Paint(paintSolidLines);
        paintEnergy.setAntiAlias(true);
        paintEnergy.setStrokeWidth(POINTS_DIFFERENCE*k);
        paintEnergy.setColor(COLOR_ENERGY);

        paintEmotions = new Paint(paintEnergy);
        paintEmotions.setColor(COLOR_EMOTION);

        paintPointsEnergy = new Paint(paintEnergy);
        // draw replaces this width for every point, so only the round cap carries over.
        paintPointsEnergy.setStrokeWidth(STROKE_WIDTH_POINTS * 2);
        paintPointsEnergy.setStrokeCap(Paint.Cap.ROUND);

        paintPointsEmotions = new Paint(paintEmotions);
        paintPointsEmotions.setStrokeWidth(STROKE_WIDTH_POINTS * 2);
        paintPointsEmotions.setStrokeCap(Paint.Cap.ROUND);

        paintBorders = new Paint();
        // Borders are drawn centred on the bitmap edges, so only half of this 10 px stroke falls
        // inside.
        paintBorders.setStrokeWidth(STROKE_WIDTH_POINTS);
        paintBorders.setColor(COLOR_BORDERS);


        paintDashedLines.setStyle(Paint.Style.STROKE);
    }

    public void setEnergy(int[] energy) {
        this.energy = energy;
    }

    public void setEmotions(int[] emotions) {
        this.emotions = emotions;
    }

    public void draw(Canvas canvas, float width, float height){

        // draw background
        canvas.drawARGB(150, 122, 44, 153);

        // calculate helpfull parameters
        float y = MARGIN_TOP_BOTTOM *k;
        // Six gaps split the height left after the top and bottom margins; e.g. a height of 180 px
        // with k = 1 gives (180 - 40) / 6 ≈ 23.3 px, putting the lines at 20, 43.3, ..., 160.
        float marginBetweenLines = (height - (MARGIN_TOP_BOTTOM+MARGIN_TOP_BOTTOM)*k) / (NUMBER_OF_LINES-1);

        //draw horizontal lines
        paintSolidLines.setStrokeWidth(POINTS_DIFFERENCE);
        float lineStart = MARGIN_LINES_LEFT*k, lineEnd = width - MARGIN_LINES_RIGHT*k;
        for (int i=0; i < NUMBER_OF_LINES; i++){
            // Index 3 is the middle line, the zero level of the graph, so it is drawn solid.
            canvas.drawLine(lineStart, y, lineEnd, y, i==3?paintSolidLines:paintDashedLines);
            y+=marginBetweenLines;
        }

        canvas.drawLine(0, 0, width, 0, paintBorders);
        canvas.drawLine(0, 0, 0, height, paintBorders);
        canvas.drawLine(width, 0, width, height, paintBorders);
        canvas.drawLine(0, height, width, height, paintBorders);

        // calculate points and lines positions

        float x =MARGIN_LINES_LEFT*k;

        // y is reset to the middle guide line, the zero level: a value v is plotted v spacings
        // above it, so values from -3 to 3 stay between the top and bottom lines.
        y=MARGIN_TOP_BOTTOM*k+3*marginBetweenLines;
        // Needs at least two energy values for a nonzero divisor; emotions must be at least as
        // long as energy, since both are indexed by energy's positions.
        float marginBetweenPoints = (width-MARGIN_LINES_RIGHT*k-MARGIN_LINES_LEFT*k)/ (energy.length-1);

        // Canvas.drawLines reads four floats (x0, y0, x1, y1) for each segment.
        float[] energyLines = new float[energy.length * 4];
        float[] emotionLines = new float[energy.length * 4];

        int q=0;
        // Inner points are written twice, as the end of one segment and the start of the next,
        // while the first and last points are written once. For three points q moves 0, 2, 6, 8,
        // filling p0 p1 then p1 p2, which gives two segments.
        for (int i=0; i < energy.length; i++){

            //points positions
            emotionLines[q] = x;
            energyLines[q] = x;
            energyLines [q+1]= -energy[i]*marginBetweenLines + y;
            emotionLines[q+1]= -emotions[i]*marginBetweenLines + y;

            //lines positions
            if (i > 0 && i < energy.length-1) {
                energyLines[q+2] = energyLines[q];
                energyLines[q+3] = energyLines[q+1];
                emotionLines[q+2] = emotionLines[q];
                emotionLines[q+3] = emotionLines[q+1];
                q+=4;
            } else {
                q += 2;
            }
            x += marginBetweenPoints;

        }

        //draw energy and emotion lines
        canvas.drawLines(energyLines, paintEnergy);
        canvas.drawLines(emotionLines, paintEmotions);

        //draw energy and emotion points
        x = MARGIN_LINES_LEFT*k;
        for (int i=0; i < energy.length; i++){

            float energyY = y+(-energy[i]*marginBetweenLines);
            float emotionsY = y+(-emotions[i]*marginBetweenLines);

            // The newest, last point is drawn larger, 14 dp against 10 dp.
            if (i == energy.length-1) {
                paintPointsEnergy.setStrokeWidth(STROKE_WIDTH_POINTS_BIG*k);
                paintPointsEmotions.setStrokeWidth(STROKE_WIDTH_POINTS_BIG*k);
            } else {
                paintPointsEnergy.setStrokeWidth(STROKE_WIDTH_POINTS*k);
                paintPointsEmotions.setStrokeWidth(STROKE_WIDTH_POINTS*k);

            }
            // When both values match, the energy dot grows by 3 dp so the emotion dot drawn after
            // it sits inside a visible white ring instead of hiding it.
            if (energy[i] == emotions[i])
                paintPointsEnergy.setStrokeWidth(paintPointsEnergy.getStrokeWidth() + POINTS_DIFFERENCE * k);

            canvas.drawPoint(x, energyY, paintPointsEnergy);
            canvas.drawPoint(x, emotionsY, paintPointsEmotions);
            x+=marginBetweenPoints;
        }
    }

    /**
     * Paints the same background and border as draw without guide lines or data, so it works
     * before setEnergy and setEmotions are called.
     */
    public void drawBackgroundOnly(Canvas canvas, float width, float height){
        canvas.drawARGB(150, 122, 44, 153);

        // draw borders
        canvas.drawLine(0, 0, width, 0, paintBorders);
        canvas.drawLine(0, 0, 0, height, paintBorders);
        canvas.drawLine(width, 0, width, height, paintBorders);
        canvas.drawLine(0, height, width, height, paintBorders);
    }
}
