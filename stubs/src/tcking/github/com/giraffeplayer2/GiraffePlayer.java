// Stand-in for tcking.github.com.giraffeplayer2.GiraffePlayer, which no registry serves: renders nothing, keeps the path and moves through the library's state numbers, telling the listener.
package tcking.github.com.giraffeplayer2;

public class GiraffePlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_RELEASE = 6;

    private final VideoInfo videoInfo;
    private PlayerListener playerListener;
    private int currentState = STATE_IDLE;

    GiraffePlayer(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public GiraffePlayer setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
        return this;
    }

    /**
     * Stops at preparing and never calls onPrepared or onStart, unlike the library, which loads
     * the video and plays it.
     */
    public GiraffePlayer start() {
        if (currentState != STATE_PREPARING) {
            setState(STATE_PREPARING);
            if (playerListener != null) {
                playerListener.onPreparing(this);
            }
        }
        return this;
    }

    public GiraffePlayer stop() {
        release();
        return this;
    }

    public void release() {
        if (currentState != STATE_RELEASE) {
            setState(STATE_RELEASE);
            if (playerListener != null) {
                playerListener.onRelease(this);
            }
        }
    }

    private void setState(int newState) {
        int oldState = currentState;
        currentState = newState;
        if (playerListener != null) {
            playerListener.onCurrentStateChange(oldState, newState);
        }
    }
}
