/*
 * Loads the image with Glide and sends every touch on the image to a GestureDetector whose
 * listener belongs to the FullscreenController. Tap handling and the recorded bar state therefore
 * live in the controller. The state is set to shown before showSystemUi runs, so the bars and the
 * controller agree when the screen opens.
 */
package com.elbedex.facebook.rokhfile;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.filebrowser.FullscreenController;

import com.bumptech.glide.Glide;
import com.elbedex.facebook.R;

import java.io.File;

/**
 * Image viewer: shows the file of the "intent_media_file" extra under a header with its name. A
 * single tap toggles the header and the system bars (FullscreenController).
 */
public class FilerokhFolderActivityImageViewerS extends AppCompatActivity {
    public View header;
    public ImageView imageView;
    public File mediaFile;
    public FullscreenController fullscreenController;
    public GestureDetector tapDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filerokh_activity_image_viewer_s);
        mediaFile = new File(getIntent().getStringExtra("intent_media_file"));
        header = findViewById(R.id.lxfm_img_header);
        ((TextView) findViewById(R.id.lxfm_img_title)).setText(mediaFile.getName());
        findViewById(R.id.lxfm_img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imageView = findViewById(R.id.lxfm_img_view);
        // Glide decodes off the main thread and ties the request to this activity's lifecycle, so
        // the load stops if the screen closes.
        Glide.with(this).load(mediaFile).into(imageView);

        // The controller follows the system bars through the decor view, which reports changes
        // only: the bars show when the screen opens, so that is its state to begin with.
        fullscreenController = new FullscreenController(this, true);
        fullscreenController.uiVisibilityState = "shown";
        tapDetector = new GestureDetector(this, fullscreenController.new FullscreenTapListener());
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector's result is returned so it can take the whole gesture. It has to
                // see the down event to recognise a tap.
                return tapDetector.onTouchEvent(event);
            }
        });
        FullscreenController.showSystemUi(this);
    }
}
