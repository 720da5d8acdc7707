package com.example.superpoweredengine.MADEffects;

/**
 * The engine's echo effect. The app creates it through SuperpoweredDependencyFactory and sets
 * nothing on it.
 */
public class MADEchoEffect {
}
