/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player, native code): the hook that
 * loads its native libraries.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {

    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
