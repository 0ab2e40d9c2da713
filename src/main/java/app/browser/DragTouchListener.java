package app.browser;

import android.view.MotionEvent;
import android.view.View;

import com.elbedex.facebook.rokhwv.WvrokhActivityS;

/**
 * Moves a view with the finger, but only after the activity has set longPressed; lifting the
 * finger, or a cancelled gesture, clears that flag and ends the drag.
 */
public class DragTouchListener implements View.OnTouchListener {

    public WvrokhActivityS activity;

    /**
     * -1 means no drag is under way; the first move records the touch point.
     */
    public float startX = -1f;
    public float startY = -1f;

    public DragTouchListener(WvrokhActivityS activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // dragging is only active after a long press
        if(!activity.longPressed)
            return false;

        switch (event.getActionMasked()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.longPressed = false;
                startX = -1f;
                startY = -1f;
                break;
            case MotionEvent.ACTION_MOVE:
                if(startY == -1f){
                    startY = event.getY();
                    startX = event.getX();
                }
                float viewY = v.getY(); float viewX = v.getX();
                // Touch coordinates are relative to the view, so the offset from the first touch
                // point is added to the view's current position.
                float translationY = (event.getY() - startY) + viewY;
                float translationX = (event.getX() - startX) + viewX;
                if(translationX != viewX) v.setX(translationX);
                if(translationY != viewY) v.setY(translationY);
                break;
        }
        // While dragging, every event is consumed so the view's own click handling does not fire.
        return true;
    }
}
