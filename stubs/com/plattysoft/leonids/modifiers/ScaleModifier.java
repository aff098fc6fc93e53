// Stand-in for the Leonids particle library: a scale change that nothing draws.
package com.plattysoft.leonids.modifiers;

public class ScaleModifier implements ParticleModifier {
    public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
    }
}
