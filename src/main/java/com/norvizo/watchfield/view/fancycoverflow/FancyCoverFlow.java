/*
 * A Gallery that scales and fades each child through static child transformations, by how far the
 * child's centre lies from the centre of the padded content area.
 */
package com.norvizo.watchfield.view.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：居中的一项原样显示，越往两边缩得越小、越淡
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    private static final float UNSELECTED_SCALE = 0.7f;
    private static final float UNSELECTED_ALPHA = 0.5f;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, Gallery does not call getChildStaticTransformation for its children.
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // 0 at the centre, 1 one item width or more away.
        float offset = Math.min(1f, Math.abs(childCenter - center) / (float) Math.max(1, child.getWidth()));
        // Example: a 200 px child centred 100 px off centre gives offset 0.5. That makes scale 1 −
        // 0.3 × 0.5 = 0.85 and alpha 1 − 0.5 × 0.5 = 0.75. Math.max(1, width) avoids dividing by
        // zero for a zero-width child.
        float scale = 1f - (1f - UNSELECTED_SCALE) * offset;
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - UNSELECTED_ALPHA) * offset);
        // Scaling about the child's own centre keeps it centred in its slot while it shrinks.
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }
}
