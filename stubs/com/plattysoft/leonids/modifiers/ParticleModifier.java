// Stand-in for the Leonids particle library: the type its modifiers share.
package com.plattysoft.leonids.modifiers;

public interface ParticleModifier {
}
