/*
 * Animation interpolator returning 1 − e^(−t/decay)·cos(frequency·t): it starts at 0 for input 0
 * and swings around 1 with shrinking amplitude.
 */
package com.minovex.business.claim;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {
  private double decay = 1;
  private double frequency = 10;

  public DampedCosineInterpolator(double decay, double frequency) {
    this.decay = decay;
    this.frequency = frequency;
  }

  @Override
  public float getInterpolation(float input) {
    return (float) ((-1) * Math.pow(Math.E, (-input / decay)) * Math.cos(frequency * input) + 1);
  }
}
