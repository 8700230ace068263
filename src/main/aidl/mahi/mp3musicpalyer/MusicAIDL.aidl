package mahi.mp3musicpalyer;

// The calls that PlayerService makes on the binder of MusicService.
interface MusicAIDL {
    void play();
    void stop();
    void pause();
    void gotonext();
    void previous();
    void open(in long[] list, int position, long sourceid, int type);
    long getAudioId();
    int getCurrentPos();
    long[] getsaveIdList();
}
