/*
 * Lets a fragment answer back presses; AlbumDetalisFragment always returns true.
 */
package mahi.mp3musicpalyer.fragment;

public interface IOnBackPressed {
    boolean onBackPressed();
}
