package com.sx54.bhabivideoplayer.Video_Service.Gallary_ADO.config;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with an edit mode. startEditMode (called on a long press) lifts the pressed cell; while
 * the finger moves, the lifted cell follows it, and over another cell the item is moved there in
 * the adapter's list. Lifting the finger calls the drop listener, which ends edit mode. The
 * adapter must implement ReorderAdapter and have stable ids: the lifted cell is tracked by its id.
 */
public class DynamicGridView extends GridView {
    public boolean editMode;
    public boolean animateEditMode = true;
    public OnEditModeChangeListener editModeChangeListener;
    private OnDropListener dropListener;
    private OnDragListener dragListener;
    private final List<ObjectAnimator> editAnimators = new ArrayList<ObjectAnimator>();
    private BitmapDrawable hoverCell;
    private Rect hoverStart;
    private long mobileItemId = INVALID_ROW_ID;
    private int downX, downY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void startEditMode(int position) {
        editMode = true;
        requestDisallowInterceptTouchEvent(true);
        if (animateEditMode)
            startEditAnimation();
        if (editModeChangeListener != null)
            editModeChangeListener.onEditModeChanged(true);
        startDrag(position);
    }

    // In edit mode the cells rock to and fro until stopEditAnimation.
    private void startEditAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getChildAt(i), View.ROTATION, -2f, 2f);
            animator.setDuration(180);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            editAnimators.add(animator);
        }
    }

    /**
     * Stops the rocking; with resetRotation the cells are also set upright again.
     */
    public void stopEditAnimation(boolean resetRotation) {
        for (ObjectAnimator animator : editAnimators)
            animator.cancel();
        editAnimators.clear();
        if (resetRotation)
            for (int i = 0; i < getChildCount(); i++)
                getChildAt(i).setRotation(0);
    }

    private void startDrag(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        hoverStart = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverCell.setBounds(hoverStart);
        mobileItemId = getAdapter().getItemId(position);
        cell.setVisibility(INVISIBLE);
        if (dragListener != null)
            dragListener.onDragStarted(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (hoverCell != null) {
                    Rect bounds = new Rect(hoverStart);
                    bounds.offset((int) event.getX() - downX, (int) event.getY() - downY);
                    hoverCell.setBounds(bounds);
                    invalidate();
                    moveOver(bounds.centerX(), bounds.centerY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drag is cleared before the listener runs, since it may set a new adapter.
                if (hoverCell != null) {
                    hoverCell = null;
                    mobileItemId = INVALID_ROW_ID;
                    requestLayout();
                    invalidate();
                    if (dropListener != null)
                        dropListener.onDropped();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    // Moves the lifted item to the cell under the point, if that is another cell.
    private void moveOver(int x, int y) {
        int to = pointToPosition(x, y);
        int from = 0;
        while (getAdapter().getItemId(from) != mobileItemId)
            from++;
        if (to != INVALID_POSITION && to != from) {
            if (dragListener != null)
                dragListener.onDragPositionsChanged(from, to);
            ((ReorderAdapter) getAdapter()).reorderItems(from, to);
        }
    }

    // The lifted item's cell stays hidden wherever the item is laid out; the hover image stands in.
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(getAdapter().getItemId(getFirstVisiblePosition() + i) == mobileItemId ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null)
            hoverCell.draw(canvas);
    }

    public interface OnDropListener {
        void onDropped();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }

    /**
     * The adapter's side of a drag: moves the item at originalPosition to newPosition in its list.
     */
    public interface ReorderAdapter {
        void reorderItems(int originalPosition, int newPosition);
    }
}
