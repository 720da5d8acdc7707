/*
 * Stand-in for the native audio engine libMADEngine (output side), as a Robolectric shadow of
 * com.example.superpoweredengine.MADEngine: it opens no audio output and keeps which players are
 * added to it; only those move on while they play (see ShadowMADPlayer).
 */
package com.example.madengine;

import com.example.superpoweredengine.MADEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MADEngine.class)
public class ShadowMADEngine {

    @Implementation
    protected void MADEngineCpp() {
    }

    @Implementation
    protected void addPlayer(int numOfPlayer) {
        synchronized (ShadowMADPlayer.class) {
            ShadowMADPlayer.inEngine.add(numOfPlayer);
        }
    }
}
