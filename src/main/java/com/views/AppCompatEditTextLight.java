/*
 * Edit text that loads a light font from the app's assets when inflated and applies it with
 * textStyle, which nothing here sets, so it stays 0 (normal). If loading fails, the exception is
 * swallowed and the default typeface remains.
 */
package com.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AppCompatEditTextLight extends AppCompatEditText {
    int textStyle;
    Context context;

    public AppCompatEditTextLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyFont();
    }



    private void applyFont() {
        try {
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/universnextarabic_light.ttf");
            setTypeface(face, textStyle);
        } catch (Exception e) {
            e.getMessage();
        }
    }


}
