/*
 * Reads the theme's listDivider drawable once and, on every draw of the list, places it after each
 * child. When orientation is VERTICAL, that is a strip of the drawable's intrinsic height under
 * each row, spanning the padded width. Otherwise it is a strip of its intrinsic width to the right
 * of each item. Any value other than 1 counts as horizontal.
 */
package com.valvatro.app.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the platform's list divider under each row of a vertical list (orientation VERTICAL), or
 * to the right of each item of a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	public static final int VERTICAL = 1;
	private final Drawable divider;
	private final int orientation;

	public DividerItemDecoration(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		divider = a.getDrawable(0);
		a.recycle();
		this.orientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		// A theme without listDivider gives no drawable, and then nothing is drawn.
		if (divider == null) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (orientation == VERTICAL) {
				divider.setBounds(parent.getPaddingLeft(), child.getBottom(),
						parent.getWidth() - parent.getPaddingRight(), child.getBottom() + divider.getIntrinsicHeight());
			} else {
				divider.setBounds(child.getRight(), parent.getPaddingTop(),
						child.getRight() + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
			}
			divider.draw(c);
		}
	}
}
