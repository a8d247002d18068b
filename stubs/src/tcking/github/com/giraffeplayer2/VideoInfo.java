// Stand-in for tcking.github.com.giraffeplayer2.VideoInfo, which no registry serves: the path and looping flag of a video.
package tcking.github.com.giraffeplayer2;

public class VideoInfo {
    private String uri;
    private boolean looping;

    public VideoInfo setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    VideoInfo setUri(String uri) {
        this.uri = uri;
        return this;
    }
}
