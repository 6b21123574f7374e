/*
 * Stands in for a camera. The photo button writes one synthetic JPEG and returns its path. The
 * record button first starts timing and on the second press writes a cover image and a video file
 * with one frame per elapsed second. Both results go back through setResult and the activity
 * finishes; if a write fails, the error is logged and the screen stays open. mRecordStart doubles
 * as the recording state and is 0 until the first press.
 */
package com.branoro.videorecord.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 拍照或录小视频（最长 "record_time_limit" 秒）。这里没有真的摄像头：本页代替设备的相机，
 * 每帧是一张画着时间的图片；照片返回 102 与 "data_picture"，视频（逐秒一帧的 MJPEG）返回 101 与
 * "data_picture"（封面）、"data_video"、"data_duration"（秒）。
 */
public class CameraActivity extends McBaseActivity {
    public static final int RESULT_PICTURE = 102;
    public static final int RESULT_VIDEO = 101;
    /**
     * Upper bound on recording seconds; 10 when the caller passes none.
     */
    private int mLimit;
    private long mRecordStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses an existing layout: its header shows the time-limit tip and its two buttons act
        // as photo and record.
        setContentView(R.layout.activity_chat_list);
        setTitle(R.string.camera_title);
        mLimit = getIntent().getIntExtra("record_time_limit", 10);
        ((TextView) findViewById(R.id.tv_header)).setText(getString(R.string.camera_tip, mLimit));
        Button photo = findViewById(R.id.btn_ok);
        photo.setText(R.string.camera_take_photo);
        photo.setOnClickListener(v -> {
            try {
                setResult(RESULT_PICTURE, new Intent().putExtra("data_picture", writeFrames("IMG_", ".jpg", 1)));
                finish();
            } catch (IOException e) {
                MLog.e(e);
            }
        });
        Button record = findViewById(R.id.btn_other);
        record.setVisibility(android.view.View.VISIBLE);
        record.setText(R.string.camera_record);
        record.setOnClickListener(v -> {
            // The first press only stores the start time and relabels the button; the second press
            // writes the files.
            if (mRecordStart == 0) {
                mRecordStart = SystemClock.elapsedRealtime();
                record.setText(R.string.camera_stop);
                return;
            }
            // Rounds elapsed milliseconds up to whole seconds and clamps them to 1..mLimit, e.g.
            // 2500 ms gives (2500+999)/1000 = 3, 200 ms gives 1, and 15000 ms with a limit of 10
            // gives 10.
            int seconds = (int) Math.min(mLimit, Math.max(1, (SystemClock.elapsedRealtime() - mRecordStart + 999) / 1000));
            try {
                String cover = writeFrames("IMG_", ".jpg", 1);
                String video = writeFrames("VID_", ".mjpg", seconds);
                setResult(RESULT_VIDEO, new Intent().putExtra("data_picture", cover)
                        .putExtra("data_video", video).putExtra("data_duration", seconds));
                finish();
            } catch (IOException e) {
                MLog.e(e);
            }
        });
    }

    /** 把 count 帧画面依次写成 JPEG 到一个文件，返回其路径。 */
    private String writeFrames(String prefix, String suffix, int count) throws IOException {
        File dir = getExternalFilesDir(null);
        // Falls back to internal storage when the external files dir is null; the IMG_ and VID_
        // prefixes keep the cover and video apart even when they share a millisecond.
        File file = new File(dir != null ? dir : getFilesDir(), prefix + System.currentTimeMillis() + suffix);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < count; i++) {
                // Each frame repaints the background first, so the previous frame's text is wiped.
                canvas.drawColor(Color.rgb(30, 91, 168));
                canvas.drawText(new java.util.Date() + " #" + (i + 1), 10, 120, paint);
                // Frames are appended back to back in one stream, so the video file is a run of
                // JPEGs.
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        return file.getPath();
    }
}
