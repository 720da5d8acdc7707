package com.example.superpoweredengine;

/**
 * Wrapper around the native MADEngine output: it mixes the players added to it to the device's
 * audio output. A player that is not added plays no sound.
 */
public class MADEngine {

    /**
     * The native engine is created here and opens the audio output.
     */
    public MADEngine() {
        MADEngineCpp();
    }

    /**
     * Hands the player's number to the native engine, which adds it to its output mix.
     */
    public void addPlayer(MADPlayer player) {
        addPlayer(player.getNumOfPlayer());
    }

    // native methods
    private native void MADEngineCpp();
    private native void addPlayer(int numOfPlayer);

    static {
        // Loaded when the class initialises, before any native call; a missing library fails here.
        System.loadLibrary("MADEngine");
    }
}
