package com.example.storymaker.sticker;

import android.view.MotionEvent;
import android.view.View;

import com.example.storymaker.activity.StoryEditorActivity;

/**
 * Touch listener of a sticker or text on the story: a touch selects it, one finger moves it, two
 * fingers scale it by the change of their distance and rotate it by the change of their direction.
 */
public class StickerTouchListener implements View.OnTouchListener {
    private float prevX;
    private float prevY;
    /**
     * From the first to the second finger; null while one finger moves the view.
     */
    private Vector2D prevVector;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The fingers in the parent's frame (the view's own scale and rotation undone), so
        // transforming the view does not move them.
        float[] p = new float[4];
        // At most two fingers are read; with one, the vector holds no finger pair and goes unused.
        for (int i = 0; i < Math.min(2, event.getPointerCount()); i++) {
            p[i * 2] = event.getX(i);
            p[i * 2 + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(p);
        Vector2D vector = new Vector2D(p[2] - p[0], p[3] - p[1]);
        int action = event.getActionMasked();
        // A new gesture starts as a drag from this point, since prevX and prevY are set below.
        if (action == MotionEvent.ACTION_DOWN) {
            StoryEditorActivity.newPipActivity.selectSticker(view);
            prevVector = null;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            prevVector = vector;
        } else if (action == MotionEvent.ACTION_MOVE && prevVector == null) {
            view.setTranslationX(view.getTranslationX() + p[0] - prevX);
            view.setTranslationY(view.getTranslationY() + p[1] - prevY);
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1) {
            if (vector.length() > 0 && prevVector.length() > 0) {
                // Fingers 40 apart moving to 80 apart give 2; coincident fingers are skipped above
                // to avoid dividing by zero.
                float scale = vector.length() / prevVector.length();
                view.setScaleX(view.getScaleX() * scale);
                view.setScaleY(view.getScaleY() * scale);
                // getAngle normalizes its arguments, so it gets copies.
                float angle = Vector2D.getAngle(new Vector2D(prevVector.x, prevVector.y), new Vector2D(vector.x, vector.y));
                // Wraps into -180..180 so the turn takes the short way: 270 becomes -90.
                view.setRotation(view.getRotation() + (angle > 180 ? angle - 360 : angle < -180 ? angle + 360 : angle));
            }
            prevVector = vector;
        }
        prevX = p[0];
        prevY = p[1];
        return true;
    }
}
