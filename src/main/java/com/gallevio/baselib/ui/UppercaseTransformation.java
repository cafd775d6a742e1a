/*
 * Displays a view's text in upper case, using the locale held by the context's configuration at
 * construction. The stored text itself is left unchanged.
 */
package com.gallevio.baselib.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class UppercaseTransformation implements TransformationMethod {
	private Locale locale;

	public UppercaseTransformation(Context context) {
		// The locale is read only once, so a later configuration change does not update it.
		locale = context.getResources().getConfiguration().locale;
	}

	@Override
	public final CharSequence getTransformation(CharSequence source, View view) {
		// A null source is returned as null.
		return source != null ? source.toString().toUpperCase(locale) : source;
	}

	@Override
	public final void onFocusChanged(View view, CharSequence sourceText,
									 boolean focused, int direction,
									 Rect previouslyFocusedRect) {
	}
}
