// Stand-in for DKPlayer's IjkPlayerFactory (native ijkplayer decoder, not available here).
package xyz.doikki.videoplayer.ijk;

import xyz.doikki.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory {
    public static IjkPlayerFactory create() { return new IjkPlayerFactory(); }
}
