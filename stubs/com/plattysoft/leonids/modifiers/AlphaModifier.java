// Stand-in for the Leonids particle library: an alpha change that nothing draws.
package com.plattysoft.leonids.modifiers;

public class AlphaModifier implements ParticleModifier {
    public AlphaModifier(int initialValue, int finalValue, long startMilis, long endMilis) {
    }
}
