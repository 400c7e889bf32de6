/*
 * A text view that, when inflated from XML with attributes, replaces its typeface with a font file
 * loaded from the app's assets; created in code without attributes, it keeps the inherited
 * typeface.
 */
package com.example.storymaker.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.example.storymaker.R;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Applies the typeface loaded from assets; the typed array is recycled after use.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // The asset path is fixed, so every instance inflated with attributes gets this same
            // font whatever values the attributes hold.
            String fontName = "fonts/Montserrat-Regular.ttf";
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
            typedArray.recycle();
        }
    }
}
