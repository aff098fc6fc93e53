// Stand-in for the Leonids particle library: a particle renderer is not rebuilt here, so this
// takes the calls the app makes, chaining as the library does, and draws nothing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

import com.plattysoft.leonids.modifiers.ParticleModifier;

public class ParticleSystem {
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds) {
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        return this;
    }

    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
    }

    public void oneShot(View emitter, int numParticles) {
    }

    public void stopEmitting() {
    }
}
