// Stand-in for tv.danmaku.ijk.media.player.IjkTimedText, which no registry serves: a subtitle cue, used only as a type.
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
}
