/*
 * Resumes ImeController.refreshSuggestions after a suspension. invokeSuspend stores the result,
 * sets the sign bit of suspendFlags, and re-enters refreshSuggestions with the owner, four nulls
 * and this object as the last argument.
 */
package ime.session;

import J2.c_2;

import ai.panel.CandidateState;

import java.util.ArrayList;
import java.util.List;

public final class SelectionContinuation extends c_2 {
    public Object result;
    public int suspendFlags;
    public CandidateState mode;
    public List candidateList;
    public ArrayList candidates;
    public ImeController state;
    public final ImeController owner;

    public SelectionContinuation(ImeController owner, c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendFlags |= Integer.MIN_VALUE;
        return ImeController.refreshSuggestions(this.owner, null, null, null, null, this);
    }
}
