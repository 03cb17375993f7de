/*
 * Loads the statuses for the uid extra into a local list once, in onCreate, then walks them with
 * an index. onCreate moves the index to the first unseen status, and each tap on the root advances
 * it. show() redraws the shared views for the status at that position. Each show first resets
 * video playback, then picks between text, local video, local image, remote image or Base64
 * thumbnail.
 */
package com.devlomi.fireapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.job.SetStatusSeenJob;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.utils.Base64Utils;
import com.devlomi.fireapp.utils.DateUtils;
import com.devlomi.fireapp.utils.FileUtils;
import com.devlomi.fireapp.utils.RealmHelper;
import com.devlomi.fireapp.utils.SessionUtils;
import com.devlomi.fireapp.utils.StatusRepository;
import com.paki.fireapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one user's statuses of the last 24 hours, one at a time from the first unseen; a tap
 * shows the next and the last one closes the screen. Another user's status is marked seen when
 * shown, and the view is reported through SetStatusSeenJob.
 */
public class ViewStatusActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate; the click handler and show() read it by index.
     */
    private final List<Status> statuses = new ArrayList<>();
    private String uid;
    private int index;
    private ImageView imageView;
    private VideoView videoView;
    private TextView textView;
    private TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_status);
        imageView = findViewById(R.id.img_status);
        videoView = findViewById(R.id.video_status);
        textView = findViewById(R.id.tv_status_text);
        timeView = findViewById(R.id.tv_status_view_time);

        uid = getIntent().getStringExtra("uid");
        UserStatuses userStatuses = StatusRepository.getInstance().getUserStatuses(uid);
        if (userStatuses != null) {
            statuses.addAll(userStatuses.getFilteredStatuses());
        }
        // With nothing to show, the screen closes at once, before any view is filled or a listener
        // set.
        if (statuses.isEmpty()) {
            finish();
            return;
        }
        // Skips seen statuses but stops at the last one, so when all are seen the viewer starts at
        // the final status. Example: seen, seen, unseen gives index 2; seen, seen, seen also gives
        // 2.
        while (index < statuses.size() - 1 && statuses.get(index).isSeen()) {
            index++;
        }

        findViewById(R.id.view_status_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment: the index moves first. Once it passes the last position, the
                // screen finishes instead of showing anything.
                if (++index < statuses.size()) {
                    show(statuses.get(index));
                } else {
                    finish();
                }
            }
        });
        show(statuses.get(index));
    }

    private void show(Status status) {
        timeView.setText(DateUtils.formatStatusTime(status.getTimestamp()));
        // Stopping and hiding the video first keeps a previous video status from playing on under
        // the next one.
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(status.getType() == 3 ? View.GONE : View.VISIBLE);
        textView.setVisibility(status.getType() == 3 ? View.VISIBLE : View.GONE);

        if (status.getType() == 3) {
            textView.setText(status.getTextStatus().getText());
            textView.setBackgroundColor(Color.parseColor(status.getTextStatus().getBackgroundColor()));
        } else if (status.getType() == 2 && FileUtils.isFileExists(status.getLocalPath())) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(status.getLocalPath());
            videoView.start();
        } else if (status.getType() == 1 && FileUtils.isFileExists(status.getLocalPath())) {
            // Images try the local file, then the content string, and finally the Base64 thumbnail
            // when neither is available.
            Glide.with(this).load(new File(status.getLocalPath())).into(imageView);
        } else if (status.getType() == 1 && status.getContent() != null) {
            Glide.with(this).load(status.getContent()).into(imageView);
        } else if (status.getThumbImg() != null) {
            Glide.with(this).load(Base64Utils.decode(status.getThumbImg())).asBitmap().into(imageView);
        }

        // Only another user's statuses are marked; one's own are skipped. The local mark is set at
        // once, and the remote report is left to SetStatusSeenJob. The isSeen check stops a status
        // already marked from being scheduled again.
        if (!uid.equals(SessionUtils.getUid()) && !status.isSeen()) {
            RealmHelper.getInstance().setStatusSeen(status.getStatusId());
            SetStatusSeenJob.schedule(uid, status.getStatusId());
        }
    }
}
