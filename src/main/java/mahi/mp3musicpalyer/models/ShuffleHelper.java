/*
 * Shuffles a song list in place, keeping the song at index current (when 0 or more) at the front;
 * for example, [A,B,C] with current 1 gives B followed by A and C in random order.
 */
package mahi.mp3musicpalyer.models;

import java.util.Collections;
import java.util.List;

public class ShuffleHelper {
    public static void makeShuffleList(List<Song> listToShuffle, int current) {
        if (listToShuffle.isEmpty()) return;
        if (current >= 0) {
            Song song = listToShuffle.remove(current);
            Collections.shuffle(listToShuffle);
            listToShuffle.add(0, song);
        } else {
            Collections.shuffle(listToShuffle);
        }
    }
}
