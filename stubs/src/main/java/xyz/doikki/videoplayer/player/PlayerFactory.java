// Stand-in for DKPlayer's PlayerFactory: which decoder a VideoView uses.
package xyz.doikki.videoplayer.player;

public abstract class PlayerFactory {
}
