/*
 * Exposes a native audio player to Java through a single int handle. The constructor gets that
 * handle from MADPlayerCpp and stores it. Every public method then passes it as the first argument
 * to a private native method of the same name or a Cpp-suffixed one, so the Java object holds no
 * playback state of its own. The static block loads the MADEngine library when the class is
 * initialized, before any native method can be reached.
 */
package com.example.superpoweredengine;

import android.util.Log;

/**
 * Wrapper around the native MADEngine player.
 * Each instance owns one native player, identified by numOfPlayer,
 * which is released when the instance is finalized.
 */
public class MADPlayer {

    /**
     * Handle from the native side. It is set once in the constructor and read by every forwarding
     * call, so it picks which native player each call acts on. Nothing in this class reassigns it.
     */
    private int numOfPlayer;


    public MADPlayer() {
        Log.d("LOG_TAG", "init");
        // The value returned here is the only link to the native player, and all later calls reuse
        // it unchanged.
        numOfPlayer = MADPlayerCpp();
    }

    /**
     * Hands out the raw handle exactly as the native side returned it, so other code can refer to
     * the same native player.
     */
    public int getNumOfPlayer(){
        return numOfPlayer;
    }

    /**
     * Passes interval, intervalOffset and stutter unchanged to the five-argument native load.
     * Their meaning is decided entirely in native code.
     */
    public void load(String trackPath, int interval, int intervalOffset, boolean stutter) {
        load(numOfPlayer, trackPath, interval, intervalOffset, stutter);
    }

    /**
     * Logs the path, then forwards it to the two-argument native load. The Java side makes no
     * check for a null or empty path.
     */
    public void load(String trackPath) {
        Log.d("====", "path -> " + trackPath);
        load(numOfPlayer, trackPath);
    }

    public void play(boolean oneTap) {
        playCpp(numOfPlayer, oneTap);
    }

    public void pause() {
        pauseCpp(numOfPlayer);
    }

    public void togglePlayback() {
        togglePlayback(numOfPlayer);
    }

    public boolean isPlaying() {
        // check if paused or playing:
        return isPlayingCpp(numOfPlayer);
    }

    /**
     * Takes only a percentage. setPosition below also passes the two reset flags to native code.
     */
    public void seek(double percentagePosition) {
        seek(numOfPlayer, percentagePosition);
    }

    public double getPositionPercent() {
        return getPositionPercent(numOfPlayer);
    }

    public void setPosition(double percentagePosition, boolean reset_pauseAtMS, boolean reset_loopAtMS) {
        setPosition(numOfPlayer, percentagePosition, reset_pauseAtMS, reset_loopAtMS);
    }

    public double getPositionMs() {
        return getPositionMs(numOfPlayer);
    }

    public double getDurationMs() {
        return getDurationMs(numOfPlayer);
    }

    /**
     * Start and end are in milliseconds here, while loopBetween takes percentages. Both return
     * whatever boolean the native call produces.
     */
    public boolean loop(double msStart, double msEnd, boolean inSync, boolean oneTap) {
        return loop(numOfPlayer, msStart, msEnd, inSync, oneTap);
    }

    public boolean loopBetween(double percentageStart, double percentageEnd, boolean inSync, boolean oneTap) {
        return loopBetween(numOfPlayer, percentageStart, percentageEnd, inSync, oneTap);
    }

    public void exitLoop(boolean inSync) {
        exitLoop(numOfPlayer, inSync);
    }

    public boolean isLooping() {
        return isLooping(numOfPlayer);
    }

    public boolean msInLoop(double ms) {
        return msInLoop(numOfPlayer, ms);
    }

    /**
     * canReverse travels with the tempo into native code. setReverse is a separate native call.
     */
    public void setTempo(double tempo, boolean canReverse) {
        setTempo(numOfPlayer, tempo, canReverse);
    }

    public double getTempo() {
        return getTempo(numOfPlayer);
    }

    public void setPitchShift(int pitchShift ) {
        setPitchShift(numOfPlayer, pitchShift);
    }

    public int getPitchShift() {
        return getPitchShift(numOfPlayer);
    }

    public void setPitchShiftCents(int pitchShiftCents) {
        setPitchShiftCents(numOfPlayer, pitchShiftCents);
    }

    public int getPitchShiftCents() {
        return getPitchShiftCents(numOfPlayer);
    }

    public void setReverse(boolean isReverse) {
        setReverse(numOfPlayer, isReverse);
    }

    public boolean isReverse() {
        return isReverse(numOfPlayer);
    }

    public double getBPM() {
        return getBPM(numOfPlayer);
    }

    public double getCurrentBPM() {
        return getCurrentBPM(numOfPlayer);
    }

    public double getFirstBeatMs() {
        return getFirstBeatMsCpp(numOfPlayer);
    }

    public float[] getWave() {
        return getWave(numOfPlayer);
    }

    public float getMetric() {
        return getMetricCpp(numOfPlayer);
    }

    /**
     * startScratch, scratch and endScratch are separate native calls. This class does not enforce
     * any order among them.
     */
    public void startScratch(boolean fromTrackStart_lte_zero) {
        startScratchCpp(numOfPlayer, fromTrackStart_lte_zero);
    }

