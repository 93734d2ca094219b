/*
 * Button that, when inflated from XML, loads the regular font from assets and requests the bold
 * style on it. If the asset cannot be loaded, the exception is swallowed and the default typeface
 * stays.
 */
package com.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonBold extends Button {


    Context context;

    public ButtonBold(Context context, AttributeSet attrs) {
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
