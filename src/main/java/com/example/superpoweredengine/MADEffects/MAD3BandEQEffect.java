package com.example.superpoweredengine.MADEffects;

/**
 * The engine's three-band equaliser effect. The app creates it through SuperpoweredDependencyFactory and sets
 * nothing on it.
 */
public class MAD3BandEQEffect {
}
