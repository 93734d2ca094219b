/*
 * Text view that, when inflated, loads the regular font from assets and requests the bold style on
 * it. Any loading exception is swallowed and the default typeface stays.
 */
package com.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewRegular extends AppCompatTextView {
    Context context;

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyFont();
    }

    private void applyFont() {
        try {
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/universnextarabic_regular.ttf");
            setTypeface(face, Typeface.BOLD);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
