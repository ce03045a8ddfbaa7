package com.welneria.nested.pages;

import android.graphics.Point;
import android.view.View;

/**
 * The drag shadow of a card that ThirdActivity moves: the card's own picture at its size, held at
 * its middle. offset is the card's place in the grid, which the shadow does not need.
 */
public class CustomDragShadowBuilder extends View.DragShadowBuilder {

	public CustomDragShadowBuilder(View view, Point offset) {
		// Only the view is passed on. The default shadow is the view at its own size, with the
		// touch point at its centre.
		super(view);
	}
}
