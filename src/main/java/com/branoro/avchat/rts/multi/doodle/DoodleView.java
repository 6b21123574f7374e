/*
 * Stores every participant's strokes per account and redraws them over an optional document page
 * whenever anything changes. Local touches become Transactions that are applied here under the ""
 * key and then sent through TransactionCenter. Remote ones come back through onTransaction under
 * the sender's account. init must run first, because it sets the session and registers this view
 * for incoming data. After end(), touches are no longer turned into strokes.
 */
package com.branoro.avchat.rts.multi.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 多人白板的画布：本地手指画线并发给会话中的其他人，画出各人收到的线。
 */
public class DoodleView extends SurfaceView implements TransactionObserver, OnlineStatusObserver {
    public enum Mode {
        PAINT, PLAYBACK, BOTH
    }

    public interface FlipListener {
        void onFlipPage(Transaction transaction);
    }

    /**
     * Key for the local user's strokes, so an empty account name must never come in from the
     * network.
     */
    private static final String ME = "";
    /** 每人的线，按先后 */
    private final Map<String, List<List<Transaction>>> strokes = new LinkedHashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String sessionId;
    private String toAccount;
    private Mode mode;
    private int bgColor;
    private int paintColor;
    private int paintSize;
    private int paintType;
    private FlipListener flipListener;
    /** 打开的文档当前页，画在线的下面 */
    private Bitmap page;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void init(String sessionId, String toAccount, Mode mode, int bgColor, int paintColor, Context context, FlipListener flipListener) {
        this.sessionId = sessionId;
        this.toAccount = toAccount;
        this.mode = mode;
        this.bgColor = bgColor;
        this.paintColor = paintColor;
        this.flipListener = flipListener;
        strokes.clear();
        // Registers this view both for incoming strokes and for connection changes, replacing any
        // view already registered for the same session id.
        TransactionCenter.getInstance().register(sessionId, this, this);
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

    /** 某人画过的线（本方为 ""） */
    public int getActionCount(String account) {
        // Counts strokes, not steps; an account that has never drawn, or was wiped by CLEAR, gives
        // 0.
        return strokes.containsKey(account) ? strokes.get(account).size() : 0;
    }

    public void setPage(Bitmap page) {
        this.page = page;
        draw();
    }

    public void onResume() {
        draw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a session, or in PLAYBACK mode, touches are left to the default handling and
        // nothing is drawn.
        if (sessionId == null || mode == Mode.PLAYBACK) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Only down, move and up map to steps. Other actions, such as cancel or a second finger,
        // get 0 and are consumed without effect.
        int step = action == MotionEvent.ACTION_DOWN ? Transaction.START : action == MotionEvent.ACTION_MOVE ? Transaction.MOVE
                : action == MotionEvent.ACTION_UP ? Transaction.END : 0;
        if (step != 0) {
            Transaction t = new Transaction(step, event.getX(), event.getY(), paintColor, paintSize);
            apply(ME, t);
            send(t);
        }
        return true;
    }

    public void paintBack() {
        apply(ME, new Transaction(Transaction.REVOKE, 0, 0, 0, 0));
        send(new Transaction(Transaction.REVOKE, 0, 0, 0, 0));
    }

    public void clearSelf() {
        apply(ME, new Transaction().makeClearSelfTransaction());
        send(new Transaction().makeClearSelfTransaction());
    }

    /** 清除所有人的线（创建者） */
    public void clear() {
        apply(ME, new Transaction(Transaction.CLEAR, 0, 0, 0, 0));
        if (sessionId != null) {
            send(new Transaction(Transaction.CLEAR, 0, 0, 0, 0));
        }
    }

    public void end() {
        if (sessionId != null) {
            TransactionCenter.getInstance().unregister(sessionId);
        }
        sessionId = null;
    }

    @Override
    public void onTransaction(String account, List<Transaction> transactions) {
        for (Transaction t : transactions) {
            // A FLIP step goes to the listener so it can load the page. It is then still passed to
            // apply, which matches no branch for it and only redraws. SYNC_REQUEST steps are
            // treated the same way.
            if (t.step == Transaction.FLIP && flipListener != null) {
                flipListener.onFlipPage(t);
            }
            apply(account, t);
        }
    }

    @Override
    public boolean onNetWorkChange(boolean connected) {
        // Redraws once the data channel reconnects.
        draw();
        return true;
    }

    private void send(Transaction t) {
        TransactionCenter.getInstance().sendToRemote(sessionId, toAccount, Collections.singletonList(t));
    }

    private void apply(String account, Transaction t) {
        // Creates the account's stroke list the first time it is seen.
        List<List<Transaction>> lines = strokes.computeIfAbsent(account, k -> new ArrayList<>());
        if (t.step == Transaction.START) {
            lines.add(new ArrayList<>());
        }
        // A MOVE or END that comes before any START for this account is dropped. Once a stroke
        // exists, a MOVE without a new START extends the last stroke.
        if (t.step >= Transaction.START && t.step <= Transaction.END && !lines.isEmpty()) {
            lines.get(lines.size() - 1).add(t);
        } else if (t.step == Transaction.REVOKE && !lines.isEmpty()) {
            lines.remove(lines.size() - 1);
        } else if (t.step == Transaction.CLEAR_SELF) {
            lines.clear();
        } else if (t.step == Transaction.CLEAR) {
            // CLEAR removes every account's strokes, both here and, once it is sent, on the other
            // devices.
            strokes.clear();
        }
        draw();
    }

    private void draw() {
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas returns null while the surface isn't ready, so the draw is skipped; onResume
        // and the reconnect callback redraw later.
        if (canvas == null) {
            return;
        }
        canvas.drawColor(bgColor);
        if (page != null) {
            // The page bitmap is stretched to the full view size whatever its aspect ratio.
            canvas.drawBitmap(page, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        for (List<List<Transaction>> lines : strokes.values()) {
            for (List<Transaction> line : lines) {
                // A path is built from a stroke's points: START moves the pen and every other step
                // draws a line to its point.
                Path path = new Path();
                for (Transaction t : line) {
                    if (t.step == Transaction.START) {
                        path.moveTo(t.x, t.y);
                    } else {
                        path.lineTo(t.x, t.y);
                    }
                }
                if (!line.isEmpty()) {
                    // A whole stroke uses the color and width of its first step, so changing the
                    // paint in the middle of a stroke affects only the next one.
                    paint.setColor(line.get(0).color);
                    paint.setStrokeWidth(line.get(0).size);
                    canvas.drawPath(path, paint);
                }
            }
        }
        getHolder().unlockCanvasAndPost(canvas);
    }
}
