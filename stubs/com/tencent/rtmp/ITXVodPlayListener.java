/*
 * Stand-in for LiteAV's ITXVodPlayListener: the play events and network status a TXVodPlayer
 * reports. A Java interface, so callers may declare the status bundle nullable or not.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
