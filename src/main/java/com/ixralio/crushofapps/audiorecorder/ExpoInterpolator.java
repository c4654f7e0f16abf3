/*
 * Exponential easing curve for Android animations, using the ease-in, ease-out or two-sided form
 * chosen by the type given at construction. Each form maps progress through powers of 2 and pins
 * its ends to exactly 0 and 1.
 */
package com.ixralio.crushofapps.audiorecorder;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {

    public class EasingType {
        public static final int IN      = 0;
        public static final int OUT     = 1;
        public static final int INOUT   = 2;
    }

    private int type;

    public ExpoInterpolator(int type) {
        this.type = type;
    }

    @Override
    public float getInterpolation(float input) {
        if (type == EasingType.IN)
            return in(input);
        else if (type == EasingType.OUT)
            return out(input);
        else if (type == EasingType.INOUT)
            return inout(input);

        // A type outside the three constants gives 0 for every input, so the animated value never
        // moves.
        return 0F;
    }

    private float in(float input) {
        // At 0.5 this gives 2^-5 = 0.03125; the zero branch removes the formula's leftover 2^-10
        // at the start.
        return (float) ((input == 0) ? 0: Math.pow(2, 10 * (input - 1)));
    }

    private float out(float input) {
        // At 0.5 this gives 1 - 2^-5 = 0.96875; the branch makes the end exactly 1.
        return (float) ((input >= 1) ? 1: -Math.pow(2, -10 * input) + 1);
    }

    private float inout(float input) {
        if (input == 0)
            return 0F;
        if (input >= 1)
            return 1F;
        // Doubling picks the half: 0.25 becomes 0.5 and gives 0.5 × 2^-5 = 0.015625, while 0.75
        // becomes 1.5, is decremented to 0.5 and gives 0.5 × (2 - 2^-5) = 0.984375.
        if ((input = input * 2) < 1)
            return (float) (0.5 * Math.pow(2, 10 * (input - 1)));
        return (float) (0.5 * (-Math.pow(2, -10 * --input) + 2));
    }
}
