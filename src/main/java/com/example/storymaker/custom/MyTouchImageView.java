/*
 * Shows one story slot's picture through an image matrix, optionally clipped to a mask bitmap, and
 * turns forwarded touch events into panning, pinch zoom and a long-press photo drag.
 * setImageBitmap marks the slot filled or empty and clears the scale, so the next setFrame fits
 * the picture to cover the frame. After that, pans and zooms post onto the same matrix and Cutting
 * pulls it back to cover the frame. The parent feeds events to onTouch(MotionEvent), while the
 * view's own events also pass through a GestureDetector whose confirmed single tap acts on the
 * slot named by the view's Integer tag. A 500 ms handler timer marks a long press; after it, moves
 * go to the activity's dragPhoto instead of panning, and endTouch cancels the timer and calls
 * endPhotoDrag.
 */
package com.example.storymaker.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.example.storymaker.activity.StoryEditorActivity;

public class MyTouchImageView extends AppCompatImageView implements View.OnTouchListener {
    private Bitmap bitmap;
    /**
     * Spacing between the two fingers at the last pinch event, used to measure the change on the
     * next move.
     */
    private float distance;
    GestureDetector gestureDetectorListener;
    /**
     * Set to 0 in every setFrame; Cutting uses these as the offset of the allowed translation
     * range.
     */
    private int iHeight;
    private int iWidth;
    private Matrix matrix;
    private Boolean isTouching = true;
    private long DELAY_TIME = 500;
    private final MyRunnable runnable = new MyRunnable();
    /**
     * Upper bound for the matrix scale factor, applied only when a zoom step enlarges.
     */
    private float MAX_SCALE = 100.0f;
    /**
     * Scratch buffer shared by GetValue, so each call overwrites the previous read.
     */
    private final float[] _fMatrixValues = new float[9];
    /**
     * Smallest scale at which the picture still covers the frame in both directions; recomputed in
     * each setFrame.
     */
    private float _fMinScale = 0.0f;
    private int _iPrevMoveX = 0;
    private int _iPrevMoveY = 0;
    /**
     * Drawable size captured by Initialize; stays 0 until a drawable is present.
     */
    private int _iIntrinsicWidth = 0;
    private int _iIntrinsicHeight = 0;
    private int _iWidth = 0;
    private int _iHeight = 0;
    /**
     * -1 means the current bitmap still has to be fitted by the next setFrame.
     */
    private float _fScale = -1.0f;
    /**
     * True from a two-finger down until a pointer-up with at most one pointer; while true,
     * single-finger moves do not pan.
     */
    private boolean _bIsScaling = false;
    /**
     * True only when a real picture is shown; while false, forwarded touches are ignored and every
     * setFrame refits the placeholder.
     */
    private Boolean isSetted = false;
    private Boolean isScaled = false;
    /**
     * Created without a Looper argument, so it posts to the thread that builds the view.
     */
    private Handler handler = new Handler();

    public MyTouchImageView(Context context) {
        super(context);
        this.gestureDetectorListener = new GestureDetector(context, new MyGestureDetectorListener());
        Initialize();
    }

