/*
 * Kotlin function bound to an AiPanelView, with mode choosing one panel command: 0 and 1 send
 * "member" and "account" through the panel's session, 2 and 4 pick an image from the gallery, 3
 * from the camera, 5 runs the service's close action, 6 starts a refresh request, and any other
 * value clears the result and hides the keyboard. Commands that need the session do nothing when
 * it is null, and every branch returns Unit.
 */
package ai.panel;

import app.support.AppUtils;
import app.support.InputSource;
import app.ui3.EditorStateAction;
import coroutine.CoroutineBuilders;
import coroutine.Job;
import ime.session.ImeController;
import ime.session.KeyboardActions;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PanelActions implements Function0 {
    public final int mode;
    public final AiPanelView panel;

    public PanelActions(AiPanelView panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                {
                    // panel.session is read on each call, not at construction, so the command uses
                    // whatever session the panel holds when it runs.
                    KeyboardActions keyboardActions = this.panel.session;
                    if (keyboardActions != null) {
                        keyboardActions.sendAction("member");
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    KeyboardActions keyboardActions = this.panel.session;
                    if (keyboardActions != null) {
                        keyboardActions.sendAction("account");
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    InputSource source = InputSource.GALLERY;
                    this.panel.pickImage(source);
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    InputSource source = InputSource.CAMERA;
                    this.panel.pickImage(source);
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    InputSource source = InputSource.GALLERY;
                    this.panel.pickImage(source);
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    KeyboardActions keyboardActions = this.panel.session;
                    if (keyboardActions != null) {
                        // The close action is optional on the service; when it is null, mode 5
                        // does nothing.
                        EditorStateAction closeAction = keyboardActions.service.closeAction;
                        if (closeAction != null) {
                            closeAction.invoke();
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    AiPanelView panel = this.panel;
                    KeyboardActions keyboardActions = panel.session;
                    // No refresh starts without a session or while isBusy reports true.
                    if (keyboardActions != null && !panel.isBusy()) {
                        Job job = panel.job;
                        // Start a new request only when none is running
                        if (job == null || !job.isActive()) {
                            panel.pinned = false;
                            // RefreshTask runs in the service's coroutine scope and its handle is
                            // kept in panel.job, so a later mode 6 call sees it active and does
                            // not start a second request.
                            panel.job = CoroutineBuilders.launch(keyboardActions.service.serviceScope, null, null, new RefreshTask(panel, keyboardActions, null), 3);
                        }
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    AiPanelView panel = this.panel;
                    // pinned and the result are cleared even when there is no session; only
                    // closing panels and hiding need the session.
                    panel.pinned = false;
                    panel.clearResult();
                    KeyboardActions keyboardActions = panel.session;
                    if (keyboardActions != null) {
                        ImeController service = keyboardActions.service;
                        // Open panels are closed before the input window is asked to hide.
                        AppUtils.closePanels(service);
                        service.inputService.requestHideSelf(0);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
