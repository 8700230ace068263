/*
 * Holds IdType, whose ordinals SongPlayStatus stores and getInstance turns back into constants.
 */
package mahi.mp3musicpalyer.util;

public class AxUtil {
    /**
     * The kind of list a queue was taken from. It crosses the MusicAIDL binder as its ordinal.
     */
    public enum IdType {
        NA;

        public static IdType getInstance(int id) {
            // Ordinal 0 gives NA; any other value throws ArrayIndexOutOfBoundsException.
            return values()[id];
        }
    }
}