    public void scratch(double acceleration, float maxScratchBend) {
        scratchCpp(numOfPlayer, acceleration, maxScratchBend);
    }

    public void endScratch(boolean reset_pauseAtMS) {
        endScratchCpp(numOfPlayer, reset_pauseAtMS);
    }

    public boolean isScratching() {
        return isScratchingCpp(numOfPlayer);
    }

    /**
     * multiplier is handed to the native parameter declared as expectedBPMDivisionMultiplier.
     */
    public void jogTouchBegin(int expectedBPM, int multiplier) {
        jogTouchBeginCpp(numOfPlayer, expectedBPM, multiplier);
    }

    /**
     * All five jog arguments are forwarded as given. The Java side checks no ranges.
     */
    public void jogTick(int size, boolean clockWise,float maxScratchSpeed,
                        int scratchPosition, boolean canReverse) {
        jogTickCpp(numOfPlayer, size, clockWise, maxScratchSpeed, scratchPosition, canReverse);
    }

    public void jogTouchEnd(float correction, boolean reset_pauseAtMScpp) {
        jogTouchEndCpp(numOfPlayer, correction, reset_pauseAtMScpp);
    }

    public void setVolume(float value) {
        setVolume(numOfPlayer, value);
    }

    public float getVolume() {
        return getVolume(numOfPlayer);
    }

    public void setCrossfadeVolume(float value) {
        setCrossfadeVolume(numOfPlayer, value);
    }

    public float getCrossfadeVolume() {
        return getCrossfadeVolume(numOfPlayer);
    }

    /**
     * delete runs before super.finalize, so the native player is released only when the garbage
     * collector finalizes this object. This class has no other release method, so the native
     * player lives until then.
     */
    @Override
    protected void finalize() throws Throwable {
        delete(numOfPlayer);
        super.finalize();
    }

    // native methods
    private native int MADPlayerCpp();
    private native boolean isPlayingCpp(int numOfPlayer);
    private native void playCpp(int numOfPlayer, boolean oneshot_ltEQzero);
    private native boolean loop(int numOfPlayer, double msStart, double msEnd, boolean inSync, boolean oneshot_ltEQzero);
    private native boolean loopBetween(int numOfPlayer, double percentageStart, double percentageEnd, boolean inSync, boolean oneshot_ltEQzero);
    private native void startScratchCpp(int numOfPlayer, boolean fromTrackStart_ltEQzero);
    private native void scratchCpp(int numOfPlayer, double acceleration, float maxScratchBend);
    private native void endScratchCpp(int numOfPlayer, boolean reset_pauseAtMS);
    private native boolean isScratchingCpp(int numOfPlayer);
    private native void jogTouchBeginCpp(int numOfPlayer, int expectedBPM, int expectedBPMDivisionMultiplier);
    private native void load(int numOfPlayer, String trackPath);
    private native void load(int numOfPlayer, String trackPath, int interval, int intervalOffset, boolean stutter);
    private native void pauseCpp(int numOfPlayer);
    private native void seek(int numOfPlayer, double percentagePosition);
    private native void setPosition(int numOfPlayer, double percentagePosition, boolean reset_pauseAtMS, boolean reset_loopAtMS);
    private native double getPositionPercent(int numOfPlayer);
    private native double getPositionMs(int numOfPlayer);
    private native double getBPM(int numOfPlayer);
    private native double getCurrentBPM(int numOfPlayer);
    private native double getFirstBeatMsCpp(int numOfPlayer);
    private native double getDurationMs(int numOfPlayer);
    private native void exitLoop(int numOfPlayer, boolean inSync);
    private native boolean msInLoop(int numOfPlayer, double ms);
    private native boolean isLooping(int numOfPlayer);
    private native void setTempo(int numOfPlayer, double tempo, boolean canReverse);
    private native double getTempo(int numOfPlayer);
    private native float[] getWave(int numOfPlayer);
    private native float getMetricCpp(int numOfPlayer);
    private native void setPitchShift(int numOfPlayer, int value);
    private native int getPitchShift(int numOfPlayer);
    private native void setPitchShiftCents(int numOfPlayer, int value);
    private native int getPitchShiftCents(int numOfPlayer);
    private native void setReverse(int numOfPlayer, boolean isReverse);
    private native boolean isReverse(int numOfPlayer);
    private native void jogTickCpp(int numOfPlayer, int size, boolean clockWise, float maxScratchSpeed, int scratchPosition, boolean canReverse
    );
    private native void jogTouchEndCpp(int numOfPlayer, float correction, boolean reset_pauseAtMScpp);
    private native void setVolume(int numOfPlayer, float value);
    private native float getVolume(int numOfPlayer);
    private native void setCrossfadeVolume(int numOfPlayer, float value);
    private native float getCrossfadeVolume(int numOfPlayer);
    private native void delete(int numOfPlayer);
    private native void togglePlayback(int numOfPlayer);

    static {
        // Runs once at class initialization, before the constructor's first native call. If the
        // library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize.
        System.loadLibrary("MADEngine");
    }

}
