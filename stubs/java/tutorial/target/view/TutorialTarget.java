// Stand-in for the tutorial overlay library: hands on to TapTargetView.
package tutorial.target.view;

import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;

/**
 * One highlighted view. The colour setters take colour resource ids.
 */
public class TutorialTarget {
    final TapTarget tapTarget;

    private TutorialTarget(TapTarget tapTarget) {
        this.tapTarget = tapTarget;
    }

    public static TutorialTarget forView(View view, String title, String description) {
        return new TutorialTarget(TapTarget.forView(view, title, description));
    }

    public TutorialTarget outerCircleColor(int colorRes) {
        tapTarget.outerCircleColor(colorRes);
        return this;
    }

    public TutorialTarget targetCircleColor(int colorRes) {
        tapTarget.targetCircleColor(colorRes);
        return this;
    }

    public TutorialTarget titleTextColor(int colorRes) {
        tapTarget.titleTextColor(colorRes);
        return this;
    }

    public TutorialTarget descriptionTextColor(int colorRes) {
        tapTarget.descriptionTextColor(colorRes);
        return this;
    }

    public TutorialTarget textColor(int colorRes) {
        tapTarget.textColor(colorRes);
        return this;
    }

    public TutorialTarget outerCircleAlpha(float alpha) {
        tapTarget.outerCircleAlpha(alpha);
        return this;
    }

    public TutorialTarget drawShadow(boolean draw) {
        tapTarget.drawShadow(draw);
        return this;
    }

    public TutorialTarget cancelable(boolean cancelable) {
        tapTarget.cancelable(cancelable);
        return this;
    }

    public TutorialTarget tintTarget(boolean tint) {
        tapTarget.tintTarget(tint);
        return this;
    }
}
