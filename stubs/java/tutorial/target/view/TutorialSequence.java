// Stand-in for the tutorial overlay library: hands on to TapTargetView.
package tutorial.target.view;

import android.app.Activity;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows targets one after another through a TapTargetSequence.
 */
public class TutorialSequence {
    private final TapTargetSequence sequence;
    private final Map<TapTarget, TutorialTarget> targets = new HashMap<>();

    public interface Listener {
        void onSequenceStep(TutorialTarget target, boolean clicked);

        void onSequenceCanceled(TutorialTarget target);

        void onSequenceFinish();
    }

    public TutorialSequence(Activity activity) {
        sequence = new TapTargetSequence(activity);
    }

    public TutorialSequence targets(TutorialTarget... list) {
        for (TutorialTarget target : list) {
            targets.put(target.tapTarget, target);
            sequence.target(target.tapTarget);
        }
        return this;
    }

    /**
     * Passes TapTargetView's events on, each with the TutorialTarget it came from.
     */
    public TutorialSequence listener(final Listener listener) {
        sequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                listener.onSequenceFinish();
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                listener.onSequenceStep(targets.get(lastTarget), targetClicked);
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                listener.onSequenceCanceled(targets.get(lastTarget));
            }
        });
        return this;
    }

    public TutorialSequence start() {
        sequence.start();
        return this;
    }

    public TutorialSequence continueOnCancel(boolean status) {
        sequence.continueOnCancel(status);
        return this;
    }
}
