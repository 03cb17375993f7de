/*
 * Drives one video's playback through a VideoView and two Handlers. progressUpdater polls the
 * position every 100 ms into the seek bar and time label, and hideControlsTask fades the controls
 * 2 s after playback starts or after a tap. currentPath records which source is loaded, so the
 * play button can pause, resume or load the message's local path. newInstance sets the message and
 * listener that onCreateView and the control methods read. Visibility changes and onPause store
 * the position in the class-wide savedPosition, and onResume seeks back to it.
 */
package app.status.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.messenger.ui.interfaces.VideoFragmentListener;

import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.utils.Base64Utils;
import com.devlomi.fireapp.utils.DimensionUtils;
import com.devlomi.fireapp.utils.MediaUtils;
import com.paki.fireapp.R;

/**
 * Plays one Message's local video with a seek bar and auto-hiding controls, restoring a saved
 * position.
 */
public class VideoPlayerFragment extends Fragment {

    VideoView videoView;
    SeekBar seekBar;
    ImageButton playButton;
    ImageView thumbnailView;
    TextView currentTimeView, totalTimeView;
    LinearLayout seekBarContainer;
    /**
     * Supplies the local path, the thumbnail frame and the stored duration; set through setMessage
     * before the view is created.
     */
    Message mediaMessage;

    /**
     * Static, so a single value is shared by every instance; -1 means nothing is saved.
     */
    private static int savedPosition = -1;