    @Override
    public void onDraw(Canvas canvas) {
        RectF alphaRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        Drawable d = getDrawable();
        // With a mask, the mask is drawn into an offscreen layer and the picture is composited
        // onto it; without one, the picture is drawn normally.
        if (this.bitmap != null) {
            // setImageBitmap installs a BitmapDrawable, so the cast holds for pictures set through
            // it.
            BitmapDrawable drawable = (BitmapDrawable) d;
            Paint paint = drawable.getPaint();
            // All flags are saved, so restoreToCount below undoes the layer completely.
            int id = canvas.saveLayer(alphaRect, null, Canvas.ALL_SAVE_FLAG);
            paint.setAntiAlias(true);
            // Clears the new layer to fully transparent, so areas outside the mask stay
            // see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            RectF bitmapRect = new RectF();
            bitmapRect.left = 0.0f;
            bitmapRect.top = 0.0f;
            bitmapRect.right = getWidth();
            bitmapRect.bottom = getHeight();
            // The whole mask is stretched onto the view's bounds, whatever its own aspect ratio.
            canvas.drawBitmap(this.bitmap, new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()), bitmapRect, paint);
            Xfermode mode = paint.getXfermode();
            // Draw the image only where the mask bitmap is opaque
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The paint changed above belongs to the drawable, so the image drawn here uses SRC_IN
            // against the mask.
            super.onDraw(canvas);
            // Restores the drawable's own mode so later draws are not clipped.
            paint.setXfermode(mode);
            canvas.restoreToCount(id);
            return;
        }
        super.onDraw(canvas);
    }

    /**
     * Passing null drops the mask, and onDraw falls back to plain drawing.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * A null bitmap is replaced by the activity's empty placeholder and marks the view as unset.
     * Resetting the scale and asking for a layout fits the new bitmap at the next frame change.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        setBackgroundColor(Color.TRANSPARENT);
        this.isSetted = true;
        if (bm == null) {
            this.isSetted = false;
            bm = StoryEditorActivity.bmpEmptyImg;
        }
        super.setImageBitmap(bm);
        this._fScale = -1.0f;
        // Must follow super.setImageBitmap: it reads the intrinsic size from the new drawable and
        // starts a fresh matrix.
        Initialize();
        this.isScaled = false;
        requestLayout();
        invalidate();
    }

    private void Initialize() {
        // The matrix scale type is needed for setImageMatrix to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
        this.matrix = new Matrix();
        Drawable d = getDrawable();
        // Without a drawable, the previous intrinsic size is kept.
        if (d != null) {
            this._iIntrinsicWidth = d.getIntrinsicWidth();
            this._iIntrinsicHeight = d.getIntrinsicHeight();
        }
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        int redundancyWidth = 0;
        int redundancyHeight = 0;
        this.iHeight = 0;
        this.iWidth = 0;
        this._iWidth = r - l;
        this._iHeight = b - t;
        // An empty slot is refitted to every new frame: the scale is whichever of the width and
        // height ratios covers the frame, and the overflow is split equally off both sides.
        if (!this.isSetted) {
            this.matrix.reset();
            float fScale = (float) this._iWidth / this._iIntrinsicWidth;
            this._fScale = fScale;
            if (this._iIntrinsicHeight * fScale < this._iHeight) {
                this._fScale = (float) this._iHeight / this._iIntrinsicHeight;
                this.matrix.postScale(this._fScale, this._fScale);
                redundancyWidth = (int) (this._iWidth - this._iIntrinsicWidth * this._fScale) / 2;
            } else {
                this.matrix.postScale(this._fScale, this._fScale);
                // Example: frame 400x300 and intrinsic 200x200 give fScale 2 and height 400, which
                // is not below 300, so the offset is (300-400)/2 = -50 and the picture moves up by
                // 50 to be centred.
                redundancyHeight = (int) (this._iHeight - this._iIntrinsicHeight * this._fScale) / 2;
            }
            this.matrix.postTranslate(redundancyWidth, redundancyHeight);
            setImageMatrix(this.matrix);
            this._fMinScale = this._fScale;
        } else if (this._fScale < 0.0f) {
            this.matrix.reset();
            float fScale = (float) this._iWidth / this._iIntrinsicWidth;
            this._fScale = fScale;
            if (this._iIntrinsicHeight * fScale < this._iHeight) {
                this._fScale = (float) this._iHeight / this._iIntrinsicHeight;
                this.matrix.postScale(this._fScale, this._fScale);
                this.matrix.postTranslate(-(((this._iIntrinsicWidth * this._fScale) - this._iWidth) * 0.5f), 0.0f);
            } else {
                this.matrix.postScale(this._fScale, this._fScale);
                this.matrix.postTranslate(0.0f, -(((this._iIntrinsicHeight * this._fScale) - this._iHeight) * 0.5f));
            }
            setImageMatrix(this.matrix);
            this._fMinScale = this._fScale;
        } else {
            // A picture already fitted keeps the user's pan and zoom; only the lower zoom bound
            // follows the new frame size.
            float fScale = (float) this._iWidth / this._iIntrinsicWidth;
            this._fMinScale = fScale;
            if (fScale * this._iIntrinsicHeight < this._iHeight) {
                this._fMinScale = (float) this._iHeight / this._iIntrinsicHeight;
            }
        }
        return super.setFrame(l, t, r, b);
    }

    /**
     * Reads one entry of the matrix, such as Matrix.MSCALE_X.
     */
    public float GetValue(Matrix matrix, int whichValue) {
        matrix.getValues(this._fMatrixValues);
        return this._fMatrixValues[whichValue];
    }

    /**
     * Only uniform scales and translations are posted onto the matrix, so MSCALE_X is the zoom
     * factor for both axes.
     */
    public float getScale() {
        return GetValue(this.matrix, Matrix.MSCALE_X);
    }

    public float getTranslateX() {
        return GetValue(this.matrix, Matrix.MTRANS_X);
    }

    public float getTranslateY() {
        return GetValue(this.matrix, Matrix.MTRANS_Y);
    }

    public void MaxZoomTo(float factor, int x, int y) {
        float scale = factor;
        // Clamps the step so the result stays at or above the cover scale; for example, current
        // 2.5, min 2.0 and factor 0.5 would give 1.25, so the step becomes 0.8 and the result is
        // 2.0.
        if (getScale() * scale < this._fMinScale) {
            scale = this._fMinScale / getScale();
        }
        if (scale >= 1.0f && getScale() * scale > this.MAX_SCALE) {
            scale = this.MAX_SCALE / getScale();
        }
        this.matrix.postScale(scale, scale);
        // Scaling acts about the origin, so this shift puts the view centre back in place; the
        // next two shift by the focus point's distance from the centre times the step.
        this.matrix.postTranslate(-((scale * this._iWidth) - this._iWidth) / 2.0f, -((scale * this._iHeight) - this._iHeight) / 2.0f);
        this.matrix.postTranslate(-((x - (this._iWidth / 2)) * scale), 0.0f);
        this.matrix.postTranslate(0.0f, -((y - (this._iHeight / 2)) * scale));
        setImageMatrix(this.matrix);
    }

    public void ZoomTo(float factor, int x, int y) {
        float scale = factor;
        if (getScale() * scale < this._fMinScale) {
            scale = this._fMinScale / getScale();
        }
        if (scale >= 1.0f && getScale() * scale > this.MAX_SCALE) {
            scale = this.MAX_SCALE / getScale();
        }
        this.matrix.postScale(scale, scale);
        // There is no recentring shift here, so the scale acts about the view's origin; with x and
        // y at the view centre, as the pinch passes them, both shifts are zero and Cutting then
        // keeps the picture covering the frame.
        this.matrix.postTranslate(-((x - (this._iWidth / 2)) * scale), 0.0f);
        this.matrix.postTranslate(0.0f, -((y - (this._iHeight / 2)) * scale));
        setImageMatrix(this.matrix);
    }

    public void reset() {
    }

    public void setScaled(boolean isScale) {
        this.isScaled = isScale;
    }

    public void Cutting() {
        // Displayed size of the picture at the current scale.
        int width = (int) (this._iIntrinsicWidth * getScale());
        int height = (int) (this._iIntrinsicHeight * getScale());
        // Keeps the right edge at or beyond the frame's right side, and the next check keeps the
        // left edge at or before the left side; the same pair follows for the vertical axis.
        if (getTranslateX() < this.iWidth - (width - this._iWidth)) {
            this.matrix.postTranslate(this.iWidth - (getTranslateX() + (width - this._iWidth)), 0.0f);
        }
        if (getTranslateX() > this.iWidth) {
            this.matrix.postTranslate(this.iWidth - getTranslateX(), 0.0f);
        }
        if (getTranslateY() < this.iHeight - (height - this._iHeight)) {
            this.matrix.postTranslate(0.0f, this.iHeight - (getTranslateY() + (height - this._iHeight)));
        }
        if (getTranslateY() > this.iHeight) {
            this.matrix.postTranslate(0.0f, this.iHeight - getTranslateY());
        }
        // A picture narrower than the frame ends up centred: with view 400, picture 300 and
        // translate 50, the first check raises it to 100, the second lowers it to 0, and this adds
        // (400-300)/2 = 50.
        if (width < this._iWidth) {
            this.matrix.postTranslate((this._iWidth - width) / 2, 0.0f);
        }
        if (height < this._iHeight) {
            this.matrix.postTranslate(0.0f, (this._iHeight - height) / 2);
        }
        setImageMatrix(this.matrix);
    }

    private float Distance(float x1, float x2, float y1, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * The view's diagonal normalises pinch spacing changes, so zoom speed does not depend on the
     * view size.
     */
    private float getDiagonal() {
        int width = this._iWidth;
        int height = this._iHeight;
        return (float) Math.sqrt((width * width) + (height * height));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view declines the event, so it is left to the parent.
        if (!this.isTouching) {
            Log.e("PPPP", "1");
            return false;
        }
        // A gesture the detector reports as handled is not passed on to pan and zoom handling;
        // everything else is forwarded and consumed.
        if (this.gestureDetectorListener.onTouchEvent(event)) {
            Log.e("PPPP", "2");
            return true;
        }
        onTouch(event);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener form hands the event to ImageView's default handling, bypassing the
        // override above.
        return super.onTouchEvent(event);
    }

    public void setIsTouching(Boolean istouching) {
        this.isTouching = istouching;
    }

    class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
        MyGestureDetectorListener() {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Point touchPoint = new Point((int) event.getX(), (int) event.getY());
            // The tag must hold the slot's Integer index; a null or non-Integer tag makes this
            // line throw.
            int tagNumber = (Integer) MyTouchImageView.this.getTag();
            // Out-of-range slots are ignored; an empty slot opens the gallery picker, and a filled
            // one shows the edit popup at the tap point.
            if (tagNumber >= 0 && StoryEditorActivity.newPipActivity.userSelectedImgBitmapList.length > tagNumber) {
                if (StoryEditorActivity.newPipActivity.userSelectedImgBitmapList[tagNumber] == null) {
                    StoryEditorActivity.newPipActivity.selectPicFromGallery(tagNumber);
                } else {
                    StoryEditorActivity.newPipActivity.displayEditImgPopup(MyTouchImageView.this, tagNumber, touchPoint);
                }
            }
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }
    }

    public void onTouch(MotionEvent event) {
        // The placeholder shown for an empty slot does not react to forwarded touches.
        if (this.isSetted) {
            int iPointerCount = event.getPointerCount();
            int action = event.getAction();
            Log.v(":::ponter", "" + iPointerCount);
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == MotionEvent.ACTION_POINTER_2_DOWN) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // Pinch step example: a diagonal of 500 and spacing growing from 100 to 150
                    // give (150-100)/500 = 0.1, step 1.1 and factor 1.21, and each move compounds
                    // onto the current matrix; with scaling on but a pointer count other than 2,
                    // moves do nothing.
                    if (iPointerCount == 2 && this._bIsScaling) {
                        // Stops the long-press timer, so a pinch never turns into a drag.
                        endTouch();
                        float currentDistance = Distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                        float tempDistance = (currentDistance - this.distance) / getDiagonal();
                        this.distance = currentDistance;
                        float step = 1.0f + tempDistance;
                        ZoomTo(step * step, this._iWidth / 2, this._iHeight / 2);
                        this.isScaled = true;
                        Cutting();
                    } else if (!this._bIsScaling) {
                        // Deltas come from the previous event's position, so each move shifts by
                        // the finger's travel since the last event.
                        int iDistanceX = this._iPrevMoveX - ((int) event.getX());
                        int iDistanceY = this._iPrevMoveY - ((int) event.getY());
                        this._iPrevMoveX = (int) event.getX();
                        this._iPrevMoveY = (int) event.getY();
                        // Once the long-press delay has passed, moves drag the photo in the
                        // activity and leave the matrix untouched.
                        if (this.runnable.delayPassed) {
                            StoryEditorActivity.newPipActivity.dragPhoto(-iDistanceX, -iDistanceY, event);
                            return;
                        }
                        this.matrix.postTranslate(-iDistanceX, -iDistanceY);
                        Cutting();
                    }
                } else {
                    StoryEditorActivity.newPipActivity.main_pop_menu.setVisibility(View.GONE);
                    // Down and pointer-down: two fingers start a pinch from their current spacing,
                    // one finger arms the long-press timer and records the start point.
                    if (iPointerCount == 2) {
                        // Cancels the timer armed by the first finger's down.
                        endTouch();
                        this.distance = Distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                        this._bIsScaling = true;
                        this.isScaled = true;
                    } else {
                        setHandler();
                        this._iPrevMoveX = (int) event.getX();
                        this._iPrevMoveY = (int) event.getY();
                    }
                }
            } else {
                // Up, pointer-up, cancel and any other action end the touch: endTouch cancels the
                // long-press timer and lets the activity finish a drag. The last finger up ends the
                // pinch.
                if (event.getPointerCount() <= 1) {
                    this._bIsScaling = false;
                }
                endTouch();
            }
        }
    }

    /**
     * Cancels the long-press timer and shows the view again.
     */
    public void endTouch() {
        if (this.runnable.pending) {
            this.handler.removeCallbacks(this.runnable);
            this.runnable.pending = false;
        }
        this.runnable.delayPassed = false;
        setVisibility(View.VISIBLE);
        // The activity is told on every end of touch, whether or not a drag was running.
        StoryEditorActivity.newPipActivity.endPhotoDrag();
    }

    // Marks that the long-press delay has elapsed
    private class MyRunnable implements Runnable {
        boolean delayPassed;
        /**
         * True from posting until endTouch; run() does not clear it, so after the timer fires no
         * new timer is armed before endTouch.
         */
        boolean pending;

        private MyRunnable() {
            this.delayPassed = false;
            this.pending = false;
        }

        @Override
        public void run() {
            this.delayPassed = true;
        }
    }

    private void setHandler() {
        // Repeated downs without an end do not stack timers.
        if (!this.runnable.pending) {
            this.runnable.delayPassed = false;
            this.handler.postDelayed(this.runnable, this.DELAY_TIME);
            this.runnable.pending = true;
        }
    }
}
