/*
 * Defers a call: when run, it passes the stored view and its two float offsets to
 * CandidateView.commitCandidateAt.
 */
package app.accessibility2;

public final class FloatRunnable implements Runnable {

public final float deltaX;
public final float deltaY;
public final CandidateView owner;

public FloatRunnable(CandidateView candidateView, float deltaX, float deltaY) {
    this.owner = candidateView;
    this.deltaX = deltaX;
    this.deltaY = deltaY;
}

@Override 
public final void run() {
    CandidateView.commitCandidateAt(this.owner, this.deltaX, this.deltaY);
}

}
