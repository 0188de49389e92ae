/*
 * Button that uses the Nirmala.ttf asset font; every constructor, including the XML-inflation
 * ones, calls init, so the styling applies however the button is created.
 */
package com.obrinix.obriNix.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonMod extends Button{

    public ButtonMod(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public ButtonMod(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ButtonMod(Context context) {
        super(context);
        init();
    }

    private void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Nirmala.ttf");
        setTypeface(tf);
        // Clearing the transformation method drops the all-caps transform that button styles may
        // apply.
        setTransformationMethod(null);
    }

}
