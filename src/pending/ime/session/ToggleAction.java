package ime.session;

/**
 * kind does not change the call. Every value calls handleTextKey with the same text and flag.
 */
public final class ToggleAction implements R2.a_2 {
    public final int kind;
    public final ImeController controller;
    public final String text;
    public final boolean flag;

    public ToggleAction(ImeController controller, String text, boolean flag, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.text = text;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.controller.handleTextKey(this.text, this.flag);
                return C2.C.a;
            default:
                this.controller.handleTextKey(this.text, this.flag);
                return C2.C.a;
        }
    }
}
