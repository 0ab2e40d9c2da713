/*
 * Drives a draggable fast-scroll thumb beside a RecyclerView. The fling listener measures the list
 * on the first fling and unlocks the thumb only when the content is more than twice the viewport
 * height. After that, the scroll listener moves the thumb in proportion to the scroll offset, and
 * the touch listener attached to the thumb turns drags into adapter positions. Scroll updates are
 * ignored while a drag is in progress. The thumb slides in on scroll and slides out two seconds
 * after the last scroll or drag release; reset() relocks it and hides the thumb.
 */
package app.filebrowser;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.FileUtils;

public class FastScrollController implements View.OnTouchListener {

    public RecyclerView recyclerView;
    public LinearLayout thumbView;

    /**
     * scrollLocked stays true until a fling shows the list is long enough; scrollable records the
     * result of that check.
     */
    public boolean scrollLocked = true, scrollable;
    public boolean touching, flinging, thumbVisible;
    public float touchStartY = 0;
    /**
     * Gap in pixels kept between the thumb and the list's top and bottom edges.
     */
    public int edgeMargin = FileUtils.dpToPx(6);

    /**
     * Track bounds, computed on the first fling: thumbMinY and thumbMaxY are the clamped Y
     * positions, and trackRange is their difference.
     */
    public int viewportHeight, thumbMinY, thumbMaxY, trackRange;


    public FastScrollController(RecyclerView recyclerView, LinearLayout thumbView) {
        this.recyclerView = recyclerView;
        this.thumbView = thumbView;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollLocked || touching) {
                    return;
                }
                int verticalRange = recyclerView.computeVerticalScrollRange();
                int scrollRange = verticalRange - viewportHeight;
                int scrollOffset = recyclerView.computeVerticalScrollOffset();
                // Example: range 5000 and viewport 1000 give scrollRange 4000; offset 2000 puts
                // the thumb halfway, at 0.5 * trackRange, which is then shifted by thumbMinY and
                // clamped into the track.
                float thumbY = (float) scrollOffset / scrollRange * trackRange;
                if (!((thumbY += thumbMinY) < thumbMinY)) {
                    if (thumbY > thumbMaxY) thumbY = thumbMaxY;
                } else {
                    thumbY = thumbMinY;
                }
                thumbView.setY(thumbY);
                if (!thumbVisible) {
                    thumbVisible = true;
                    animateThumb(true);
                }
                // Re-posting restarts the two-second timer on each scroll event, so the thumb
                // hides only after scrolling stops.
                thumbView.removeCallbacks(hideThumbTask);
                thumbView.postDelayed(hideThumbTask, 2000);
            }
        });
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Only the first fling after construction or reset() measures the list; later
                // flings reuse the computed track.
                if (!flinging) {
                    flinging = true;
                    viewportHeight = recyclerView.getHeight();
                    if (recyclerView.computeVerticalScrollRange() > viewportHeight * 2)
                        scrollable = true;//scrollable after fling x2

                    if (scrollable) {
                        thumbMinY = recyclerView.getTop() + edgeMargin;
                        thumbMaxY = recyclerView.getBottom() - edgeMargin - thumbView.getHeight();
                        trackRange = thumbMaxY - thumbMinY;
                    }
                }
                if (scrollable && scrollLocked) {
                    scrollLocked = false;
                }
                // Returning false lets RecyclerView carry out the fling itself.
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                touchStartY = event.getY();
                thumbView.removeCallbacks(hideThumbTask);
                return true;

            case MotionEvent.ACTION_MOVE:
                final float nowY = event.getY();
                final float dy = nowY - touchStartY;
                float thumbY = v.getY() + dy;

                if (thumbY < thumbMinY) {
                    thumbY = thumbMinY;
                } else if (thumbY > thumbMaxY) {
                    thumbY = thumbMaxY;
                }
                if (thumbY == v.getY()) {
                    return true;
                }
                v.setY(thumbY);

                float thumbOffset = thumbY - thumbMinY;
                int itemCount = recyclerView.getAdapter().getItemCount();
                // Example: with the thumb 400px down an 800px track and 120 items, the list
                // scrolls to position 60; at the bottom the product reaches 120 and is capped to
                // the last index, 119.
                int scrollToPosition = Math.min((int) (thumbOffset / trackRange * itemCount), itemCount - 1);
                recyclerView.scrollToPosition(scrollToPosition);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                thumbView.postDelayed(hideThumbTask, 2000);
                return true;

        }
        return false;
    }

    /**
     * Clears the visible flag before animating, so animateThumb slides the thumb out.
     */
    public Runnable hideThumbTask = new Runnable() {
        @Override
        public void run() {
            thumbVisible = false;
            animateThumb(true);

        }
    };

    /**
     * The thumb is pushed past the parent's right edge by a negative right margin of 15dp while
     * visible and 60dp while hidden. With animate set, the margin moves from the other value to
     * the target over 500ms; otherwise it jumps straight to the target.
     */
    public final void animateThumb(boolean animate) {
        final int small = 15;
        final int big = 60;
        final int target = thumbVisible ? small : big;
        if (!animate) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
            params.rightMargin = -FileUtils.dpToPx(target);
            thumbView.setLayoutParams(params);
            return;
        }
        int animTarget = target == small ? big : small;
        ValueAnimator animator = ValueAnimator.ofInt(FileUtils.dpToPx(animTarget), FileUtils.dpToPx(target));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
                params.rightMargin = -(int) anim.getAnimatedValue();
                thumbView.setLayoutParams(params);
            }
        });
        animator.start();
    }

    public void reset() {
        flinging = false;
        scrollLocked = true;
        scrollable = false;
        if (thumbVisible) {
            thumbVisible = false;
            animateThumb(true);
        }
        thumbView.removeCallbacks(hideThumbTask);
    }
}
