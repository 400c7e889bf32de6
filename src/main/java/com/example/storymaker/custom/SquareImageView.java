/*
 * An image view whose height is measured from its width spec, so under an exact width it comes out
 * square.
 */
package com.example.storymaker.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Height follows the width spec to keep the view square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec given by the layout is discarded, so a fixed or wrap_content height has
        // no effect.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
