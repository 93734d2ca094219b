/*
 * Text view that loads the light font from assets when inflated and applies it with textStyle,
 * which nothing here sets, so it stays 0. A loading failure only prints the stack trace, and the
 * default typeface remains.
 */
package com.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewLight extends AppCompatTextView {
    int textStyle;
    Context context;
    public TextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyFont();
    }


    private void applyFont() {
        try {
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/universnextarabic_light.ttf");
            setTypeface(face, textStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