    /**
     * Host activity, told each time the controls are shown or hidden, so it must be set before
     * either happens.
     */
    VideoFragmentListener listener;
    private boolean controlsHidden = false;
    Handler hideHandler = new Handler();
    Handler progressHandler = new Handler();
    /**
     * Path loaded into the VideoView, or empty after stopVideo; it is compared with the message's
     * path to choose between resuming and a fresh load.
     */
    String currentPath = "";
    /**
     * X of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    float downX = 0;

    /**
     * Reposts itself every 100 ms until removed; positions are in ms, matching the seek bar
     * maximum set in onPrepared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            currentTimeView.setText(MediaUtils.formatDuration(videoView.getCurrentPosition()));
            progressHandler.postDelayed(this, 100);
        }
    };

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                if (!controlsHidden) {
                    hideControls();
                }
            }
            // scheduleHide posts without removing earlier posts, so this clears any extra pending
            // copies after one run.
            hideHandler.removeCallbacks(this);
        }
    };


    private int getNavigationBarHeight() {
        Resources resources = getActivity().getResources();
        // Reads the system navigation bar height; getIdentifier returns 0 when that resource is
        // absent, and the code then falls back to 8 dp.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return (int) DimensionUtils.dpToPx(8, getActivity());
    }

    private void hideControls() {
        playButton.animate().alpha(0f).setDuration(300).start();
        seekBar.setVisibility(View.GONE);
        currentTimeView.setVisibility(View.GONE);
        totalTimeView.setVisibility(View.GONE);
        // hideControls and showControls both call the listener, so it must already be set.
        listener.onControlsHidden();
        controlsHidden = true;
    }

    private void pauseVideo() {
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_play_arrow);
    }

    private void playVideo() {
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        thumbnailView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        // onPause removes the updater, so it starts again here; removing it first keeps one copy.
        progressHandler.removeCallbacks(progressUpdater);
        startProgressUpdates();
        scheduleHide();
    }

    private void scheduleHide() {
        // Each call adds another post; hideControlsTask rechecks that the video is still playing.
        hideHandler.postDelayed(hideControlsTask, 2000);
    }

    private void showControls() {
        playButton.animate().alpha(1f).setDuration(300).start();
        seekBar.setVisibility(View.VISIBLE);
        currentTimeView.setVisibility(View.VISIBLE);
        totalTimeView.setVisibility(View.VISIBLE);
        listener.onControlsShown();
        controlsHidden = false;
    }

    private void stopVideo() {
        playButton.setImageResource(R.drawable.ic_play_arrow);
        // Clearing currentPath makes the next play tap reload through playMedia, since suspend
        // releases the player.
        currentPath = "";
        if (videoView != null) {
            videoView.suspend();
        }
    }


    private void startProgressUpdates() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    public static VideoPlayerFragment newInstance(Context context, Message mediaMessage) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        // Listener and message are set on the new instance here because onCreateView and the
        // control methods read them.
        videoPlayerFragment.setListener(context);
        videoPlayerFragment.setMessage(mediaMessage);
        return videoPlayerFragment;
    }

    private void playMedia(String path) {
        videoView.requestFocus();
        // Setting the URI starts preparation; the seek bar gets its maximum only in onPrepared,
        // once the duration is known.
        videoView.setVideoURI(Uri.parse(path));
        thumbnailView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                int duration = videoView.getDuration();
                seekBar.setMax(duration);
                totalTimeView.setText(MediaUtils.formatDuration(duration));
            }
        });
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        startProgressUpdates();
        scheduleHide();

        // currentPath is recorded after playback has been started on this path.
        currentPath = path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_video_view, container, false);

        videoView = view.findViewById(R.id.video_view);
        seekBar = view.findViewById(R.id.seekbar_video);
        playButton = view.findViewById(R.id.btn_play_video);
        thumbnailView = view.findViewById(R.id.image_thumb);
        currentTimeView = view.findViewById(R.id.tv_seekbar_current);
        totalTimeView = view.findViewById(R.id.tv_seekbar_total);
        seekBarContainer = view.findViewById(R.id.seekbar_container);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBarContainer.getLayoutParams();
        // Lifts the seek bar above the navigation bar; the cast requires the container's parent to
        // be a RelativeLayout.
        layoutParams.bottomMargin = getNavigationBarHeight();
        seekBarContainer.setLayoutParams(layoutParams);

        final String localPath = mediaMessage.getLocalPath();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first tap currentPath is empty, so playMedia loads the file. While the
                // video plays, a tap pauses it. After a pause or completion the path still
                // matches, so playVideo resumes.
                if (videoView.isPlaying() && localPath.equals(currentPath)) {
                    pauseVideo();
                } else {
                    if (localPath.equals(currentPath)) {
                        playVideo();
                    } else {
                        playMedia(mediaMessage.getLocalPath());
                    }
                }
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // only a tap (no horizontal movement) toggles the controls
                    if (downX == event.getX()) {

                        // A hide is posted on any tap; the task does nothing if the video is not
                        // playing.
                        scheduleHide();
                        if (videoView.isPlaying()) {
                            if (controlsHidden) {
                                showControls();
                                scheduleHide();
                            } else {
                                hideControls();
                                // Hiding by tap also cancels pending auto-hides, including the one
                                // just posted above.
                                hideHandler.removeCallbacks(hideControlsTask);
                            }
                        }
                    }
                }
                // Returning true consumes every touch on the video.
                return true;
            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops during the drag so it does not move the thumb under the finger.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
                // Progress is in ms, so it maps straight to seekTo.
                videoView.seekTo(seekBar.getProgress());
                startProgressUpdates();
            }

        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the controls stay visible; currentPath is kept, so the next tap goes
                // to playVideo.
                showControls();
                playButton.setImageResource(R.drawable.ic_play_arrow);
            }
        });
        // Before playback the thumbnail shows a frame from the local file, and the total time
        // shows the message's stored duration until onPrepared replaces it.
        Bitmap bitmap = Base64Utils.getVideoFrame(localPath);
        thumbnailView.setImageBitmap(bitmap);
        totalTimeView.setText(mediaMessage.getMediaDuration());
        return view;


    }

    public void setMessage(Message mediaMessage) {
        this.mediaMessage = mediaMessage;
    }

    public void setListener(Context context) {
        this.listener = (VideoFragmentListener) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && videoView != null) {
            // Leaving view stores the position for the next seek in onResume before stopVideo's
            // suspend releases the player, then stops playback.
            savedPosition = videoView.getCurrentPosition();
            stopVideo();
            showControls();
        }

        // Polling stops on any visibility change, shown or hidden; playVideo or playMedia starts
        // it again.
        if (progressHandler != null && progressUpdater != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        showControls();
        // Only a non-zero position replaces savedPosition, so a reading of 0 keeps the value
        // stored earlier.
        if (videoView != null && videoView.getCurrentPosition() != 0)
            savedPosition = videoView.getCurrentPosition();


        progressHandler.removeCallbacks(progressUpdater);
        System.out.println("ONPause ");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // Seeks back to the last stored position; -1 means none was saved.
            if (savedPosition != -1)
                videoView.seekTo(savedPosition);
        }
    }
}
