/*
 * An AppBarLayout behavior that keeps all inherited scrolling but has a drag callback that always
 * refuses, so touching the bar itself never drags it. The (Context, AttributeSet) constructor is
 * the one used when the behavior is named in a layout.
 */
package com.elbedex.facebook.rokhfile;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

public class FolderActivityBehavior extends AppBarLayout.Behavior {

    public FolderActivityBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // disable dragging the app bar by touch
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
    }
}
