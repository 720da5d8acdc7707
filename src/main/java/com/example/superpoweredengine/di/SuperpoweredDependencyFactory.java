/*
 * Lazily creates and hands out shared instances of an audio engine, players and effects. Every
 * backing field is static while every getter is an instance method, so all factory objects return
 * the same objects. Each getter constructs its object on the first call that finds the field null
 * and returns the stored object on every later call. No method here clears a field, so an object,
 * once created, is reused for as long as the class stays loaded.
 */
package com.example.superpoweredengine.di;

import com.example.superpoweredengine.MADEffects.MAD3BandEQEffect;
import com.example.superpoweredengine.MADEffects.MADCompressorEffect;
import com.example.superpoweredengine.MADEffects.MADEchoEffect;
import com.example.superpoweredengine.MADEffects.MADFilterEffect;
import com.example.superpoweredengine.MADEffects.MADFlangerEffect;
import com.example.superpoweredengine.MADEffects.MADReverbEffect;
import com.example.superpoweredengine.MADEngine;
import com.example.superpoweredengine.MADPlayer;

public class SuperpoweredDependencyFactory {

    /**
     * Each static field starts null and is filled only by its own getter, on that getter's first
     * call.
     */
    private static MADPlayer madPlayerInstance;
    private static MADEngine madEngineInstance;
    private static MAD3BandEQEffect mad3BandEQEffect;
    private static MADReverbEffect madReverbEffect;

    /**
     * The compressor kept here is distinct from madCompressorPitchEffect below, even though both
     * hold the same type.
     */
    private static MADCompressorEffect madCompressorEffect;
    private static MADFilterEffect madFilterEffect;
    private static MADEchoEffect madEchoEffect;
    private static MADFlangerEffect madFlangerEffect;

    /**
     * player2 through player5 and madPlayerInstance are five independent players, and each getter
     * always returns its own.
     */
    private static MADPlayer player2;

    /**
     * Returns the same player2 object from every factory instance, because the null check reads a
     * static field rather than per-instance state.
     */
    public MADPlayer getPlayer2() {
        if (player2 == null){
            player2 = new MADPlayer();
        }
        return player2;
    }

    private static MADPlayer player3;

    public MADPlayer getPlayer3() {
        if (player3 == null){
            player3 = new MADPlayer();
        }
        return player3;
    }
    private static MADPlayer player4;

    public MADPlayer getPlayer4() {
        if (player4 == null){
            player4 = new MADPlayer();
        }
        return player4;
    }
    private static MADPlayer player5;

    public MADPlayer getPlayer5() {
        if (player5 == null){
            player5 = new MADPlayer();
        }
        return player5;
    }


    /**
     * Builds the first MADPlayer on demand; calling the getter is the only way this field gets
     * set.
     */
    public MADPlayer getMADPlayerInstance(){
        if(madPlayerInstance == null){
            madPlayerInstance = new MADPlayer();
        }
        return madPlayerInstance;
    }

    /**
     * The engine is created on first request and is never replaced afterwards, so every caller
     * shares one MADEngine.
     */
    public MADEngine getMADEngineInstance(){
       if(madEngineInstance == null){
           madEngineInstance = new MADEngine();
       }
       return madEngineInstance;
    }

    /**
     * Same lazy pattern: the first call constructs the equalizer, and every later call returns
     * that same object.
     */
    public MAD3BandEQEffect getMAD3BandEQEffect(){
        if(mad3BandEQEffect == null){
            mad3BandEQEffect = new MAD3BandEQEffect();
        }
        return mad3BandEQEffect;
    }

    public MADCompressorEffect getMadCompressorEffectInstance(){
        if (madCompressorEffect == null){
            madCompressorEffect = new MADCompressorEffect();
        }
        return madCompressorEffect;
    }

    public MADReverbEffect getMadReverbEffectInstance(){
        if (madReverbEffect == null){
            madReverbEffect = new MADReverbEffect();
        }
        return madReverbEffect;
    }


    public MADFilterEffect getMadFilterEffectInstance(){
        if (madFilterEffect == null){
            madFilterEffect = new MADFilterEffect();
        }
        return madFilterEffect;
    }

    public MADFlangerEffect getMadFlangerEffect(){
        if (madFlangerEffect == null){
            madFlangerEffect = new MADFlangerEffect();
        }
        return madFlangerEffect;
    }

    public MADEchoEffect getMadEchoEffect(){
        if (madEchoEffect == null){
            madEchoEffect = new MADEchoEffect();
        }
        return madEchoEffect;
    }


    /**
     * A second MADCompressorEffect held in its own field, so getMadCompressorPitchEffect and
     * getMadCompressorEffectInstance never return the same object.
     */
    private static MADCompressorEffect madCompressorPitchEffect;

    /**
     * Lazily creates this second compressor the first time it is requested, independently of
     * whether the other compressor already exists.
     */
    public MADCompressorEffect getMadCompressorPitchEffect(){
        if (madCompressorPitchEffect == null){
            madCompressorPitchEffect = new MADCompressorEffect();
        }
        return madCompressorPitchEffect;
    }



}
