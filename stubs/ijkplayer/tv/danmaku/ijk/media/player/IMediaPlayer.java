// Stand-in for the ijkplayer library, which is not served by any registry. It renders nothing;
// it only declares the callbacks the app uses.
package tv.danmaku.ijk.media.player;

/**
 * A media player, reduced to its error and prepared callbacks.
 */
public interface IMediaPlayer {

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
