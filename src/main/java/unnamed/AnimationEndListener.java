/*
 * When an animation ends, the listener first lets the owning controller run its own end handling.
 * It then runs the owner's end callbacks in list order, but only when a callback list exists and
 * the owner is not marked cancelled.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final AnimatedController owner;

    public AnimationEndListener(final AnimatedController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        AnimatedController.handleAnimationEnd(owner);
        ArrayList endCallbacks = owner.endCallbacks;
        if (endCallbacks != null && !owner.cancelled) {
            for (EndCallback callback : (ArrayList<EndCallback>) endCallbacks) {
                callback.onEnd();
            }
        }
    }
}
