// Stand-in for tcking.github.com.giraffeplayer2.VideoView, which no registry serves: an empty frame that holds a GiraffePlayer for its path.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {
    private final VideoInfo videoInfo = new VideoInfo();
    private GiraffePlayer player;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView setVideoPath(String path) {
        videoInfo.setUri(path);
        return this;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public GiraffePlayer getPlayer() {
        if (player == null) {
            player = new GiraffePlayer(videoInfo);
        }
        return player;
    }
}
