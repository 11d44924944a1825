/*
 * A one-argument callback with three behaviours chosen by kind. Kind 0 launches a
 * RefreshItemCoroutine for a pack row on a coroutine scope. Kind 1 turns the contacts dictionary
 * setting on or off and requests permission when it is missing. Any other kind dispatches a
 * ValueMapper, reads a DispatchTask result and may queue or apply a choice. The four Object fields
 * hold different types per kind, so the constructor used must match the kind read by b.
 */
package app.ui3;

import android.content.Context;
import app.accessibility2.DeferredAction;
import app.engine.session.AcceptChoiceAction;
import app.engine.session.CandidateProvider;
import app.engine.session.PendingChoices;
import app.engine.session.ProspectiveHandle;
import app.ime.LanguageEngine;
import app.ime.PermissionUtils;
import app.ime.SettingsStore;
import app.support.ValueMapper;
import app.ui2.PermissionFlow;
import ime.session.DispatchTask;

public final class PermissionToggle implements R2.c_2 {

    public final int kind;
    public final Object filterMode;
    public final Object source;
    public final Object group;
    public final Object item;

    /**
     * Fixes kind 1 and the field layout it reads: the engine in filterMode, the Context in source,
     * the PermissionFlow in group and the switch holder in item.
     */
    public PermissionToggle(LanguageEngine languageEngine, Context context, PermissionFlow permissionFlow, K.c0_2 mutableState) {
        this.kind = 1;
        this.filterMode = languageEngine;
        this.source = context;
        this.group = permissionFlow;
        this.item = mutableState;
    }

    @Override // R2.c_2
    public final Object b(Object obj) {
        Object itemValue = this.item;
        Object obj2 = this.filterMode;
        Object obj3 = this.source;
        switch (this.kind) {
            case 0:
                boolean enabled = (Boolean) obj;
                RefreshItemCoroutine refreshItemCoroutine = new RefreshItemCoroutine((LanguageEngine) obj2, (String) this.group, (PackRow) itemValue, enabled, null);
                // source is cast to the coroutine scope here, and the coroutine carries the
                // engine, the group string, the row and the requested state.
                c3.x_2.v((h3.c_2) obj3, null, null, refreshItemCoroutine, 3);
                return C2.C.a;
            case 1:
                boolean enabled2 = (Boolean) obj;
                LanguageEngine languageEngine = (LanguageEngine) obj2;
                if (enabled2) {
                    Z2.k_2 pattern = PermissionUtils.pattern;
                    // The setting becomes true only when the permission is already held. Otherwise
                    // the setting is not written.
                    if (PermissionUtils.hasPermission((Context) obj3)) {
                        SettingsStore settings = languageEngine.settings;
                        settings.contactsDict.set(SettingsStore.propertyDelegates[18], true);
                    } else {
                        // Without the permission the switch stays off until it is granted
                        ((K.c0_2) itemValue).setValue(Boolean.FALSE);
                        ((PermissionFlow) this.group).requestPermission();
                    }
                } else {
                    // Switching off writes false without any permission check.
                    SettingsStore settings2 = languageEngine.settings;
                    settings2.contactsDict.set(SettingsStore.propertyDelegates[18], false);
                }
                return C2.C.a;
            default:
                long longValue = (Long) obj;
                ProspectiveHandle prospectiveHandle = (ProspectiveHandle) obj3;
                prospectiveHandle.handle.dispatch(new ValueMapper(3));
                Boolean result = (Boolean) ((DispatchTask) obj2).invoke();
                boolean booleanValue = result;
                // If either the DeferredAction or the provider's enabled check returns false, the
                // dispatch result is returned with nothing queued or applied.
                if (!((Boolean) ((DeferredAction) this.group).invoke()).booleanValue() || !((Boolean) ((CandidateProvider) itemValue).enabled.invoke()).booleanValue()) {
                    return result;
                }
                try {
                    CandidateProvider candidateProvider = prospectiveHandle.owner;
                    if (booleanValue) {
                        // A true result defers the choice by queueing a kind 1 DelayedUpdate,
                        // which carries this long and the handle.
                        candidateProvider.pending.enqueue(new DelayedUpdate(1, longValue, prospectiveHandle));
                    } else {
                        PendingChoices pendingChoices = candidateProvider.pending;
                        // A false result flushes the pending choices and dispatches an
                        // AcceptChoiceAction from the current position. Both happen under the
                        // pending lock, so the position read follows the flush.
                        synchronized (pendingChoices.lock) {
                            pendingChoices.flush();
                            long position = pendingChoices.position;
                            prospectiveHandle.handle.dispatch(new AcceptChoiceAction(position, longValue, 1));
                        }
                    }
                } catch (IllegalStateException unused) {
                }
                return result;
        }
    }

    /**
     * Generic constructor: the first argument goes to source and the second to filterMode, which
     * is not the order the fields are declared in.
     */
    public PermissionToggle(Object obj, Object obj2, Object obj3, Object obj4, int kind) {
        this.kind = kind;
        this.source = obj;
        this.filterMode = obj2;
        this.group = obj3;
        this.item = obj4;
    }
}
