/*
 * Keeps the local user's and the peer's strokes in two lists of Action and redraws both after
 * every change. A local touch is applied to the local list and then sent through
 * TransactionCenter. Incoming steps go to the peer list through onTransaction. init must run
 * first, because it sets the session and registers this view. end() unregisters the view and
 * disables drawing.
 */
package com.branoro.avchat.rts.two.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.branoro.avchat.rts.two.doodle.action.Action;
import com.branoro.avchat.rts.two.doodle.action.MyPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一对一白板的画布：本地手指画线并发给对方，画出对方发来的线。
 */
public class DoodleView extends SurfaceView implements TransactionObserver {
    public enum Mode {
        PAINT, PLAYBACK, BOTH
    }

    /**
     * Each entry is one stroke, and the last entry is the one that MOVE, END and REVOKE act on.
     */
    private final List<Action> mine = new ArrayList<>();
    private final List<Action> theirs = new ArrayList<>();
    private String sessionId;
    private String toAccount;
    private Mode mode;
    private int bgColor;
    private int paintColor;
    private int paintSize;
    private int paintType;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String sessionId, String toAccount, Mode mode, int bgColor, Context context) {
        this.sessionId = sessionId;
        this.toAccount = toAccount;
        this.mode = mode;
        this.bgColor = bgColor;
        mine.clear();
        theirs.clear();
        // Replaces any view already registered for the same session id.
        TransactionCenter.getInstance().register(sessionId, this);
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setPaintSize(int size) {
        paintSize = size;
    }

    public void setPaintType(int type) {
        paintType = type;
    }

    /** 画过的线（本方与对方） */
    public int getActionCount(boolean own) {
        return own ? mine.size() : theirs.size();
    }

    public void onResume() {
        draw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a session, or in PLAYBACK mode, touches fall through to the default handling.
        if (sessionId == null || mode == Mode.PLAYBACK) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Only down, move and up map to steps. Other actions get 0 and are consumed without
        // effect.
        int step = action == MotionEvent.ACTION_DOWN ? Transaction.START : action == MotionEvent.ACTION_MOVE ? Transaction.MOVE
                : action == MotionEvent.ACTION_UP ? Transaction.END : 0;
        if (step != 0) {
            // apply returns its Transaction, so the step is drawn locally before it is sent.
            send(apply(mine, new Transaction(step, event.getX(), event.getY(), paintColor, paintSize)));
        }
        return true;
    }

    public void paintBack() {
        send(apply(mine, new Transaction(Transaction.REVOKE, 0, 0, 0, 0)));
    }

    public void clearSelf() {
        send(apply(mine, new Transaction(Transaction.CLEAR_SELF, 0, 0, 0, 0)));
    }

    public void clear() {
        Transaction t = apply(mine, new Transaction(Transaction.CLEAR, 0, 0, 0, 0));
        if (sessionId != null) {
            send(t);
        }
    }

    public void end() {
        if (sessionId != null) {
            TransactionCenter.getInstance().unregister(sessionId);
        }
        sessionId = null;
    }

    @Override
    public void onTransaction(List<Transaction> transactions) {
        for (Transaction t : transactions) {
            // There is only one peer, so every incoming step, including the peer's REVOKE and
            // CLEAR_SELF, acts on the peer's strokes.
            apply(theirs, t);
        }
    }

    private void send(Transaction t) {
        TransactionCenter.getInstance().sendToRemote(sessionId, toAccount, Collections.singletonList(t));
    }

    private Transaction apply(List<Action> actions, Transaction t) {
        // START always opens a new stroke. A MOVE or END extends the last stroke and is dropped if
        // no stroke exists yet.
        if (t.step == Transaction.START) {
            actions.add(new MyPath(t.x, t.y, t.color, t.size));
        } else if (t.step <= Transaction.END && !actions.isEmpty()) {
            actions.get(actions.size() - 1).onMove(t.x, t.y);
        } else if (t.step == Transaction.REVOKE && !actions.isEmpty()) {
            actions.remove(actions.size() - 1);
        } else if (t.step == Transaction.CLEAR_SELF) {
            actions.clear();
        } else if (t.step == Transaction.CLEAR) {
            // CLEAR empties both lists whichever list it was applied to, so it wipes both sides'
            // strokes locally and on the peer's device.
            mine.clear();
            theirs.clear();
        }
        draw();
        return t;
    }

    private void draw() {
        // Skips drawing until the surface exists and is valid; lockCanvas can still return null,
        // which is checked separately below.
        if (getHolder().getSurface() == null || !getHolder().getSurface().isValid()) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(bgColor);
        // The peer's strokes are drawn first, so the local user's strokes appear on top.
        for (Action a : theirs) {
            a.onDraw(canvas);
        }
        for (Action a : mine) {
            a.onDraw(canvas);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }
}
