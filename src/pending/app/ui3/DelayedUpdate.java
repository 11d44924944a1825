/*
 * Runs one of four actions on a captured long and a captured object, and kind picks the action.
 * The actions are: deferring a speech volume update, evaluating an AcceptChoiceAction through a
 * ProspectiveHandle, asking NativeOwnerBridge about a page row, or posting a level update to an
 * ImeController's handler. filterMode must have the type that kind's branch casts it to.
 */
package app.ui3;

import app.engine.session.AcceptChoiceAction;
import app.engine.session.PageKey;
import app.engine.session.ProspectiveHandle;
import cn.alsano.ime.engine.NativeOwnerBridge;
import ime.session.ImeController;
import ime.session.LevelUpdateRunnable;

public final class DelayedUpdate implements R2.c_2 {

    public final int kind;
    public final Object filterMode;
    public final long scope;

    public DelayedUpdate(int kind, long scope, Object obj) {
        this.kind = kind;
        this.filterMode = obj;
        this.scope = scope;
    }

    @Override // R2.c_2
    public final Object b(Object obj) {
        long scope = this.scope;
        Object obj2 = this.filterMode;
        switch (this.kind) {
            case 0:
                float floatValue = (Float) obj;
                SpeechRecognizerController speechRecognizerController = (SpeechRecognizerController) obj2;
                VolumeAction volumeAction = new VolumeAction(speechRecognizerController, floatValue);
                // The volume is not written here. A VolumeAction carrying it is passed to schedule
                // together with the captured long.
                SpeechRecognizerController.schedule(speechRecognizerController, scope, volumeAction);
                break;
            case 1:
                long longValue = (Long) obj;
                // Returns the evaluated result as a long. PermissionToggle queues this kind when
                // its dispatch result is true.
                return ((Number) ((ProspectiveHandle) obj2).handle.evaluate(new AcceptChoiceAction(longValue, scope, 0))).longValue();
            case 2:
                long longValue2 = (Long) obj;
                int index = ((PageKey) obj2).index;
                return NativeOwnerBridge.INSTANCE.pageRowSame(scope, index, longValue2, index);
            // Any kind other than 0, 1 or 2 lands here and posts a LevelUpdateRunnable.
            default:
                float floatValue2 = (Float) obj;
                ImeController imeController = (ImeController) obj2;
                imeController.handler.post(new LevelUpdateRunnable(scope, imeController, floatValue2));
                break;
        }
        return C2.C.a;
    }

    public DelayedUpdate(long scope, PageKey pageKey) {
        this.kind = 2;
        this.scope = scope;
        this.filterMode = pageKey;
    }
}
