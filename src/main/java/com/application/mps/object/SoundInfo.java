package com.application.mps.object;

/**
 * A raw sound loaded into the SoundPool: its sound id, name and length in ms.
 */
public class SoundInfo {
    private int mIndex;
    private String mName;
    private int mDuration;

    public SoundInfo(int index, String name, int duration) {
        mIndex = index;
        mName = name;
        mDuration = duration;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getDuration() {
        return mDuration;
    }
}
