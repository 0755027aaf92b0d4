package app.core;

import android.view.animation.Animation;

/**
 *  Not much to say here - this animation does nothing.  Just there if you need one
 *  that doesn't do anything
 */
public class BlankAnimation extends Animation {}
