/*
 * Supplies the flashcard typeface, loaded from a bundled asset font, and white as the flashcard
 * text color.
 */
package com.brineria.stateflags.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public class FontUtil {
	public static Typeface getTypeFace(Context ctx) {
		return Typeface.createFromAsset(ctx.getAssets(), "whateverittakes.ttf");
  }
	
	
	public static int getTextColor() {
		return Color.WHITE;
	}

}
