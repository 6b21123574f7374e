/*
 * Shows a small floating call window above other apps and keeps it in sync with the call while it
 * is bound. onCreate builds the gesture detector, adds the overlay view to the WindowManager and
 * looks up its child views; onBind relies on those views already existing. onBind then reads the
 * elapsed seconds, the call type and the connection state from the Intent, and either shows a tips
 * label or starts a once-per-second timer. Dragging the container moves the window by editing the
 * shared wmParams. A tap reopens the single or team call activity, and onDestroy cancels the timer
 * and removes the view.
 */
package com.branoro.avchat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.branoro.avchat.R;
import com.branoro.avchat.activity.AVChatActivity;
import com.branoro.avchat.activity.AVChatTeamActivity;
import com.branoro.commonui.CommonApplication;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AVChatWindowService extends Service{

    private WindowManager windowManager;
    private WindowManager.LayoutParams wmParams;
    private GestureDetector gestureDetector;
    private LayoutInflater inflater;
    private boolean isConnected = false;

    private View mFloatingLayout;
    private View mContainer;
    private TextView timeTv;
    private TextView tipsTv;
    private int from;
    private long seconds;

    private Timer timer;

    public static final String BASE_TIME = "base_time";
    public static final String FROM = "from";
    public static final String CONNECTED = "connected";
    public static final int FROM_SINGLE = 0;
    public static final int FROM_MULTIPLE = 1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The timer counts up from this base, so a caller passing 125 sees 02:06 after the first
        // tick.
        seconds = intent.getLongExtra(BASE_TIME,0);
        from = intent.getIntExtra(FROM,FROM_SINGLE);
        isConnected = intent.getBooleanExtra(CONNECTED,false);

        // Only a connected call shows the running time; otherwise the tips label is shown and no
        // Timer is created.
        if (isConnected){
            tipsTv.setVisibility(View.GONE);
            timeTv.setVisibility(View.VISIBLE);
            startTimer();
        }else {
            tipsTv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.GONE);
        }

        // Returns a binder whose getService hands the bound client this same service instance.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public AVChatWindowService getService(){
            return AVChatWindowService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initWindow inflates mFloatingLayout, which initFloating reads, so these two calls must
        // stay in this order.
        initGesture();
        initWindow();
        initFloating();
    }

    /**
     * Runs on the Timer's background thread, so the text is posted to the main looper rather than
     * set here. Below one hour it shows minutes and seconds; from 60 minutes on it adds hours,
     * e.g. seconds = 3725 gives minute 62, hour 1, then minute 2, so "01:02:05".
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            seconds++;
            long second = seconds % 60;
            long minute = seconds / 60;
            long hour = minute / 60;
            String time = String.format(Locale.CHINA,"%02d:%02d",minute,second);
            if (minute>=60){
                minute %= 60;
                time = String.format(Locale.CHINA,"%02d:%02d:%02d",hour,minute,second);
            }
            final String timeText = time;
            new Handler(CommonApplication.getApp().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    timeTv.setText(timeText);
                }
            });
        }
    };

    private void startTimer(){
        timer = new Timer();
        // Delay 0 and period 1000 ms, so the first tick runs at once. Its posted text lands after
        // this method returns, replacing the "00:00" set below.
        timer.schedule(timerTask,0,1000);
        timeTv.setText("00:00");
    }

    private void initFloating(){
        mContainer = mFloatingLayout.findViewById(R.id.av_chat_window_container);
        timeTv = (TextView) mFloatingLayout.findViewById(R.id.av_chat_window_time);
        tipsTv = (TextView) mFloatingLayout.findViewById(R.id.av_chat_window_tips);
        // Only the container reacts to touches, and it is what drags and taps the window.
        mContainer.setOnTouchListener(new FloatingListener());
    }

    private void initWindow(){
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = getWindowParams();
        // LEFT | TOP makes x and y offsets from the top-left corner of the screen.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Falls back to 25 dp when the system status_bar_height dimension is not found.
        int statusBarHeight = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
        int resID = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resID > 0) {
            // 获取状态栏高度
            statusBarHeight = getResources().getDimensionPixelSize(resID);
        }
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // The view's width is unknown before layout, so x starts at the screen width and the
        // listener below corrects it.
        wmParams.x = getResources().getDisplayMetrics().widthPixels;
        // Places the window just below the status bar.
        wmParams.y = statusBarHeight;
        inflater = LayoutInflater.from(getApplicationContext());
        mFloatingLayout = inflater.inflate(R.layout.view_av_chat_window, null);
        windowManager.addView(mFloatingLayout, wmParams);
        mFloatingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once measured, the window is pinned 8 dp from the right edge: 1080 px screen,
                // 300 px view and density 3 give x = 1080 - 300 - 24 = 756. The listener then
                // removes itself so this happens once.
                wmParams.x = (int) (getResources().getDisplayMetrics().widthPixels - mFloatingLayout.getWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        dm));
                windowManager.updateViewLayout(mFloatingLayout, wmParams);
                mFloatingLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private WindowManager.LayoutParams getWindowParams() {
        wmParams = new WindowManager.LayoutParams();
        // A system alert window overlays other apps. Not focusable and not touch-modal, it leaves
        // keys and outside touches to the app below.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only when the call was connected at bind time.
        if (timer!=null){
            timer.cancel();
        }
        if (mFloatingLayout != null) {
            windowManager.removeView(mFloatingLayout);
        }
    }


    /**
     * Last raw screen position of the pointer, used as the reference for the next drag step.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentX;
    private int mTouchCurrentY;

    private void initGesture() {
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mTouchStartX = (int) e.getRawX();
                mTouchStartY = (int) e.getRawY();
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (from == FROM_SINGLE){
                    // NEW_TASK is needed because the activity is started from a Service context,
                    // not an Activity.
                    Intent open = new Intent(AVChatWindowService.this, AVChatActivity.class);
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(open);
                }else {
                    Intent open = new Intent(AVChatWindowService.this, AVChatTeamActivity.class);
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(open);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mTouchCurrentX = (int) e2.getRawX();
                mTouchCurrentY = (int) e2.getRawY();
                // Adds only the movement since the previous event, e.g. a raw x from 100 to 130
                // shifts the window 30 px. The reference is then updated so the step is not
                // counted twice.
                wmParams.x += mTouchCurrentX - mTouchStartX;
                wmParams.y += mTouchCurrentY - mTouchStartY;
                windowManager.updateViewLayout(mFloatingLayout, wmParams);
                mTouchStartX = mTouchCurrentX;
                mTouchStartY = mTouchCurrentY;
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    private boolean isMove;

    private class FloatingListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch event goes to the gesture detector, and its result decides whether the
            // touch counts as handled.
            return gestureDetector.onTouchEvent(event);
        }
    }

}
