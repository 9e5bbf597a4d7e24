/*
 * Arranges the contents of the graph layout after the first layout pass, once child sizes are
 * known. It splits the height, less a 16 dp top inset and a further 50 dp, into six equal gaps for
 * seven rows, and sets each label's top margin so that it is centred on its row. The label_3 image
 * is centred on the top inset, and its width plus 16 dp becomes the Graph's left offset.
 */
package com.braribex.moodgraph;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.braribex.R;

public class GraphView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

	private float density;
	private int yPointsNumber = 7;
	private int yPointsDelta;
	private int childCount;
	View[] child = null;
	Graph mGraph;
	View parent;

	public GraphView(Context context, AttributeSet attrs){
        super(context, attrs);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parent = inflater.inflate(R.layout.graph_layout, this);
		
		// Removed after its first pass: the margins it sets would otherwise trigger it again.
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		getViewTreeObserver().removeGlobalOnLayoutListener(this);

		density = getResources().getDisplayMetrics().density;

		// Example: height 700 px at density 2 gives (700 - 100 - 32) / 6 = 94 px per row.
		yPointsDelta = (int) ((parent.getHeight() - 50f * density - 16f * density) / (yPointsNumber - 1));

		View graphContainer = ((ViewGroup) parent).getChildAt(0);
		childCount = ((ViewGroup) graphContainer).getChildCount();
		child = new View[childCount];

		int imageWidth = 0;
		
		// The child index doubles as the row index, and label_3 must come before mGraph, or the
		// Graph gets only the 16 dp offset.
		for (int i = 0; i < childCount; i++) {
			child[i] = ((ViewGroup) graphContainer).getChildAt(i);
			if (child[i].getId() == R.id.label_3 || child[i].getId() == R.id.mGraph) {
				if (child[i].getId() == R.id.label_3) {

					int imageHeight = child[i].getHeight();
					imageWidth = child[i].getWidth();
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child[i].getLayoutParams();
					params.setMargins(0, (int) (16f * density - imageHeight / 2), 0, 0);
					
				}else if (child[i].getId() == R.id.mGraph) {
					
					mGraph = (Graph)child[i];
					mGraph.setLeftOffset((int) (imageWidth + 16f * density));
				}
			} else {
				// Small per-row correction added to the label's top margin
				int yOffset = i;
				// The correction in dp by index: 0 gives -1, 1 gives 0, 2 and 3 give 1, and
				// anything above 3 gives 2.
				if (i < 3) {
					yOffset--;
				} else if (i == 3) {
					yOffset = 1;
				} else if (i < childCount && i > 3) {
					yOffset = 2;
				}

				int imageHeight = child[i].getHeight();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child[i].getLayoutParams();
				// Example: row 2, delta 94, density 2, correction 1 and label height 20 give 188 +
				// 34 - 10 = 212 px.
				params.setMargins(0, (int) (yPointsDelta * i + ((float) yOffset + 16f) * density - imageHeight / 2), 0,
						0);
				child[i].setLayoutParams(params);
			}
		}
	}

}
