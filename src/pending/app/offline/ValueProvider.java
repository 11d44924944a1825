/*
 * Serves many zero-argument reads over one LanguageEngine from a single class, with kind picking
 * the branch. A few branches launch a task, clear a setting, or assemble a composite such as
 * SyncGates or a WebSocket address. Several kinds repeat the same read; for example 0, 6, 11, 12,
 * 15, 18 and 25 each return getApiBaseUrl().
 */
package app.offline;

import app.compose.ComposeUpdater;
import app.functional.Action;
import app.ime.LanguageEngine;
import app.ime.LocaleUtils;
import app.ime.SettingsStore;
import app.ime.ui.GraphIntTask;
import app.sync.SyncGates;
import app.util.StringUtils;
import cn.alsano.ime.app.App;
import cn.alsano.ime.keyboard.ImeService;
import coroutine.CoroutineBuilders;
import ime.session.ImeComponents;
import kotlin.Unit;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Zero-argument accessor selected by {@code kind}; most kinds read one value from the
 * engine's settings or pack store.
 */
public final class ValueProvider implements Action {
    public final int kind;
    public final LanguageEngine owner;

    public ValueProvider(LanguageEngine owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Stays null unless a branch assigns it, which is what kind 23 returns when it cannot
        // build an address.
        Object result = null;
        // Only kind 4 uses this, as its value when isOnline is false.
        int defaultMode = 1;
        LanguageEngine owner = this.owner;
        switch (kind) {
            case 0:
                result = owner.settings.getApiBaseUrl();
                break;
            case 1: {
                int defaultEntry = App.DEFAULT_INDEX;
                GraphIntTask task = new GraphIntTask(owner, null);
                // Starts GraphIntTask in the engine's scope and returns Unit right away; the
                // task's outcome is not part of the result.
                CoroutineBuilders.launch(owner.scope, null, null, task, 3);
                result = unit;
                break;
            }
            case 2: {
                SettingsStore settings0 = owner.settings;
                // Index 50 of propertyDelegates picks the KProperty passed to autoBackup.get.
                KProperty property = SettingsStore.propertyDelegates[50];
                result = ComposeUpdater.wrap(settings0.autoBackup.get(property), K.W_2.i);
                break;
            }
            case 3:
                // Same value as kind 5.
                result = ComposeUpdater.wrap(owner.settings.getCurrentLanguage(), K.W_2.i);
                break;
            case 4:
                // Mode 2 when the settings snapshot reports isOnline, else 1.
                result = owner.settings.snapshot().isOnline ? 2 : defaultMode;
                break;
            case 5:
                result = ComposeUpdater.wrap(owner.settings.getCurrentLanguage(), K.W_2.i);
                break;
            case 6:
                result = owner.settings.getApiBaseUrl();
                break;
            case 7:
                // Kinds 7, 19 and 26 all return packStore.load().
                result = owner.packStore.load();
                break;
            case 8:
                // Kinds 8, 13, 16, 20 and 27 all return getOfflineMode2().
                result = owner.settings.getOfflineMode2();
                break;
            case 9:
                // Kind 9 and the default branch both return the Tibetan dialect value.
                result = owner.settings.getTibetanDialect().value;
                break;
            case 10:
                // Side effect only: sets the saved voice language to an empty string and returns
                // Unit.
                owner.settings.saveVoiceLanguage("");
                result = unit;
                break;
            case 11:
                result = owner.settings.getApiBaseUrl();
                break;
            case 12:
                result = owner.settings.getApiBaseUrl();
                break;
            case 13:
                result = owner.settings.getOfflineMode2();
                break;
            case 14: {
                SettingsStore settings1 = owner.settings;
                KProperty property2 = SettingsStore.propertyDelegates[41];
                // Read through delegate index 41.
                result = settings1.hotwordsEnabled.get(property2);
                break;
            }
            case 15:
                result = owner.settings.getApiBaseUrl();
                break;
            case 16:
                result = owner.settings.getOfflineMode2();
                break;
            case 17: {
                // SyncGates gets five flags in this order: downloader running, offline mode, then
                // fullscreenMode, cloudBackup and syncLexicon from delegate indexes 42, 43 and 44.
                // Swapping any of them would pass a flag into the wrong slot.
                boolean localStoreId0 = owner.packDownloader.downloader.isRunning();
                SettingsStore settings2 = owner.settings;
                boolean localStoreId1 = settings2.getOfflineMode2();
                KProperty[] properties = SettingsStore.propertyDelegates;
                KProperty property3 = properties[42];
                boolean localStoreId2 = settings2.fullscreenMode.get(property3);
                KProperty property4 = properties[43];
                boolean localStoreId3 = settings2.cloudBackup.get(property4);
                KProperty property5 = properties[44];
                boolean localStoreId4 = settings2.syncLexicon.get(property5);
                result = new SyncGates(localStoreId0, localStoreId1, localStoreId2, localStoreId3, localStoreId4);
                break;
            }
            case 18:
                result = owner.settings.getApiBaseUrl();
                break;
            case 19:
                result = owner.packStore.load();
                break;
            case 20:
                result = owner.settings.getOfflineMode2();
                break;
            case 21:
                result = owner.packStore.listAll();
                break;
            case 22:
                result = (List) owner.imeCore.lazyList.getValue();
                break;
            case 23: {
                // WebSocket sync address built from the API base URL and the stored token.
                String localStoreId = owner.packStore.load();
                // A null or blank token, or offline mode being on, leaves result null.
                if (localStoreId != null && !StringUtils.isBlankText(localStoreId)) {
                    SettingsStore settings = owner.settings;
                    if (!settings.getOfflineMode2()) {
                        // Trailing '/' characters are removed before "/api/v1/sync/ws?token=" is
                        // appended, avoiding a doubled slash; the stored token is concatenated as
                        // is.
                        String localStoreId2 = StringUtils.trimTrailing(settings.getApiBaseUrl(), '/');
                        String localStoreId3 = Z2.t_2.n0(Z2.t_2.n0(localStoreId2, "http://", "ws://"), "https://", "wss://");
                        result = localStoreId3 + "/api/v1/sync/ws?token=" + localStoreId;
                    }
                }
                break;
            }
            case 24: {
                ArrayList languages = LocaleUtils.supportedLanguages;
                // Returns the UI language as resolved by LocaleUtils rather than the raw setting.
                result = LocaleUtils.resolveLanguage(owner.settings.getUiLanguage());
                break;
            }
            case 25: {
                // Kinds 25 to 27 and the default read ImeService.Companion first, then return the
                // same values as kinds 0, 7, 8 and 9 respectively.
                ImeComponents companion = ImeService.Companion;
                result = owner.settings.getApiBaseUrl();
                break;
            }
            case 26: {
                ImeComponents companion = ImeService.Companion;
                result = owner.packStore.load();
                break;
            }
            case 27: {
                ImeComponents companion = ImeService.Companion;
                result = owner.settings.getOfflineMode2();
                break;
            }
            default: {
                ImeComponents companion = ImeService.Companion;
                result = owner.settings.getTibetanDialect().value;
                break;
            }
        }
        return result;
    }
}
