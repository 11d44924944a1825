/*
 * Continuation that stores the incoming result and sets the top bit of label, then re-enters
 * ImeController.fetchSuggestionMap with itself and the saved controller.
 */
package ime.session;

public final class StateContinuation extends J2.c_2 {
    public ImeController savedController;
    public Object result;
    public int label;
    public final ImeController controller;

    public StateContinuation(ImeController controller, J2.c_2 completion) {
        super(completion);
        this.controller = controller;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return ImeController.fetchSuggestionMap(this.controller, this);
    }
}
