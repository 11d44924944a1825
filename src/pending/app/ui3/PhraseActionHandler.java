/*
 * Bundles three click actions in one Function0, with switchId fixed by the constructor used (0, 1
 * or 2). The phrase, text1, text2 and state slots are Object, so each constructor stores different
 * types there. invoke reads them back through local aliases and casts them to match. Path 0
 * branches on contacts permission. Path 1 sets loadingState to TRUE and hands a LoadImeContentJob
 * to x_2.v on the view model's scope. Path 2 clears loadingState and hands a RevokeDeviceAction to
 * x_2.v on the stored scope.
 */
package app.ui3;

import android.content.Context;
import app.ui2.PermissionFlow;
import app.ime.LanguageEngine;
import app.ime.PermissionUtils;
import app.ui.AppUiKt;
import Z2.k_2;
import app.sync.SyncDevice;
import util.list.c_2;
import K.c0_2;
import coroutine.x_2;
import R2.Function0;
import C2.Unit;

public final class PhraseActionHandler implements Function0 {
    public final int switchId;
    public final Context context;
    /**
     * Holds the PermissionFlow for switchId 0, a String for 1 and the c_2 scope for 2.
     */
    public final Object phrase;
    public final LanguageEngine viewModel;
    public final c0_2 loadingState;
    public final c0_2 errorState;
    /**
     * Holds the plugin id String for switchId 0, a String for 1 and the SyncDevice for 2.
     */
    public final Object text1;
    public final Object text2;
    /**
     * Holds a c0_2 flag for switchId 0 and 2 but a String for 1, and text2 likewise changes type,
     * being a c0_2 only for 2.
     */
    public final Object state;

    // Runs the load directly when contacts permission is granted, otherwise requests it.
    public PhraseActionHandler(final c0_2 loadingState, final c0_2 errorState,
                               final c0_2 state,
                               final PermissionFlow contactsManager,
                               final LanguageEngine viewModel, final Context context,
                               final String pluginId, final String sync) {
        this.switchId = 0;
        this.context = context;
        this.phrase = contactsManager;
        this.viewModel = viewModel;
        this.loadingState = loadingState;
        this.errorState = errorState;
        this.text1 = pluginId;
        this.text2 = sync;
        this.state = state;
    }

    /**
     * Its parameters arrive in a different order from the fields, but each is stored under the
     * field with its name.
     */
    public PhraseActionHandler(final LanguageEngine viewModel, final c0_2 loadingState,
                               final Context context, final String text1, final String text2,
                               final String phrase, final String state, final c0_2 errorState) {
        this.switchId = 1;
        this.viewModel = viewModel;
        this.loadingState = loadingState;
        this.context = context;
        this.text1 = text1;
        this.text2 = text2;
        this.phrase = phrase;
        this.state = state;
        this.errorState = errorState;
    }

    /**
     * The scope goes into phrase and the device into text1, so invoke must cast these slots back
     * to c_2 and SyncDevice.
     */
    public PhraseActionHandler(final c_2 scope, final c0_2 loadingState,
                               final LanguageEngine viewModel, final SyncDevice device,
                               final Context context, final c0_2 errorState,
                               final c0_2 state, final c0_2 text2) {
        this.switchId = 2;
        this.phrase = scope;
        this.loadingState = loadingState;
        this.viewModel = viewModel;
        this.text1 = device;
        this.context = context;
        this.errorState = errorState;
        this.state = state;
        this.text2 = text2;
    }

    @Override
    public final Object invoke() {
        Unit u = Unit.a;
        // The alias names do not describe their contents: localError is text1, localLoading is
        // text2 and localImpl is phrase. Each case casts them to that switchId's types.
        Object localState = this.state;
        Object localImpl = this.phrase;
        Object localError = this.text1;
        Object localLoading = this.text2;
        switch (this.switchId) {
            case 0: {
                final k_2 pattern = PermissionUtils.whitespaceRegex;
                if (PermissionUtils.hasContactsPermission(this.context)) {
                    // With permission present, the stored loading and error holders and the two
                    // strings in text1 and text2 go straight to launchOnce, and state is left
                    // untouched.
                    AppUiKt.launchOnce(loadingState, errorState, viewModel, context, (String) localError, (String) localLoading);
                } else {
                    ((c0_2) localState).setValue(Boolean.TRUE);
                    ((PermissionFlow) localImpl).request();
                }
                break;
            }
            case 1: {
                c0_2 loadingState = this.loadingState;
                // Loading is marked before the job exists, and the same holder is given to the job
                // along with errorState.
                loadingState.setValue(Boolean.TRUE);
                LanguageEngine viewModel = this.viewModel;
                c_2 scope = viewModel.scope;
                c0_2 errorState = this.errorState;
                Context context = this.context;
                String text1 = (String) localError;
                String text2 = (String) localLoading;
                String phrase = (String) localImpl;
                String state = (String) localState;
                // The strings reach the job in the order text1, text2, phrase, state, which is the
                // second constructor's parameter order.
                x_2.v(scope, null, null, new LoadImeContentJob(viewModel,
                        context, text1, text2, phrase, state, loadingState, errorState, null), 3);
                break;
            }
            default: {
                // This path writes null, not a Boolean, to loadingState before starting the
                // revoke.
                this.loadingState.setValue(null);
                c_2 scope = (c_2) localImpl;
                // The stored scope serves both as the target handed to x_2.v and as an argument to
                // the action, alongside the device and three state holders.
                x_2.v(scope, null, null, new RevokeDeviceAction(
                        this.viewModel,
                        (SyncDevice) localError,
                        this.context,
                        scope,
                        this.errorState,
                        (c0_2) localState,
                        (c0_2) localLoading,
                        null), 3);
                break;
            }
        }
        return u;
    }
}
