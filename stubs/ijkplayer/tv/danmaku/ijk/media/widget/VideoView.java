// Stand-in for the ijkplayer library, which is not served by any registry. It renders nothing:
// it fetches the source over HTTP(S) and reports prepared or error from the answer.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Empty view that acts as its own player: prepared on a 2xx answer, error otherwise.
 */
public class VideoView extends FrameLayout implements IMediaPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnErrorListener mOnErrorListener;
    private OnPreparedListener mOnPreparedListener;
    private Uri mUri;
    private boolean mPlaying;
    private boolean mPaused;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Fetches the URI on a background thread; the result is dropped if another URI was set since.
     */
    public void setVideoURI(final Uri uri) {
        mUri = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                try {
                    status = fetch(uri.toString());
                } catch (IOException e) {
                    status = 0;
                }
                final int result = status;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(mUri)) {
                            report(result);
                        }
                    }
                });
            }
        }, "VideoView-fetch").start();
    }

    /**
     * Playing again after a pause opens the source again, as the player does when its surface
     * comes back, so prepared (or an error) is reported once more.
     */
    public void start() {
        if (mPaused) {
            mPaused = false;
            setVideoURI(mUri);
        }
        mPlaying = mUri != null;
    }

    public void pause() {
        mPaused = mPlaying;
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private void report(int status) {
        if (status >= 200 && status < 300) {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        } else {
            mPlaying = false;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, 1, status);
            }
        }
    }

    /**
     * GETs the url, reads the body and returns the status.
     */
    private static int fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                InputStream in = connection.getInputStream();
                while (in.read(new byte[8192]) != -1) {
                    // The body is only drained; nothing is rendered.
                }
                in.close();
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }
}
