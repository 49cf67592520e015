/*
 * Shows recorded videos in a RecyclerView with a header row at position 0 and one row per entry of
 * arrVideo after it, so each adapter position is one more than its list index. Binding fills a
 * row's name, size, date and a duration read from the file's metadata, loads a thumbnail with
 * Glide, and wires play, edit, delete and share taps to intents or dialogs. The constructor
 * registers the adapter with MainActivity for its show-video and dismiss-dialog callbacks, which
 * replay the last tapped row through mPosition. Confirmed deletes are handed to the
 * CommucationAdapter, which must be set before a delete is confirmed.
 */
package com.calrinia.iosphonex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.activity.MainActivity;
import com.calrinia.iosphonex.database.Videos;
import com.calrinia.iosphonex.dialog.DeleteVideoDialog;
import com.calrinia.iosphonex.dialog.LoadingDialog;
import com.calrinia.iosphonex.dialog.RenameVideoDialog;
import com.calrinia.iosphonex.screenrecording.activity.EditVideoActivity;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterListVideoRecycle extends RecyclerView.Adapter<AdapterListVideoRecycle.MyViewHolder> implements MainActivity.showVideo, MainActivity.dismissDialog {

    private static final String TAG = "com.calrinia.iosphonex.adapters.AdapterListVideoRecycle";
    private Context mContext;
    /**
     * Entry i is drawn at adapter position i + 1. setArrVideo only swaps this reference, so the
     * caller decides when the list is redrawn.
     */
    public ArrayList<Videos> arrVideo;



    /**
     * Adapter position, not list index, of the last row whose play or edit control was tapped;
     * showAds and onShowVideo replay it.
     */
    private int mPosition;
    private CommucationAdapter commucationAdapter;
    Activity activity;
    private Date currentDate = new Date();

//Native Ad facebook
    private NativeBannerAd mNativeAd;
    private View mNativeAdView;
    /**
     * Keeps header ad setup to the first bind of the header, even when that row is rebound after
     * scrolling.
     */
    private boolean isAdded = false;




    private LoadingDialog loadingDialog;


    /**
     * When MainActivity.getMainActivity() returns null, activity stays null and neither callback
     * is registered.
     */
    public AdapterListVideoRecycle(ArrayList<Videos> arrVideo, Context mContext) {
        this.arrVideo = arrVideo;
        this.mContext = mContext;

        if (MainActivity.getMainActivity() != null) {
            activity = MainActivity.getMainActivity();
            MainActivity.getMainActivity().setShowVideo(this);
            MainActivity.getMainActivity().setDismissDialog(this);
        }

    }

    public void setArrVideo(ArrayList<Videos> arrVideo) {
        this.arrVideo = arrVideo;
    }

    public void setCommucationAdapter(CommucationAdapter commucationAdapter) {
        this.commucationAdapter = commucationAdapter;
    }

    /**
     * View type 1 is the header and 2 a video row, both inflated from item_list_video; any other
     * type would return a null holder.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = null;
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_video, parent, false);
                myViewHolder = new MyViewHolderTypeHeader(view);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_video, parent, false);
                myViewHolder = new MyViewHolderType(view);
                break;
            }
        }
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                if (!isAdded) {
                    initNativeBannerAds((MyViewHolderTypeHeader) holder);
                    isAdded = true;
                }
                break;
            }
            case 2: {
                MyViewHolderType myViewHolder = (MyViewHolderType) holder;
                // Adapter position minus one gives the list index, e.g. position 3 shows
                // arrVideo.get(2).
                myViewHolder.txtName.setText(arrVideo.get(position - 1).getNameVideo());
                // The value from getLengthTime is formatted as a byte size by setBytes.
                myViewHolder.txtLength.setText(mContext.getResources().getString(R.string.size_video) + " " + setBytes(arrVideo.get(position - 1).getLengthTime()));

                myViewHolder.txtDate.setText(parseDay(arrVideo.get(position - 1).getTimePlayVideo()));

                try {

                    String customPath = arrVideo.get(position - 1).getFilePath();
                    File videoFile = new File(customPath);
                    Uri videoUri = Uri.fromFile(videoFile);
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    long timeInMillisec;
                    // Releasing in finally frees the retriever even when setDataSource or the
                    // number parse throws.
                    try {
                        mmr.setDataSource(mContext, videoUri);
                        timeInMillisec = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } finally {
                        mmr.release();
                    }
                    // minutes is total minutes; from an hour it is wrapped at 60. For example,
                    // 125,000 ms shows "02:05", and 3,725,000 ms (62 min 5 s) shows "1:02:05".
                    int seconds = (int) ((timeInMillisec / 1000) % 60);
                    int minutes = (int) ((timeInMillisec / 1000) / 60);
                    // Hours wrap at 24 and are used only when the duration reaches 60 minutes.
                    int hours = (int) ((timeInMillisec / (1000 * 3600)) % 24);

                    // Under 10 minutes the minutes get a leading zero ("05:07"), from 60 minutes
                    // an hours field is added, and 10 to 59 minutes prints as is, e.g. 725,000 ms
                    // gives "12:05".
                    if (minutes < 10)
                        if (seconds < 10) {
                            myViewHolder.txtTimePlayVideo.setText("0" + minutes + ":" + "0" + seconds);
                        } else {
                            myViewHolder.txtTimePlayVideo.setText("0" + minutes + ":" + seconds);
                        }


                    else if (minutes > 59) {
                        myViewHolder.txtTimePlayVideo.setText(hours + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60 + ":" + (seconds < 10 ? "0" : "") + seconds);
                    } else {
                        myViewHolder.txtTimePlayVideo.setText(minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
                    }

                } catch (RuntimeException | IOException e) {
                    e.printStackTrace();
                }

                // Each listener keeps the position captured at bind time, not the row's current
                // position.
                myViewHolder.flVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored so a later showAds or onShowVideo call can replay this same row.
                        mPosition = position;
                        if (isOnline()) {
                            onPlayVideo(position);
                        } else {
                            onPlayVideo(position);
                        }
                    }
                });

                myViewHolder.txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                myViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog gets the list index; its onUpdate callback passes that index
                        // and the file path to commucationAdapter.
                        DeleteVideoDialog dialog = new DeleteVideoDialog(mContext, arrVideo.get(position - 1).getFilePath(), position - 1);
                        dialog.setUpdateListVideo(new DeleteVideoDialog.updateListVideo() {
                            @Override
                            public void onUpdate(int position) {
                                commucationAdapter.onClickDeleteBtn(arrVideo.get(position).getFilePath(), position);
                            }
                        });
                        dialog.show();
                    }
                });

                myViewHolder.btnShare.setOnClickListener(view -> {
                    // Row 0 is the header, so video rows are offset by one
                    Uri videoUri = FileProvider.getUriForFile(mContext, "com.sweetsoft.control.center.iphonex.provider", new File(arrVideo.get(position - 1).getFilePath()));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setDataAndType(videoUri, "video/mp4");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // A chooser lets the user pick the receiving app each time.
                    mContext.startActivity(Intent.createChooser(shareIntent, "Share video using"));
                });

                myViewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPosition = position;
                        if (isOnline()) {
                            onPlayVideo(position);
                        } else {
                            onPlayVideo(position);
                        }
                    }
                });

                // The file path is loaded as a bitmap with a gray placeholder until the thumbnail
                // is ready.
                Glide.with(mContext)
                        .load(arrVideo.get(position - 1).getFilePath())
                        .asBitmap()
                        .placeholder(R.color.gray)
                        .into(myViewHolder.imgThumbail);

                myViewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPosition = position;
                        if (isOnline()) {
                            onEditVideo(position);
                        } else {
                            onEditVideo(position);
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Takes an adapter position and gives the dialog the list index; on rename, the model name and
     * the row's text are updated in place.
     */
    public static void showRenameDialog(AdapterListVideoRecycle mAdapter, final int position, MyViewHolderType myViewHolder, View view) {
        final RenameVideoDialog dialog = new RenameVideoDialog(mAdapter.mContext, mAdapter.arrVideo.get(position - 1).getNameVideo(), position - 1, mAdapter.arrVideo);
        dialog.setOnRenameVideo(new RenameVideoDialog.onRenameVideo() {
            @Override
            public void rename(String name, int position) {
                mAdapter.arrVideo.get(position).setNameVideo(name);
                myViewHolder.txtName.setText(mAdapter.arrVideo.get(position).getNameVideo());
                File current = new File(mAdapter.arrVideo.get(position).getNameVideo());
                File newName = new File(name);
            }
        });
        dialog.show();
    }

    /**
     * Uses 1024-based thresholds with two decimals, e.g. 500 gives "500 Byte", 1,536 gives "1.50
     * KB" and 3,145,728 gives "3.00 MB"; exact 1024, 1024² and 1024³ print as "1 KB", "1 MB" and
     * "1 GB".
     */
    public String setBytes(long bytes) {
        DecimalFormat format = new DecimalFormat("0.00");
        String sizeConversion;
        if (bytes < 1024) {
            sizeConversion = bytes + " Byte";
        } else if (bytes < 1024 * 1024) {
            if (bytes == 1024) {
                sizeConversion = "1 KB";
            } else {
                sizeConversion = format.format((float) (bytes / 1024.0)) + " KB";
            }
        } else if (bytes < 1024 * 1024 * 1024) {
            if (bytes == 1024 * 1024) {
                sizeConversion = "1 MB";
            } else {
                sizeConversion = format.format((float) (bytes / (1024.0 * 1024))) + " MB";
            }
        } else {
            if (bytes == 1024 * 1024 * 1024) {
                sizeConversion = "1 GB";
            } else {
                sizeConversion = format.format((float) (bytes / (1024.0 * 1024 * 1024))) + " GB";
            }
        }
        return sizeConversion;
    }

    /**
     * Replays the video of the last tapped row.
     */
    public void showAds() {

        onPlayVideo(mPosition);
    }


    @Override
    public int getItemCount() {
        // The extra slot is the header row, so an empty list still yields one row.
        return arrVideo.size() + 1;
    }

    /**
     * Builds a Glide decoder that grabs the frame at 100,000 microseconds (0.1 s) and prefers
     * ARGB_8888 bitmaps from Glide's pool.
     */
    public static FileDescriptorBitmapDecoder getThumbnailVideo(final Context context) {
        VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(1000 * 100 /*frameTimeMicros*/);
        return new FileDescriptorBitmapDecoder(videoBitmapDecoder, Glide.get(context).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Called back by MainActivity to play the video at mPosition.
     */
    @Override
    public void onShowVideo() {
        try {
            onPlayVideo(mPosition);
        }catch (ArrayIndexOutOfBoundsException exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void onDismissDialog() {
        dismissDialog();
    }

    public class MyViewHolderType extends MyViewHolder {
        CardView flVideo;
        TextView txtName, txtLength, txtTimePlayVideo, txtDate;
        ImageView imgThumbail;
        ImageView btnPlay, btnDelete, btnShare, btnEdit;

        public MyViewHolderType(View itemView) {
            super(itemView);
            imgThumbail = itemView.findViewById(R.id.img_thumbail);
            flVideo = itemView.findViewById(R.id.fl_video);
            txtName = itemView.findViewById(R.id.txt_name);
            txtLength = itemView.findViewById(R.id.txt_length);
            txtTimePlayVideo = itemView.findViewById(R.id.tv_time_play_video);
            btnPlay = itemView.findViewById(R.id.btn_play);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            btnShare = itemView.findViewById(R.id.btn_share);
            btnEdit = itemView.findViewById(R.id.btn_edit);
            txtDate = itemView.findViewById(R.id.txt_date);

        }
    }

    public class MyViewHolderTypeHeader extends MyViewHolder {
        public MyViewHolderTypeHeader(View itemView) {
            super(itemView);

        }
    }


    /**
     * Receives the file path and list index of a video whose delete was confirmed.
     */
    public interface CommucationAdapter {
        void onClickDeleteBtn(String urlVideo, int index);
    }

    /**
     * Dismisses any loading dialog, then opens the file in a video viewer through a content URI
     * whose authority is the package name plus ".provider"; a missing file is only logged.
     */
    private void onPlayVideo(int position) {
        dismissDialog();
        String authority = mContext.getApplicationContext().getPackageName() + ".provider";
        File fileWithinMyDir = new File(arrVideo.get(position - 1).getFilePath());
        if (fileWithinMyDir.exists()) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri = FileProvider.getUriForFile(mContext, authority, fileWithinMyDir);
            viewIntent.setDataAndType(fileUri, "video/*");

            // The viewer needs this grant to read the content URI.
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(viewIntent);
        } else {
            Log.e(TAG, "onClick: file not exist");
        }
    }

    /**
     * Passes the absolute file path as the "edit_video" extra to EditVideoActivity, launched with
     * FLAG_ACTIVITY_MULTIPLE_TASK.
     */
    private void onEditVideo(int position) {
        dismissDialog();
        String authority = mContext.getApplicationContext().getPackageName() + ".provider";
        File fileWithinMyDir = new File(arrVideo.get(position - 1).getFilePath());
        if (fileWithinMyDir.exists()) {
            Intent editIntent = new Intent(mContext, EditVideoActivity.class);
            editIntent.putExtra("edit_video", String.valueOf(fileWithinMyDir));
            editIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(editIntent);
        } else {
            Log.e(TAG, "onClick: file not exist");
        }
    }

    /**
     * Only position 0 is the header.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    /**
     * Safe to call when no loading dialog has been assigned, because of the null check.
     */
    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        View vContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            vContainer = itemView;
        }
    }

    private void initNativeBannerAds(MyViewHolderTypeHeader holederHeader) {
    }

    /**
     * Formats as two-digit day, full month name, four-digit year and 24-hour time, in the default
     * locale.
     */
    public String parseDay(Date date) {
        String newPattern = "dd MMMM yyyy HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(newPattern);
        return simpleDateFormat.format(date);
    }
}
