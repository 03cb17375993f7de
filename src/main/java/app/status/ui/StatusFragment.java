/*
 * Shows the status tab, with a row for the signed-in user's own statuses above a RecyclerView of
 * other users' statuses, and starts uploads of new image, video and text statuses. onCreateView
 * binds the views, loads the statuses list and the user's own UserStatuses from StatusRepository,
 * and builds the adapter. onResume then recomputes the unseen/viewed section headers and redraws
 * the own-status row. handleActivityResult, sendImage and uploadTextStatus pass captured or picked
 * media to StatusUploader, whose success callbacks call updateStatusView to show the newest
 * status. Clicks open MyStatusActivity or ViewStatusActivity by user id, or ask the host, attached
 * as StatusFragmentListener, for the camera.
 */
package app.status.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.Matisse;

import app.messages.adapter.StatusAdapter;
import com.devlomi.fireapp.interfaces.StatusFragmentListener;

import com.devlomi.circularstatusview.CircularStatusView;
import com.devlomi.fireapp.activities.MyStatusActivity;
import com.devlomi.fireapp.activities.ViewStatusActivity;
import com.devlomi.fireapp.fragments.BaseFragment;
import com.devlomi.fireapp.model.TextStatus;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.utils.Base64Utils;
import com.devlomi.fireapp.utils.DateUtils;
import com.devlomi.fireapp.utils.FileUtils;
import com.devlomi.fireapp.utils.MediaOpener;
import com.devlomi.fireapp.utils.MediaUtils;
import com.devlomi.fireapp.utils.MyApp;
import com.devlomi.fireapp.utils.NetworkUtils;
import com.devlomi.fireapp.utils.PrefsUtils;
import com.devlomi.fireapp.utils.SessionUtils;
import com.devlomi.fireapp.utils.StatusRepository;
import com.devlomi.fireapp.utils.StatusUploader;
import com.devlomi.fireapp.views.StatusItemDecoration;
import com.devlomi.fireapp.views.TextViewWithShapeBackground;
import com.google.android.gms.ads.AdView;
import com.paki.fireapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmResults;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatusFragment extends BaseFragment implements StatusAdapter.OnStatusClickListener {

    /**
     * Host activity, cast in onAttach; the null checks where it is used cover calls made before
     * attach.
     */
    StatusFragmentListener callbacks;
    RecyclerView statusRecyclerView;
    /**
     * Every user's statuses from StatusRepository, shared by the adapter and updateHeaderTitles;
     * its order decides where the section headers go.
     */
    RealmResults<UserStatuses> statuses;
    StatusAdapter adapter;
    ConstraintLayout rowContainer;

    /**
     * The signed-in user's own statuses; null when the repository had none at load time, so every
     * reader checks it first.
     */
    private UserStatuses myStatuses;
    private CircleImageView profileImage;
    private TextView lastStatusTime;
    private ImageButton viewMyStatusesButton;
    private CircularStatusView circularStatusView;
    private TextViewWithShapeBackground textStatusView;
    private StatusItemDecoration itemDecoration;
    /**
     * Position of the first fully seen entry, where the viewed header goes, or -1 when the loop
     * found none.
     */
    private int lastSeenIndex = 0;
    /**
     * Position of the first entry with unseen statuses, or -1 when none comes before the first
     * seen one.
     */
    private int firstUnseenIndex;
    /**
     * Title of the top section: recent updates when an unseen entry was found, otherwise the
     * viewed title.
     */
    private String headerTitle;
    private String viewedTitle = "";
    AdView adView;

    @Override
    public boolean isAdEnabled() {
        // Ads on this tab are switched by a boolean resource, so a resource override can turn them
        // off.
        return getResources().getBoolean(R.bool.is_status_ad_enabled);
    }


    private void setupRecyclerView() {
        // The adapter reads the live statuses list and reports row taps back to onStatusClick
        // through this listener.
        adapter = new StatusAdapter(statuses, true, getContext(), this);
        statusRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        statusRecyclerView.setAdapter(adapter);
        // The decoration draws the section headers; refreshStatuses also treats a non-null
        // decoration as the sign that the view exists.
        itemDecoration = new StatusItemDecoration(getContext());
        statusRecyclerView.addItemDecoration(itemDecoration);
    }


    private void loadMyStatuses() {
        // Looks up the current session's uid; this can leave myStatuses null, so callers check it.
        myStatuses = StatusRepository.getInstance().getUserStatuses(SessionUtils.getUid());
    }


    /**
     * Scans statuses in order, records the first unseen entry and stops at the first fully seen
     * one. Example: [unseen, unseen, seen, unseen] gives firstUnseenIndex 0 and lastSeenIndex 2,
     * and the last entry is never visited; [seen, unseen] gives -1 and 0, so the top header reads
     * as viewed; an empty list leaves both at -1.
     */
    private void updateHeaderTitles() {
        firstUnseenIndex = -1;
        lastSeenIndex = -1;

        for (UserStatuses userStatuses : statuses) {
            if (!userStatuses.isAreAllSeen()) {
                if (firstUnseenIndex == -1) {
                    // indexOf turns the element back into the position the decoration needs.
                    firstUnseenIndex = statuses.indexOf(userStatuses);
                }
            } else if (lastSeenIndex == -1) {
                lastSeenIndex = statuses.indexOf(userStatuses);
                break;
            }
        }

        // With no unseen entry found, the top section shows the viewed title instead of recent
        // updates.
        headerTitle = firstUnseenIndex == -1 ? MyApp.getAppContext().getResources().getString(R.string.viewed_statuses) : MyApp.getAppContext().getResources().getString(R.string.recent_updates);
        viewedTitle = MyApp.getAppContext().getResources().getString(R.string.viewed_statuses);

    }

    private void refreshStatuses() {
        // itemDecoration is only set in setupRecyclerView, so calls made before onCreateView do
        // nothing instead of failing.
        if (itemDecoration != null) {
            updateHeaderTitles();
            // The headers are updated before the data-set change so that the redraw uses the new
            // positions.
            itemDecoration.updateHeaders(firstUnseenIndex, lastSeenIndex, headerTitle, viewedTitle);
            adapter.notifyDataSetChanged();
        }
    }

    private String copyToTempFile(String srcPath) {
        // Hands srcPath and a new temp image file to Base64Utils.decodeToFile and returns the temp
        // file's path, so uploadImage sends that file rather than the given one.
        File outputFile = FileUtils.createTempImageFile();
        Base64Utils.decodeToFile(srcPath, outputFile);
        return outputFile.getPath();
    }

    private void bindViews(View view) {
        statusRecyclerView = view.findViewById(R.id.rv_status);
        profileImage = view.findViewById(R.id.profile_image);
        rowContainer = view.findViewById(R.id.row_status_container);

        lastStatusTime = view.findViewById(R.id.tv_last_status_time);
        viewMyStatusesButton = view.findViewById(R.id.btn_view_my_statuses);
        circularStatusView = view.findViewById(R.id.circular_status_view);
        textStatusView = view.findViewById(R.id.tv_text_status);
        adView = view.findViewById(R.id.ad_view);
    }

    private void uploadImage(String path) {

        // Offline uploads stop here with a toast; nothing is copied or queued.
        if (!NetworkUtils.isConnected(MyApp.getAppContext())) {
            Toast.makeText(MyApp.getAppContext(), MyApp.getAppContext().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MyApp.getAppContext(), MyApp.getAppContext().getResources().getString(R.string.uploading_status), Toast.LENGTH_SHORT).show();

            String tempPath = copyToTempFile(path);

            // Type 1 is one of the codes that updateStatusView shows as a thumbnail; on success
            // the own-status row is redrawn.
            StatusUploader.upload(tempPath, 1, false, new StatusUploader.UploadCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        updateStatusView();
                        Toast.makeText(getActivity(), MyApp.getAppContext().getResources().getString(R.string.status_uploaded), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getActivity(), MyApp.getAppContext().getResources().getString(R.string.error_uploading_status), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    private void uploadVideo(String path) {
        if (!NetworkUtils.isConnected(MyApp.getAppContext())) {
            Toast.makeText(getActivity(), MyApp.getAppContext().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }


        Toast.makeText(getActivity(), R.string.uploading_status, Toast.LENGTH_SHORT).show();
        // Unlike images, videos upload from the given path with no temp file, using type 2 and the
        // flag set.
        StatusUploader.upload(path, 2, true, new StatusUploader.UploadCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    updateStatusView();
                    Toast.makeText(getActivity(), MyApp.getAppContext().getResources().getString(R.string.status_uploaded), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getActivity(), MyApp.getAppContext().getResources().getString(R.string.error_uploading_status), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start builds a fresh adapter over the same statuses with the activity as context
        // and swaps it in if the view exists; the item decoration stays attached.
        adapter = new StatusAdapter(statuses, true, getActivity(), this);
        if (statusRecyclerView != null) {
            statusRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Redraws the own-status row from myStatuses. With no filtered statuses it shows the saved
     * profile thumbnail and an add prompt; otherwise it shows the time of the newest status and
     * its preview, a thumbnail for types 1 and 2 or a coloured text bubble for type 3.
     */
    public void updateStatusView() {
        // myStatuses may still be null if it could not be loaded before, so try loading it again

        if (myStatuses == null) {
            loadMyStatuses();
        }
        if (myStatuses == null || myStatuses.getFilteredStatuses().isEmpty()) {
            circularStatusView.setVisibility(View.GONE);
            textStatusView.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            // The profile thumbnail is kept as Base64 in prefs and decoded to bytes for Glide.
            Glide.with(getActivity()).load(Base64Utils.decode(PrefsUtils.getMyThumbImg())).asBitmap().into(profileImage);
            viewMyStatusesButton.setVisibility(View.GONE);
            lastStatusTime.setText(getString(R.string.tap_to_add_status));
        } else {
            // The newest status is taken as the last element of getStatuses().
            Status latestStatus = myStatuses.getStatuses().last();
            String time = DateUtils.formatStatusTime(latestStatus.getTimestamp());
            lastStatusTime.setText(time);
            viewMyStatusesButton.setVisibility(View.VISIBLE);
            circularStatusView.setVisibility(View.VISIBLE);


            //its an image or video
            if (latestStatus.getType() == 1 || latestStatus.getType() == 2) {
                textStatusView.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(Base64Utils.decode(latestStatus.getThumbImg())).asBitmap().into(profileImage);
            } else if (latestStatus.getType() == 3) {
                textStatusView.setVisibility(View.VISIBLE);
                profileImage.setVisibility(View.GONE);
                TextStatus textStatus = latestStatus.getTextStatus();
                textStatusView.setText(textStatus.getText());
                // Color.parseColor throws IllegalArgumentException when the stored colour string
                // is not in a format it accepts, such as #RRGGBB.
                textStatusView.setShapeColor(Color.parseColor(textStatus.getBackgroundColor()));
            }


        }
    }


    /**
     * Same as refreshStatuses, but any exception is printed and swallowed so a failed redraw does
     * not reach the caller.
     */
    public void refreshSafely() {
        try {
            refreshStatuses();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        // Views are bound first because the listeners and the data setup below use them directly.
        bindViews(view);
        loadAd(adView);

        viewMyStatusesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the user's own statuses have loaded.
                if (myStatuses == null) return;
                startActivity(new Intent(getActivity(), MyStatusActivity.class));
            }
        });


        // statuses must be loaded before setupRecyclerView, which hands it to the adapter.
        statuses = StatusRepository.getInstance().getAllStatuses();
        loadMyStatuses();
        // The ring starts hidden; updateStatusView in onResume shows it when own statuses exist.
        circularStatusView.setVisibility(View.GONE);
        setupRecyclerView();

        rowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no own statuses the row asks the host for the camera so one can be added;
                // otherwise it opens the viewer on the user's own uid.
                if (myStatuses == null || myStatuses.getFilteredStatuses().isEmpty()) {
                    if (callbacks != null) {
                        callbacks.onCameraRequested();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), ViewStatusActivity.class);
                    intent.putExtra("uid", myStatuses.getUserId());
                    startActivity(intent);
                }

            }
        });

        return view;
    }

    /**
     * Dispatches on the camera screen's result code: 101 opens the result path, 102 uploads a
     * video, 104 handles a multi-pick list. Other codes are ignored. data is read without a null
     * check.
     */
    public void handleActivityResult(int resultCode, Intent data) {

        // result code 103 needs no handling here
        if (resultCode == 101) {
            String path = data.getStringExtra("path_result");
            MediaOpener.open(getActivity(), path);
        } else if (resultCode == 102) {
            String path = data.getStringExtra("path_result");
            uploadVideo(path);
        } else if (resultCode == 104) {

            // Matisse reads the picked file paths out of the result Intent.
            List<String> paths = Matisse.obtainPathResult(data);

            for (String path : paths) {
                // One missing file aborts the whole batch before anything is uploaded.
                if (!FileUtils.isFileExists(path)) {
                    Toast.makeText(getActivity(), MyApp.getAppContext().getResources().getString(R.string.image_video_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // A batch with any video is checked video by video, and each path is uploaded as its
            // own type.
            boolean isVideo = false;
            for (String path : paths) {
                // A single video anywhere in the batch is enough to take the video branch.
                isVideo |= FileUtils.isVideo(path);
            }

            if (isVideo) {
                for (String path : paths) {
                    // Images count as 0 ms, so they always pass. toSeconds truncates: 30999 ms
                    // becomes 30 and passes, while 31000 ms becomes 31 and stops the whole batch
                    // before any upload.
                    long videoDuration = FileUtils.isVideo(path) ? MediaUtils.getMediaDuration(getContext(), path) : 0;

                    // videos longer than 30 seconds are rejected
                    if (TimeUnit.MILLISECONDS.toSeconds(videoDuration) > 30) {
                        Toast.makeText(getActivity(), MyApp.getAppContext().getResources().getString(R.string.video_length_is_too_long), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Uploads start only after every video has passed, with one StatusUploader call
                // and one toast per file.
                for (String path : paths) {
                    if (FileUtils.isVideo(path)) {
                        uploadVideo(path);
                    } else {
                        uploadImage(path);
                    }
                }

            } else {
                // A single picked image is opened with MediaOpener instead of being uploaded; two
                // or more are uploaded directly.
                if (paths.size() == 1)
                    MediaOpener.open(getActivity(), paths.get(0));
                else {
                    for (String path : paths) {
                        uploadImage(path);
                    }
                }

            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // StatusFragmentListener.
        callbacks = (StatusFragmentListener) context;


    }

    @Override
    public void onStatusClick(View view, UserStatuses userStatuses) {
        // Tapping another user's row opens the viewer with that user's uid, the same extra the
        // own-status row uses.
        Intent intent = new Intent(getActivity(), ViewStatusActivity.class);
        intent.putExtra("uid", userStatuses.getUserId());
        startActivity(intent);
    }

    public void uploadTextStatus(TextStatus textStatus) {
        if (!NetworkUtils.isConnected(MyApp.getAppContext())) {
            Toast.makeText(MyApp.getAppContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }


        Toast.makeText(MyApp.getAppContext(), R.string.uploading_status, Toast.LENGTH_SHORT).show();
        // Unlike the media uploads, a failed text upload gives no toast; success only redraws the
        // own-status row.
        StatusUploader.upload(textStatus, new StatusUploader.UploadCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    updateStatusView();
                }
            }
        });
    }


    @Override
    public void filterStatuses(String newText) {
        super.filterStatuses(newText);
        // adapter is null before onCreateView or onStart, so text filtered that early reaches only
        // the base class.
        if (adapter != null) {
            adapter.filter(newText);
        }

    }

    public void sendImage(String mediaPath) {
        // Public entry for an image path chosen elsewhere; it goes through the same temp-file
        // upload as picked images.
        uploadImage(mediaPath);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible asks the host to refresh users; callbacks stays null until onAttach.
        if (isVisibleToUser && callbacks != null) {
            callbacks.refreshUsers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The headers and the own-status row are recomputed each time the tab resumes, because
        // statuses may have changed while it was away.
        refreshStatuses();
        updateStatusView();
    }
}
