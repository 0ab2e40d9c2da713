/*
 * A RecyclerView whose only change is in fling. Horizontal fling speed is dropped, and vertical
 * speed is limited to FilerokhFolderActivityS.scrollStep in either direction. The constructors
 * only pass through to RecyclerView.
 */
package com.elbedex.facebook.rokhfile;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FolderActivityRecyclerView extends RecyclerView {
    public FolderActivityRecyclerView(@NonNull Context context) {
        super(context);
    }

    public FolderActivityRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderActivityRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Read on every fling, so a change to scrollStep takes effect on the next fling.
        int scrollStep = FilerokhFolderActivityS.scrollStep;

        // clamp vertical fling speed, drop horizontal fling
        if(velocityY < 0){
            // For example, with scrollStep 4000 a velocity of -9000 becomes -4000, while -2500
            // stays as it is.
            velocityY = Math.max(velocityY, -1 * scrollStep);
        } else {
            velocityY = Math.min(velocityY, scrollStep);
        }

        // Horizontal velocity is always replaced with 0.
        return super.fling(0, velocityY);
    }
}
