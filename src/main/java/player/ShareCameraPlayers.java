/*
 * Returns the player held by the given share-camera data; a null argument throws
 * NullPointerException.
 */
package player;

import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.handle.IShareCameraData;

public final class ShareCameraPlayers {
    public static IPlayer getSharePlayer(IShareCameraData iShareCameraData) {
        return iShareCameraData.getSharePlayer();
    }
}
