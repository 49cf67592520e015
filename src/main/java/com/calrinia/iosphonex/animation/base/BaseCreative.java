/*
 * Animators are collected first, then all start at once in one AnimatorSet. The set's duration and
 * listeners apply to the whole group.
 */
package com.calrinia.iosphonex.animation.base;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;

/**
 * Collects animators and plays them together as one AnimatorSet with a shared duration and
 * listener.
 */
public class BaseCreative {
    private ArrayList<Animator> animators = new ArrayList<>();
    private AnimatorSet animatorSet = new AnimatorSet();

    public void addAnimator(Animator animator) {
        animators.add(animator);
    }

    public void addListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
    }

    public void setDuration(long duration) {
        animatorSet.setDuration(duration);
    }

    public void startAnimationTogether() {
        // Plays every animator added so far; animators added later are not part of this run.
        animatorSet.playTogether(animators);
        animatorSet.start();
    }
}
