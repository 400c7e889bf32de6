/*
 * Routes touches on the story editor surface to the picture slot under the finger, using the
 * activity instance held in StoryEditorActivity.newPipActivity and its image container. A down
 * event hides the popup menu, deselects stickers and hit-tests the container's children. The
 * chosen index and flag are kept in fields, so the following move, up and pointer events of the
 * gesture reach the same MyTouchImageView through its onTouch(MotionEvent). Interception never
 * takes events from children.
 */
package com.example.storymaker.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.storymaker.activity.StoryEditorActivity;
import com.example.storymaker.utils.ScreenUtils;

public class EditorMainView extends RelativeLayout {
    /**
     * Position of the latest event in this view's coordinates, rewritten on every event; a
     * single-finger down hit-tests from it.
     */
    int touchY;
    int touchX;
    /**
     * 1 while a container child receives this gesture's events, 0 otherwise; the value persists
     * between events.
     */
    int childTouched = 0;
    /**
     * Index of the target child in the image container; a single-finger down that hits nothing
     * stores -1.
     */
    int touchedChildIndex = 0;

    public EditorMainView(Context context) {
        super(context);
    }

    public EditorMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Index of the image container child under the point, or -1 if none
    int findChildIndexAt(Point point) {
        // Children are tested in index order and the first hit wins, so where slots overlap the
        // lower index takes the touch.
        for (int i = 0; i < StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildCount(); i++) {
            if (ScreenUtils.isPointerUnderView(StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildAt(i), point)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every touch of the story deselects the stickers first, also one that a slot or sticker takes;
     * a touched sticker then selects itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            StoryEditorActivity.newPipActivity.disableStickerView();
        }
        // Returning false lets children keep receiving the events; the intercept only observes.
        return false;
    }

    /**
     * Hands the event to RelativeLayout's default handling, bypassing the override below.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = event.getPointerCount();
        int action = event.getAction();
        // getAction() keeps the pointer index bits, so ACTION_POINTER_DOWN (0x5) matches a down of
        // pointer 0 and ACTION_POINTER_2_DOWN (0x105) a down of pointer 1; a third finger's down
        // (0x205) matches neither and releases the target in the block below.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_DOWN) {
                if (action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_POINTER_2_DOWN) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        // While a target is held, every move is forwarded to it for panning or
                        // pinching.
                        if (this.childTouched == 1) {
                            ((MyTouchImageView) StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildAt(this.touchedChildIndex)).onTouch(event);
                        }
                        this.touchX = (int) event.getX();
                        this.touchY = (int) event.getY();
                        return true;
                    }
                }
            }
            // Up and pointer-change events are forwarded once. A second finger down keeps the
            // target for the pinch; the others release it, so the next down picks a child afresh.
            if (this.childTouched == 1) {
                ((MyTouchImageView) StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildAt(this.touchedChildIndex)).onTouch(event);
            }
            if (action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_POINTER_2_DOWN) {
                this.childTouched = 0;
            }
            this.touchX = (int) event.getX();
            this.touchY = (int) event.getY();
            return true;
        }
        // A fresh down first hides the popup menu and deselects stickers.
        StoryEditorActivity.newPipActivity.main_pop_menu.setVisibility(View.GONE);
        StoryEditorActivity.newPipActivity.disableStickerView();
        // Both first pointers must land on the same child to claim it for a pinch; otherwise the
        // flag and index keep their values from the previous gesture.
        if (count >= 2) {
            Point p0 = new Point((int) event.getX(0), (int) event.getY(0));
            Point p1 = new Point((int) event.getX(1), (int) event.getY(1));
            int index0 = findChildIndexAt(p0);
            if (index0 >= 0 && index0 == findChildIndexAt(p1)) {
                this.childTouched = 1;
                this.touchedChildIndex = index0;
            }
        } else {
            this.touchX = (int) event.getX();
            this.touchY = (int) event.getY();
            Point point = new Point(this.touchX, this.touchY);
            int objectIndex = findChildIndexAt(point);
            if (objectIndex >= 0) {
                this.childTouched = 1;
                this.touchedChildIndex = objectIndex;
            } else {
                this.childTouched = 0;
                this.touchedChildIndex = objectIndex;
            }
        }
        // The down reaches the target, where it arms the long-press timer or starts a pinch.
        if (this.childTouched == 1) {
            ((MyTouchImageView) StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildAt(this.touchedChildIndex)).onTouch(event);
        }
        if (this.childTouched == 1) {
            ((MyTouchImageView) StoryEditorActivity.newPipActivity.editor_cut_image_container.getChildAt(this.touchedChildIndex)).onTouch(event);
        }
        this.touchX = (int) event.getX();
        this.touchY = (int) event.getY();
        return true;
    }
}
