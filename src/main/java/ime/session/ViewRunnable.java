/*
 * Runs one of four deferred UI steps picked by variant, casting host, item and other to types that
 * vary with it. Variants 0 and 2 finish hiding a view unless a newer animation started, 1 scrolls
 * a popup so a row sits near the top, and 3 commits a held candidate from the candidate bar.
 */
package ime.session;

import ai.panel.ChoicePopup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import app.accessibility2.ImeKeyboardView;
import app.engine.session.Candidate;
import ime.bar.CandidateBar;
import ime.bar.PressedKind;
import ime.session2.CandidateQueryIdentity;

public final class ViewRunnable implements Runnable {
    public final int index;
    public final Object host;
    public final Object item;
    public final Object other;
    public final int variant;

    public ViewRunnable(int index, Object host, View item, View other, int variant) {
        this.variant = variant;
        this.index = index;
        this.host = host;
        this.item = item;
        this.other = other;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                ImeController controller = (ImeController) this.host;
                // index holds the animation depth at posting time; a different current depth means
                // a newer animation owns the view, so it is left alone.
                if (this.index == controller.getAnimationDepth()) {
                    View view = (View) this.item;
                    if (view != (View) this.other) {
                        // The keyboard view becomes INVISIBLE rather than GONE, so it keeps its
                        // layout space; alpha and translation are reset so the view is clean when
                        // shown again.
                        view.setVisibility(view == controller.getKeyboardView() ? View.INVISIBLE : View.GONE);
                        view.setAlpha(1.0f);
                        view.setTranslationY(0f);
                    }
                }
                break;
            case 1:
                ((ScrollView) this.host).smoothScrollTo(0, Math.max(0, ((LinearLayout) this.item).getChildAt(this.index).getTop() - (int) (88.0f * ((ChoicePopup) this.other).getDensity())));
                break;
            case 2:
                ImeKeyboardView keyboardView = (ImeKeyboardView) this.host;
                if (this.index == keyboardView.getAnimationToken()) {
                    View view = (View) this.item;
                    if (view != (View) this.other) {
                        view.setVisibility(View.GONE);
                        view.setAlpha(1.0f);
                        view.setTranslationY(0f);
                    }
                }
                break;
            default:
                CandidateBar bar = (CandidateBar) this.host;
                // Commits only if no drag is under way, the pressed item is still a candidate and
                // the highlight still sits on the index captured when posted.
                if (!bar.isDragging$ime() && bar.getPressedKind$ime() == PressedKind.CANDIDATE && bar.getHighlightIndex$ime() == this.index) {
                    Candidate candidate = (Candidate) this.item;
                    if (candidate != null) {
                        bar.setConsumed(true);
                        if (bar.getListener() != null) {
                            ((ImeController) bar.getListener()).onCandidateSelected(candidate, (CandidateQueryIdentity) this.other);
                        }
                    }
                }
                break;
        }
    }

    public ViewRunnable(ScrollView host, LinearLayout item, int index, ChoicePopup other) {
        this.variant = 1;
        this.host = host;
        this.item = item;
        this.index = index;
        this.other = other;
    }

    public ViewRunnable(CandidateBar host, int index, Candidate item, CandidateQueryIdentity other) {
        this.variant = 3;
        this.host = host;
        this.index = index;
        this.item = item;
        this.other = other;
    }
}
