package obbeno.sn.data.com.appbuilder.util;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A Thread that has a looper attached to it and is kept running in the background.
 */


public class HandlerThreadLooper extends HandlerThread {

    private final String TAG = HandlerThreadLooper.class.getSimpleName();
    /* Handler reference to send messages - Used by other classes*/
    private Handler mHandler;
    /* Flag to track looper preparation*/
    private volatile boolean isLooperPrepared;
    /* List of pending messages */
    private List<Message> messages;
    /* Message what */
    private final int QUIT_LOOPER = -1;

    /**
     * One shared thread for all callers. hasQuit starts true, so the first getInstance call always
     * creates an instance.
     */
    private static HandlerThreadLooper handlerThreadLooper;
    private static boolean hasQuit = true;

    private HandlerThreadLooper(String name) {
        super(name);
    }

    public HandlerThreadLooper(String name, int priority) {
        super(name, priority);
    }

    /**
     * Builds a new thread whenever the last one has quit or was never started, because a finished
     * Thread cannot be started again. Two calls before startHandlerThread return two different
     * objects. The caller must start the result.
     */
    public static HandlerThreadLooper getInstance(String name) {
        if (handlerThreadLooper == null || hasQuit) {
            handlerThreadLooper = new HandlerThreadLooper(name);
        }

        return handlerThreadLooper;
    }

    /**
     * Call this when quitting this class.
     */
    public void setLooperInstanceToNull() {
        handlerThreadLooper = null;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * hasQuit is cleared after start(), so onLooperPrepared may already be running on the new
     * thread at this point.
     */
    public void startHandlerThread() {
        this.start();
        hasQuit = false;
    }

    public boolean hasQuit() {
        return hasQuit;
    }

    /**
     * Once the looper is prepared, have the {@link # mHandler } perform message handling here
     */
    @SuppressWarnings({"unchecked"})
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        AppLog.i(TAG, "onLooperPrepared");
        // onLooperPrepared runs on this thread, so the no-argument Handler binds to this thread's
        // looper and handleMessage runs here.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AppLog.i(TAG, "Current Thread--->" + Thread.currentThread());
                AppLog.i(TAG, "Message Handled--->" + msg.what);

                // Only QUIT_LOOPER (-1) and messages whose obj is a Runnable do anything. Any
                // other message is ignored.
                if (msg.what == QUIT_LOOPER) {
                    //Looper requested to quit
                    processLooperQuitRequest();
                } else if (msg.obj != null) {
                    //Runnable posted -- Run
                    if (msg.obj instanceof Runnable)
                        ((Runnable) msg.obj).run();
                }
            }
        };

        // The flag is set only after mHandler exists, so senders never see a null handler once it
        // is true. Queued messages are then sent in the order they were added, and no sender can
        // add to the list between the two steps.
        synchronized (this) {
            isLooperPrepared = true;
            executePendingMessages();
        }
        AppLog.i(TAG, "OnLooper Prepared end");
    }

    /**
     * Sends an empty message to the handler if the looper is prepared;
     * otherwise the message is dropped.
     *
     * @param message message what
     */
    public void passEmptyMessageToHandler(int message) {
        // Unlike passMessageToHandler, nothing is queued here: an empty message sent before
        // preparation is lost.
        if (isLooperPrepared) {
            mHandler.sendEmptyMessage(message);
        } else {
            AppLog.w(getClass().getSimpleName(), "Looper not prepared yet");
        }
    }

    /**
     * Add messages here to be processed in the background.
     * <p/>
     * If the looper is prepared, the message is passed to the handler instantly,
     * else it is kept in a list of pending messages.
     */
    public synchronized void passMessageToHandler(Message message) {
        AppLog.i(TAG, "passMessageToHandler -->" + isLooperPrepared);
        if (isLooperPrepared) {
            mHandler.sendMessage(message);
        } else {
            AppLog.i(getClass().getSimpleName(), "Adding to pending messages");

            //Instantiate if null
            if (messages == null)
                messages = new ArrayList<>();

            //Add messages
            messages.add(message);
        }
    }

    /**
     * Process all the pending messages and clear the list
     */
    public void executePendingMessages() {

        // The list is set to null after flushing, so a later pending add starts a new list.
        if (messages != null && messages.size() > 0) {
            AppLog.i(TAG, "messages.size()--->" + messages.size());

            for (Message message : messages) {

                AppLog.i(getClass().getSimpleName(), "Executing pending message");
                mHandler.sendMessage(message);
            }

            //Clear list
            messages.clear();
            messages = null;
        }
    }

    public void quitLooper() {
        //Tell looper to quit.
        AppLog.i(TAG, "Current Thread--->" + Thread.currentThread());
        // A quit request made before preparation is not retried, and the looper keeps running.
        if (isLooperPrepared) {
            mHandler.sendEmptyMessage(QUIT_LOOPER);
        } else {
            AppLog.w(getClass().getSimpleName(), "Looper not prepared yet");
        }

    }

    /**
     * Must run on the looper thread, because Looper.myLooper() returns the caller's own looper.
     * quitSafely (API 18+) still delivers messages already due, while quit drops everything
     * pending.
     */
    public void processLooperQuitRequest() {
        //Perform Looper quit here.
        AppLog.i(TAG, "Current Thread--->" + Thread.currentThread());
        Looper threadsLooper = Looper.myLooper();
        if (threadsLooper != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                threadsLooper.quitSafely();
            else
                threadsLooper.quit();
            hasQuit = true;
        }
    }

}
