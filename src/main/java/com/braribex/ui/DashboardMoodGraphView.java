/*
 * Draws a mood chart. Seven horizontal lines mark the values +3 to -3, and there is a vertical
 * axis at the right. On top of them sit two polylines with dots, one for the energy series and one
 * for the emotions series. initPaints builds all the paints once and scales them by the density
 * factor k. setEnergy and setEmotions store the arrays and request a redraw, and onDraw passes the
 * current size into draw. Both arrays must be set before the first draw, and emotions needs at
 * least as many entries as energy.
 */
package com.braribex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DashboardMoodGraphView extends View {

	static String[] STRING_NUMBERS = new String[] { "+3", "+2", "+1", "\u20090", "-1", "-2", "-3" };
	static final int COLOR_ENERGY = Color.argb(255, 255, 255, 255); // biały
	static final int COLOR_EMOTION = Color.argb(255, 141, 208, 46); // zielony
	static final int COLOR_LINES = Color.argb(255, 152, 69, 187); // fiolet

	static final int TEXT_SIZE = 10;
	static final int NUMBER_OF_LINES = 7;
	static final int LINES_NUMBERS_WIDTH = 7;
	static final int MARGIN_LINES_LEFT = 10;
	static final int MARGIN_LINES_RIGHT = 30;
	static final int STROKE_WIDTH_DASHED = 2;
	static final int STROKE_WIDTH_GRAPH = 3;
	static final int STROKE_WIDTH_POINTS = 10;
	static final int STROKE_WIDTH_POINTS_BIG = STROKE_WIDTH_POINTS + 4;
	static final int MARGIN_TOP_BOTTOM = 12;
	static final float POINTS_DIFFERENCE = 3f;
	// jaka dlugosc ma jeden kreseczek
	static final float DASH_SIZE = 4f;
	// minimalna liczba wartosci
	public static final int ITEMS_MIN_NUMBER = 3;

	int[] energy;
	int[] emotions;

	private float width = getWidth();
	private float height = getHeight();

	Paint paintEnergy;
	Paint paintEmotions;
	Paint paintDashedLines;
	Paint paintSolidLines;
	Paint paintText;
	Paint paintPointsEnergy;
	Paint paintPointsEmotions;

	float textBounds;

	public DashboardMoodGraphView(Context context) {
		super(context);
		initPaints();
	}

	public DashboardMoodGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public DashboardMoodGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	// zamiana dp na piksele
	public static float pixelsFromDPI(int dp, Resources r) {
		// Converts dp to pixels. Example: on a screen with density 2, 10 dp becomes 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	@SuppressLint("NewApi")
	public static void disableHardwareRendering(View v) {
		// setLayerType exists only from Honeycomb on, so the view is switched to software
		// rendering only on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * k comes from converting 100 dp and dividing by 100, so it equals the screen density.
	 * Example: on a density-2 screen, k is 2, so dashes are 8 px long with 16 px gaps.
	 */
	float k = 1; //wspolczynnik skali - do rysowania wieksych lub mniejszych rysunkow przy skalowaniu dips

	private void initPaints() {
		disableHardwareRendering (this);
		
		k = pixelsFromDPI (100, getResources()) / 100f;
		
		paintDashedLines = new Paint();
		paintDashedLines.setColor(COLOR_LINES);
		paintDashedLines.setStrokeWidth(STROKE_WIDTH_DASHED);
		paintDashedLines.setStyle(Paint.Style.STROKE);
		paintDashedLines.setPathEffect(new DashPathEffect(new float[] { DASH_SIZE *k, 2 * DASH_SIZE * k }, 0));

		// podpinamy się pod paint od linii przerywanej - uzywamy go do linii ciaglych
		paintSolidLines = new Paint(paintDashedLines);
		paintSolidLines.setPathEffect(null);
		paintSolidLines.setStrokeWidth(STROKE_WIDTH_GRAPH);

		paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(COLOR_LINES);
		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setTextSize(TEXT_SIZE * k);
		paintText.setFakeBoldText(true); // to jest gruby font

		Rect bounds = new Rect();
		paintText.getTextBounds(STRING_NUMBERS[0], 0, STRING_NUMBERS[0].length(), bounds);
		// This is half the height of the "+3" label. Adding it to a line's y moves the text
		// baseline down, so the label sits centred on its line.
		textBounds = (bounds.bottom - bounds.top) / 2;

		paintEnergy = new Paint(paintSolidLines);
		paintEnergy.setAntiAlias(true);
		paintEnergy.setStrokeWidth(STROKE_WIDTH_GRAPH * k);
		paintEnergy.setColor(COLOR_ENERGY);

		paintEmotions = new Paint(paintEnergy);
		paintEmotions.setColor(COLOR_EMOTION);

		paintPointsEnergy = new Paint(paintEnergy);
		// The point paints copy the energy and emotions colours, and their round caps make each
		// drawn point a dot. draw sets their widths again for every point.
		paintPointsEnergy.setStrokeWidth(STROKE_WIDTH_POINTS * 2);
		paintPointsEnergy.setStrokeCap(Paint.Cap.ROUND);

		paintPointsEmotions = new Paint(paintEmotions);
		paintPointsEmotions.setStrokeWidth(STROKE_WIDTH_POINTS * 2);
		paintPointsEmotions.setStrokeCap(Paint.Cap.ROUND);

	}

	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);

		width = getWidth();
		height = getHeight();

		draw(canvas, width, height);
	}

	public void setEnergy(int[] energy) {
		this.energy = energy;
		invalidate();
	}

	public void setEmotions(int[] emotions) {
		this.emotions = emotions;
		invalidate();
	}

	public void draw(Canvas canvas, float width, float height) {
		canvas.drawARGB(255, 46, 15, 59);

		float y = MARGIN_TOP_BOTTOM * k; // margines gora dol
		// The seven lines split the height between the margins into six gaps. Example: with height
		// 200 and k of 1, the gap is (200 - 24) / 6, about 29.3, and the zero line lies at 12 + 3
		// × 29.3 = 100.
		float marginBetweenLines = (height - 2 * MARGIN_TOP_BOTTOM * k) / (NUMBER_OF_LINES - 1);
		float lineStart = MARGIN_LINES_LEFT * k;
		float lineEnd = width - MARGIN_LINES_RIGHT  * k;
		float boldLineEnd = lineEnd + LINES_NUMBERS_WIDTH * k;
		// The width is reset here because the vertical axis below leaves it at 5. Without the
		// reset, the next frame's horizontal lines would be drawn thick.
		paintSolidLines.setStrokeWidth(STROKE_WIDTH_GRAPH);
		int textX = (int) ((lineEnd + (double) LINES_NUMBERS_WIDTH + LINES_NUMBERS_WIDTH * k + width) / 2.0);

		for (int i = 0; i < NUMBER_OF_LINES; i++) {
			// Only the middle line, index 3, which is the zero line, is solid. A short solid tick
			// extends each line past the axis toward its label.
			canvas.drawLine(lineStart, y, lineEnd, y, i == NUMBER_OF_LINES / 2 ? paintSolidLines : paintDashedLines);
			canvas.drawLine(lineEnd - 2.5f * k, y, boldLineEnd, y, paintSolidLines);
			canvas.drawText(STRING_NUMBERS[i], textX, textBounds + y, paintText);
			y += marginBetweenLines;
		}

		// pionowa linia
		paintSolidLines.setStrokeWidth(5);
		canvas.drawLine(lineEnd, MARGIN_TOP_BOTTOM * k - 1, lineEnd, height - MARGIN_TOP_BOTTOM * k + 1, paintSolidLines);

		// linie wykresu energii i emocji
		float x = MARGIN_LINES_LEFT * k;
		float middleY = MARGIN_TOP_BOTTOM * k + 3 * marginBetweenLines; // wysokosc linii 0
		// The points are spread evenly between the left margin and the axis, so energy needs at
		// least two entries.
		float marginBetweenPoints = (width - MARGIN_LINES_RIGHT * k - MARGIN_LINES_LEFT * k) / (energy.length - 1);

		float[] energyLines = new float[energy.length * 4];
		float[] emotionLines = new float[energy.length * 4];
		int q = 0;
		for (int i = 0; i < energy.length; i++) {
			emotionLines[q] = energyLines[q] = x;
			// A value v is drawn at middleY - v × gap. Example: with a gap of about 29.3 and the
			// zero line at 100, a value of +2 lands at about 41.3.
			energyLines[q + 1] = -energy[i] * marginBetweenLines + middleY;
			emotionLines[q + 1] = -emotions[i] * marginBetweenLines + middleY;
			// punkty wewnetrzne sa koncem jednego odcinka i poczatkiem nastepnego
			if (i > 0 && i < (energy.length - 1)) {
				energyLines[q + 2] = energyLines[q];
				energyLines[q + 3] = energyLines[q + 1];
				emotionLines[q + 2] = emotionLines[q];
				emotionLines[q + 3] = emotionLines[q + 1];
				q += 4;
			} else {
				q += 2;
			}
			x += marginBetweenPoints;
		}

		canvas.drawLines(energyLines, paintEnergy);
		canvas.drawLines(emotionLines, paintEmotions);

		// kolka
		x = MARGIN_LINES_LEFT * k;
		for (int i = 0; i < energy.length; i++) {
			float energyY = middleY + -energy[i] * marginBetweenLines;
			float emotionsY = middleY + -emotions[i] * marginBetweenLines;

			// The last point is drawn larger to mark the newest value.
			if (i == energy.length - 1) {
				paintPointsEnergy.setStrokeWidth(STROKE_WIDTH_POINTS_BIG  * k);
				paintPointsEmotions.setStrokeWidth(STROKE_WIDTH_POINTS_BIG * k);
			} else {
				paintPointsEnergy.setStrokeWidth(STROKE_WIDTH_POINTS  * k);
				paintPointsEmotions.setStrokeWidth(STROKE_WIDTH_POINTS * k);
			}

			// gdy punkty sie pokrywaja, punkt energii jest wiekszy
			if (energy[i] == emotions[i]) {
				// The emotions dot is drawn after the energy dot, so when the two share a position
				// the enlarged energy dot shows as a ring around it.
				paintPointsEnergy.setStrokeWidth(paintPointsEnergy.getStrokeWidth() + POINTS_DIFFERENCE * k);
			}

			canvas.drawPoint(x, energyY, paintPointsEnergy);
			canvas.drawPoint(x, emotionsY, paintPointsEmotions);
			x += marginBetweenPoints;
		}

	}

}
