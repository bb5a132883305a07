package com.minovex.business.color.draw.particle;

/**
 * A particle animation of a screen that can be started and stopped again, e.g. with the
 * activity's onResume and onPause.
 */
public interface ParticleEffectManager {

    /**
     * Starts the animation, or resumes it; a running one is left as it is.
     */
    void start();

    /**
     * Stops the animation and clears the particles from the screen.
     */
    void stop();
}
