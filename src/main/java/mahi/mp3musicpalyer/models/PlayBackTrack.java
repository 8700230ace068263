/*
 * Mutable holder for one queued track. SongPlayStatus stores its four fields as the columns of one
 * row, with the type kept as its enum ordinal.
 */
package mahi.mp3musicpalyer.models;

import mahi.mp3musicpalyer.util.AxUtil;

/**
 * One entry of MusicService's queue: the track id, the list it was taken from and its index
 * there.
 */
public class PlayBackTrack {
    public long mId;
    public long mSourceId;
    public AxUtil.IdType mIdType;
    public int mSourcePosition;

    public PlayBackTrack(long id, long sourceId, AxUtil.IdType type, int sourcePosition) {
        mId = id;
        mSourceId = sourceId;
        mIdType = type;
        mSourcePosition = sourcePosition;
    }
}
