/*
 * Shows the "title" extra in a text view and plays the "url" extra in a VideoView, with a
 * MediaController for the on-screen playback controls.
 */
package com.norridor.silvercloud;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at the "url" extra under the "title" extra.
 */
public class video_player extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        TextView titleView = findViewById(R.id.videoTitle);
        titleView.setText(title);

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // The url is trimmed before parsing so that surrounding whitespace does not end up in the
        // Uri. Playback starts as soon as the view is set up.
        videoView.setVideoURI(Uri.parse(url.trim()));
        videoView.start();
    }
}
