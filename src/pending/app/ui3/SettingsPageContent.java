package app.ui3;

import app.compose.BackupSpacing;
import app.compose.SettingsComponents;
import app.ime.ActionDispatcher;
import app.ime.CandidateContext;
import app.ime.DialectOption;
import app.ime.ImeSettingsSnapshot;
import app.ime.Language;
import app.ime.LanguageEngine;
import app.ime.LongPressSpeed;
import app.ime.ShiftState;
import app.ime.VoicePunctStyle;
import app.offline.ValueProvider;
import java.util.ArrayList;
import java.util.List;

// Composable content of the settings screen groups; index selects the group that is drawn.
public final class SettingsPageContent implements R2.e_2 {
    /**
     * Fixed at construction. Values 0 to 11 pick a named group. Every other value, negatives
     * included, falls to the default branch and draws the voice punctuation group.
     */
    public final int index;
    public final LanguageEngine viewModel;
    public final K.c0_2 settingsState;

    public SettingsPageContent(LanguageEngine viewModel, K.c0_2 settingsState, int index) {
        this.index = index;
        this.viewModel = viewModel;
        this.settingsState = settingsState;
    }

    /**
     * Draws the BO and UG toggles only when those languages are in Language.visibleLanguages. It
     * then always draws the candidate context choice and the extra text toggle.
     */
    private final Object buildTextSection(Object arg, Object changedFlags) {
        K.p_2 composer = (K.p_2) arg;
        // Nothing to recompose: let the composer skip this group.
        if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
            composer.L();
        } else {
            // This Q call is paired with the composer.p(false) right after the BO block. The pair
            // runs whether BO is visible or not, so the Q and p calls stay balanced on both paths.
            composer.Q(-1773503664);
            // The list is read once and reused for both the BO and UG checks, so both rows see the
            // same list within one pass.
            ArrayList visibleLanguages = Language.visibleLanguages;
            boolean boVisible = visibleLanguages.contains(Language.BO);
            // This marker is compared with composer.G() in every handler block of this method.
            K.W_2 empty = K.l_2.a;
            if (boVisible) {
                String boTitle = app.ezn.E.k(2131427992, composer);
                boolean boOptionEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).boOptionEnabled;
                composer.Q(-1773496366);
                boolean recreateBo = composer.h(viewModel);
                Object onBoOptionChange = composer.G();
                // A new handler is built only when composer.h(viewModel) is true or composer.G()
                // returned the K.l_2.a marker. Otherwise the earlier object is passed on
                // unchanged, so the row keeps the same handler instance across passes. Every
                // handler block in this file follows this shape.
                if (recreateBo || onBoOptionChange == empty) {
                    // The number is the only thing that differs between the handlers built in this
                    // method. It is what tells the BO, UG, context and extra handlers apart, so
                    // each value is used once here.
                    onBoOptionChange = new SettingsPrefSetter(viewModel, 21);
                    composer.a0(onBoOptionChange);
                }
                composer.p(false);
                SettingsComponents.toggleSetting(boTitle, boOptionEnabled, null, null, null, (R2.c_2) onBoOptionChange, composer, 0, 28);
            }
            composer.p(false);
            composer.Q(-1773492464);
            // The UG check sits inside the Q(-1773492464) / p(false) pair. Both calls run even
            // when UG is hidden, so the balance does not depend on the language list.
            if (visibleLanguages.contains(Language.UG)) {
                String ugTitle = app.ezn.E.k(2131428070, composer);
                boolean ugOptionEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).ugOptionEnabled;
                composer.Q(-1773485166);
                boolean recreateUg = composer.h(viewModel);
                Object onUgOptionChange = composer.G();
                if (recreateUg || onUgOptionChange == empty) {
                    onUgOptionChange = new SettingsPrefSetter(viewModel, 22);
                    composer.a0(onUgOptionChange);
                }
                composer.p(false);
                SettingsComponents.toggleSetting(ugTitle, ugOptionEnabled, null, null, null, (R2.c_2) onUgOptionChange, composer, 0, 28);
            }
            composer.p(false);
            String contextTitle = app.ezn.E.k(2131428008, composer);
            // The array order is the display order of the four choices. Each entry pairs a
            // CandidateContext value with its label.
            C2.l_2[] contextOptions = new C2.l_2[4];
            contextOptions[0] = new C2.l_2(CandidateContext.UNICODE, app.ezn.E.k(2131428012, composer));
            contextOptions[1] = new C2.l_2(CandidateContext.GB2010, app.ezn.E.k(2131428010, composer));
            contextOptions[2] = new C2.l_2(CandidateContext.ANDROID, app.ezn.E.k(2131428009, composer));
            contextOptions[3] = new C2.l_2(CandidateContext.MENKSOFT, app.ezn.E.k(2131428011, composer));
            List contextList = D2.n_2.g0(contextOptions);
            CandidateContext candidateContext = ((ImeSettingsSnapshot) settingsState.getValue()).candidateContext;
            composer.Q(-1773456652);
            boolean recreateContext = composer.h(viewModel);
            Object onContextChange = composer.G();
            if (recreateContext || onContextChange == empty) {
                onContextChange = new SettingsPrefSetter(viewModel, 23);
                composer.a0(onContextChange);
            }
            composer.p(false);
            // The stored candidateContext is passed as the current choice, and onContextChange
            // receives the picked value.
            SettingsComponents.titledChoiceGroup(contextTitle, contextList, candidateContext, null, null, (R2.c_2) onContextChange, composer, 0);
            String extraTitle = app.ezn.E.k(2131428033, composer);
            boolean extraTextOptionEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).extraTextOptionEnabled;
            composer.Q(-1773448438);
            boolean recreateExtra = composer.h(viewModel);
            Object onExtraChange = composer.G();
            if (recreateExtra || onExtraChange == empty) {
                onExtraChange = new SettingsPrefSetter(viewModel, 24);
                composer.a0(onExtraChange);
            }
            composer.p(false);
            SettingsComponents.toggleSetting(extraTitle, extraTextOptionEnabled, null, null, null, (R2.c_2) onExtraChange, composer, 0, 28);
        }
        return C2.C.a;
    }

    /**
     * Draws the fuzzy toggle, then the rule list only while fuzzyFlags is nonzero, then three
     * display toggles.
     */
    private final Object buildDisplaySection(Object arg, Object changedFlags) {
        K.p_2 composer = (K.p_2) arg;
        if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
            composer.L();
        } else {
            String fuzzyTitle = app.ezn.E.k(2131428083, composer);
            String fuzzySummary = app.ezn.E.k(2131428084, composer);
            // The toggle shows as on whenever any bit of fuzzyFlags is set. For example, 0 gives
            // off and 5 gives on.
            boolean fuzzyEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).fuzzyFlags != 0;
            composer.Q(-1773432619);
            boolean recreateFuzzy = composer.h(viewModel);
            Object onFuzzyToggle = composer.G();
            K.W_2 empty = K.l_2.a;
            if (recreateFuzzy || onFuzzyToggle == empty) {
                onFuzzyToggle = new SettingsPrefSetter(viewModel, 25);
                composer.a0(onFuzzyToggle);
            }
            composer.p(false);
            SettingsComponents.toggleSetting(fuzzyTitle, fuzzyEnabled, null, null, fuzzySummary, (R2.c_2) onFuzzyToggle, composer, 0, 12);
            // This Q call and the p(false) after the if bracket the rule list. Both run whether
            // fuzzyFlags is zero or not, so the calls balance whether or not the list is drawn.
            composer.Q(-1773428311);
            if (((ImeSettingsSnapshot) settingsState.getValue()).fuzzyFlags != 0) {
                // The whole flag word goes to PinyinRuleList, not just the on/off result used by
                // the toggle above.
                int fuzzyFlags = ((ImeSettingsSnapshot) settingsState.getValue()).fuzzyFlags;
                composer.Q(-1773423578);
                boolean recreateRules = composer.h(viewModel);
                Object onRulesChange = composer.G();
                if (recreateRules || onRulesChange == empty) {
                    onRulesChange = new SettingsPrefSetter(viewModel, 26);
                    composer.a0(onRulesChange);
                }
                composer.p(false);
                FuzzyPinyinSettings.PinyinRuleList(fuzzyFlags, (R2.c_2) onRulesChange, composer, 0);
            }
            composer.p(false);
            String displayTitle = app.ezn.E.k(2131428090, composer);
            boolean displayOptionEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).displayOptionEnabled;
            composer.Q(-1773415213);
            boolean recreateDisplay = composer.h(viewModel);
            Object onDisplayChange = composer.G();
            if (recreateDisplay || onDisplayChange == empty) {
                onDisplayChange = new SettingsPrefSetter(viewModel, 27);
                composer.a0(onDisplayChange);
            }
            composer.p(false);
            SettingsComponents.toggleSetting(displayTitle, displayOptionEnabled, null, null, null, (R2.c_2) onDisplayChange, composer, 0, 28);
            String secondaryTitle = app.ezn.E.k(2131428081, composer);
            boolean secondaryDisplayOptionEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).secondaryDisplayOptionEnabled;
            composer.Q(-1773406769);
            boolean recreateSecondary = composer.h(viewModel);
            Object onSecondaryChange = composer.G();
            if (recreateSecondary || onSecondaryChange == empty) {
                onSecondaryChange = new SettingsPrefSetter(viewModel, 28);
                composer.a0(onSecondaryChange);
            }
            composer.p(false);
            SettingsComponents.toggleSetting(secondaryTitle, secondaryDisplayOptionEnabled, null, null, null, (R2.c_2) onSecondaryChange, composer, 0, 28);
            String tertiaryTitle = app.ezn.E.k(2131428092, composer);
            boolean tertiaryDisplayOptionEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).tertiaryDisplayOptionEnabled;
            composer.Q(-1773398286);
            boolean recreateTertiary = composer.h(viewModel);
            Object onTertiaryChange = composer.G();
            if (recreateTertiary || onTertiaryChange == empty) {
                // This is the only row in the section whose handler is ActionDispatcher(viewModel,
                // 1) rather than SettingsPrefSetter.
                onTertiaryChange = new ActionDispatcher(viewModel, 1);
                composer.a0(onTertiaryChange);
            }
            composer.p(false);
            SettingsComponents.toggleSetting(tertiaryTitle, tertiaryDisplayOptionEnabled, null, null, null, (R2.c_2) onTertiaryChange, composer, 0, 28);
        }
        return C2.C.a;
    }

    /**
     * Draws four rows through T2.a_2.b. Each row is passed a resource id directly instead of a
     * resolved string, together with an icon that is built lazily where no getter exists.
     */
    private final Object buildFeatureSection(Object arg, Object changedFlags) {
        K.p_2 composer = (K.p_2) arg;
        if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
            composer.L();
        } else {
            // The vector icon is cached in a static field. It is built from path data only when
            // the field is null, then stored, so later passes reuse the same object and skip all
            // path work.
            j0.e_2 storiesIcon = l2.a_2.a_3;
            if (storiesIcon == null) {
                j0.d_2 builder = new j0.d_2("Outlined.AutoStories", false);
                app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                K.V0_2 path = A.k_2.d(22.47F, 5.2F);
                path.d(22.0F, 4.96F, 21.51F, 4.76F, 21.0F, 4.59F);
                path.q(12.03F);
                path.d(19.86F, 16.21F, 18.69F, 16.0F, 17.5F, 16.0F);
                path.e(-1.9F, 0.0F, -3.78F, 0.54F, -5.5F, 1.58F);
                path.p(5.48F);
                path.d(10.38F, 4.55F, 8.51F, 4.0F, 6.5F, 4.0F);
                path.d(4.71F, 4.0F, 3.02F, 4.44F, 1.53F, 5.2F);
                path.d(1.2F, 5.36F, 1.0F, 5.71F, 1.0F, 6.08F);
                path.q(12.08F);
                path.e(0.0F, 0.58F, 0.47F, 0.99F, 1.0F, 0.99F);
                path.e(0.16F, 0.0F, 0.32F, -0.04F, 0.48F, -0.12F);
                path.d(3.69F, 18.4F, 5.05F, 18.0F, 6.5F, 18.0F);
                path.e(2.07F, 0.0F, 3.98F, 0.82F, 5.5F, 2.0F);
                path.e(1.52F, -1.18F, 3.43F, -2.0F, 5.5F, -2.0F);
                path.e(1.45F, 0.0F, 2.81F, 0.4F, 4.02F, 1.04F);
                path.e(0.16F, 0.08F, 0.32F, 0.12F, 0.48F, 0.12F);
                path.e(0.52F, 0.0F, 1.0F, -0.41F, 1.0F, -0.99F);
                path.p(6.08F);
                path.d(23.0F, 5.71F, 22.8F, 5.36F, 22.47F, 5.2F);
                path.c();
                path.k(10.0F, 16.62F);
                path.d(8.86F, 16.21F, 7.69F, 16.0F, 6.5F, 16.0F);
                path.e(-1.19F, 0.0F, -2.36F, 0.21F, -3.5F, 0.62F);
                path.p(6.71F);
                path.d(4.11F, 6.24F, 5.28F, 6.0F, 6.5F, 6.0F);
                path.d(7.7F, 6.0F, 8.89F, 6.25F, 10.0F, 6.72F);
                path.p(16.62F);
                path.c();
                path.k(19.0F, 0.5F);
                path.j(-5.0F, 5.0F);
                path.p(15.0F);
                path.j(5.0F, -4.5F);
                path.p(0.5F);
                path.c();
                // This adds the finished path with its fill to the builder. builder.b() is called
                // only after every path has been added.
                j0.d_2.a(builder, path.d, fill);
                storiesIcon = builder.b();
                // Storing the icon here makes the null check above fail on every later pass.
                l2.a_2.a_3 = storiesIcon;
            }
            boolean storiesEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).storiesEnabled;
            composer.Q(-1313456382);
            boolean recreateStories = composer.h(viewModel);
            Object onStoriesChange = composer.G();
            K.W_2 empty = K.l_2.a;
            if (recreateStories || onStoriesChange == empty) {
                onStoriesChange = new SettingsCallback(viewModel, 7);
                composer.a0(onStoriesChange);
            }
            composer.p(false);
            T2.a_2.b(2131428048, storiesIcon, storiesEnabled, null, (R2.c_2) onStoriesChange, composer, 8);
            j0.e_2 hubIcon = T2.a_2.e;
            if (hubIcon == null) {
                j0.d_2 builder = new j0.d_2("Outlined.Hub", false);
                app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                K.V0_2 path = A.k_2.d(21.0F, 6.5F);
                path.e(-1.66F, 0.0F, -3.0F, 1.34F, -3.0F, 3.0F);
                path.e(0.0F, 0.07F, 0.0F, 0.14F, 0.01F, 0.21F);
                path.j(-2.03F, 0.68F);
                path.e(-0.64F, -1.21F, -1.82F, -2.09F, -3.22F, -2.32F);
                path.p(5.91F);
                path.d(14.04F, 5.57F, 15.0F, 4.4F, 15.0F, 3.0F);
                path.e(0.0F, -1.66F, -1.34F, -3.0F, -3.0F, -3.0F);
                path.m(9.0F, 1.34F, 9.0F, 3.0F);
                path.e(0.0F, 1.4F, 0.96F, 2.57F, 2.25F, 2.91F);
                path.q(2.16F);
                path.e(-1.4F, 0.23F, -2.58F, 1.11F, -3.22F, 2.32F);
                path.i(5.99F, 9.71F);
                path.d(6.0F, 9.64F, 6.0F, 9.57F, 6.0F, 9.5F);
                path.e(0.0F, -1.66F, -1.34F, -3.0F, -3.0F, -3.0F);
                path.n(-3.0F, 1.34F, -3.0F, 3.0F);
                path.n(1.34F, 3.0F, 3.0F, 3.0F);
                path.e(1.06F, 0.0F, 1.98F, -0.55F, 2.52F, -1.37F);
                path.j(2.03F, 0.68F);
                path.e(-0.2F, 1.29F, 0.17F, 2.66F, 1.09F, 3.69F);
                path.j(-1.41F, 1.77F);
                path.d(6.85F, 17.09F, 6.44F, 17.0F, 6.0F, 17.0F);
                path.e(-1.66F, 0.0F, -3.0F, 1.34F, -3.0F, 3.0F);
                path.n(1.34F, 3.0F, 3.0F, 3.0F);
                path.n(3.0F, -1.34F, 3.0F, -3.0F);
                path.e(0.0F, -0.68F, -0.22F, -1.3F, -0.6F, -1.8F);
                path.j(1.41F, -1.77F);
                path.e(1.36F, 0.76F, 3.02F, 0.75F, 4.37F, 0.0F);
                path.j(1.41F, 1.77F);
                path.d(15.22F, 18.7F, 15.0F, 19.32F, 15.0F, 20.0F);
                path.e(0.0F, 1.66F, 1.34F, 3.0F, 3.0F, 3.0F);
                path.n(3.0F, -1.34F, 3.0F, -3.0F);
                path.n(-1.34F, -3.0F, -3.0F, -3.0F);
                path.e(-0.44F, 0.0F, -0.85F, 0.09F, -1.23F, 0.26F);
                path.j(-1.41F, -1.77F);
                path.e(0.93F, -1.04F, 1.29F, -2.4F, 1.09F, -3.69F);
                path.j(2.03F, -0.68F);
                path.e(0.53F, 0.82F, 1.46F, 1.37F, 2.52F, 1.37F);
                path.e(1.66F, 0.0F, 3.0F, -1.34F, 3.0F, -3.0F);
                path.m(22.66F, 6.5F, 21.0F, 6.5F);
                path.c();
                path.k(3.0F, 10.5F);
                path.e(-0.55F, 0.0F, -1.0F, -0.45F, -1.0F, -1.0F);
                path.e(0.0F, -0.55F, 0.45F, -1.0F, 1.0F, -1.0F);
                path.n(1.0F, 0.45F, 1.0F, 1.0F);
                path.d(4.0F, 10.05F, 3.55F, 10.5F, 3.0F, 10.5F);
                path.c();
                path.k(6.0F, 21.0F);
                path.e(-0.55F, 0.0F, -1.0F, -0.45F, -1.0F, -1.0F);
                path.e(0.0F, -0.55F, 0.45F, -1.0F, 1.0F, -1.0F);
                path.n(1.0F, 0.45F, 1.0F, 1.0F);
                path.d(7.0F, 20.55F, 6.55F, 21.0F, 6.0F, 21.0F);
                path.c();
                path.k(11.0F, 3.0F);
                path.e(0.0F, -0.55F, 0.45F, -1.0F, 1.0F, -1.0F);
                path.n(1.0F, 0.45F, 1.0F, 1.0F);
                path.e(0.0F, 0.55F, -0.45F, 1.0F, -1.0F, 1.0F);
                path.m(11.0F, 3.55F, 11.0F, 3.0F);
                path.c();
                path.k(12.0F, 15.0F);
                path.e(-1.38F, 0.0F, -2.5F, -1.12F, -2.5F, -2.5F);
                path.e(0.0F, -1.38F, 1.12F, -2.5F, 2.5F, -2.5F);
                path.n(2.5F, 1.12F, 2.5F, 2.5F);
                path.d(14.5F, 13.88F, 13.38F, 15.0F, 12.0F, 15.0F);
                path.c();
                path.k(18.0F, 19.0F);
                path.e(0.55F, 0.0F, 1.0F, 0.45F, 1.0F, 1.0F);
                path.e(0.0F, 0.55F, -0.45F, 1.0F, -1.0F, 1.0F);
                path.n(-1.0F, -0.45F, -1.0F, -1.0F);
                path.d(17.0F, 19.45F, 17.45F, 19.0F, 18.0F, 19.0F);
                path.c();
                path.k(21.0F, 10.5F);
                path.e(-0.55F, 0.0F, -1.0F, -0.45F, -1.0F, -1.0F);
                path.e(0.0F, -0.55F, 0.45F, -1.0F, 1.0F, -1.0F);
                path.n(1.0F, 0.45F, 1.0F, 1.0F);
                path.d(22.0F, 10.05F, 21.55F, 10.5F, 21.0F, 10.5F);
                path.c();
                j0.d_2.a(builder, path.d, fill);
                // The chained assignment stores the built icon in the static field and in the
                // local in one step.
                hubIcon = T2.a_2.e = builder.b();
            }
            boolean hubEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).hubEnabled;
            composer.Q(-1313448483);
            boolean recreateHub = composer.h(viewModel);
            Object onHubChange = composer.G();
            if (recreateHub || onHubChange == empty) {
                onHubChange = new SettingsCallback(viewModel, 8);
                composer.a0(onHubChange);
            }
            composer.p(false);
            T2.a_2.b(2131428032, hubIcon, hubEnabled, null, (R2.c_2) onHubChange, composer, 8);
            // The BO note id is kept in a local and only passed on when BO is visible.
            Integer boNote = 2131427988;
            // When BO is not in visibleLanguages, the short text row gets null instead of the note
            // id.
            Integer shortTextNote = !Language.visibleLanguages.contains(Language.BO) ? null : boNote;
            j0.e_2 shortTextIcon = R1.f_2.u();
            boolean shortTextEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).shortTextEnabled;
            composer.Q(-1313436867);
            boolean recreateShortText = composer.h(viewModel);
            Object onShortTextChange = composer.G();
            if (recreateShortText || onShortTextChange == empty) {
                onShortTextChange = new SettingsCallback(viewModel, 9);
                composer.a0(onShortTextChange);
            }
            composer.p(false);
            // This is the only row in this section that passes a note. The other rows pass null in
            // that position, and this one also passes 0 instead of 8 as the last argument.
            T2.a_2.b(2131427987, shortTextIcon, shortTextEnabled, shortTextNote, (R2.c_2) onShortTextChange, composer, 0);
            j0.e_2 numbersIcon = B1.I_2.t0();
            boolean numberKeysEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).numberKeysEnabled;
            composer.Q(-1313429190);
            boolean recreateNumberKeys = composer.h(viewModel);
            Object onNumberKeysChange = composer.G();
            if (recreateNumberKeys || onNumberKeysChange == empty) {
                onNumberKeysChange = new SettingsCallback(viewModel, 10);
                composer.a0(onNumberKeysChange);
            }
            composer.p(false);
            T2.a_2.b(2131428037, numbersIcon, numberKeysEnabled, null, (R2.c_2) onNumberKeysChange, composer, 8);
            j0.e_2 quoteIcon = C1.x_2.e;
            if (quoteIcon == null) {
                j0.d_2 builder = new j0.d_2("Outlined.FormatQuote", false);
                app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                K.V0_2 path = new K.V0_2(2);
                path.k(18.62F, 18.0F);
                path.h(-5.24F);
                path.j(2.0F, -4.0F);
                path.i(13.0F, 14.0F);
                path.i(13.0F, 6.0F);
                path.h(8.0F);
                path.q(7.24F);
                path.i(18.62F, 18.0F);
                path.c();
                path.k(16.62F, 16.0F);
                path.h(0.76F);
                path.i(19.0F, 12.76F);
                path.i(19.0F, 8.0F);
                path.h(-4.0F);
                path.q(4.0F);
                path.h(3.62F);
                path.j(-2.0F, 4.0F);
                path.c();
                path.k(8.62F, 18.0F);
                path.i(3.38F, 18.0F);
                path.j(2.0F, -4.0F);
                path.i(3.0F, 14.0F);
                path.i(3.0F, 6.0F);
                path.h(8.0F);
                path.q(7.24F);
                path.i(8.62F, 18.0F);
                path.c();
                path.k(6.62F, 16.0F);
                path.h(0.76F);
                path.i(9.0F, 12.76F);
                path.i(9.0F, 8.0F);
                path.i(5.0F, 8.0F);
                path.q(4.0F);
                path.h(3.62F);
                path.j(-2.0F, 4.0F);
                path.c();
                j0.d_2.a(builder, path.d, fill);
                quoteIcon = builder.b();
                C1.x_2.e = quoteIcon;
            }
            boolean quoteEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).quoteEnabled;
            composer.Q(-1313421283);
            boolean recreateQuote = composer.h(viewModel);
            Object onQuoteChange = composer.G();
            if (recreateQuote || onQuoteChange == empty) {
                onQuoteChange = new SettingsCallback(viewModel, 11);
                composer.a0(onQuoteChange);
            }
            composer.p(false);
            T2.a_2.b(2131428049, quoteIcon, quoteEnabled, null, (R2.c_2) onQuoteChange, composer, 8);
        }
        return C2.C.a;
    }

    /**
     * Draws the hints, backspace and location toggles, each with an icon. It then draws a plain
     * item and the shift choice row.
     */
    private final Object buildAssistSection(Object arg, Object changedFlags) {
        K.p_2 composer = (K.p_2) arg;
        if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
            composer.L();
        } else {
            String hintsTitle = app.ezn.E.k(2131428051, composer);
            j0.e_2 lightbulbIcon = C1.x_2.f;
            if (lightbulbIcon == null) {
                j0.d_2 builder = new j0.d_2("Outlined.Lightbulb", false);
                app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                K.V0_2 path = A.k_2.d(9.0F, 21.0F);
                path.e(0.0F, 0.55F, 0.45F, 1.0F, 1.0F, 1.0F);
                path.h(4.0F);
                path.e(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
                path.q(-1.0F);
                path.i(9.0F, 20.0F);
                path.q(1.0F);
                path.c();
                path.k(12.0F, 2.0F);
                path.d(8.14F, 2.0F, 5.0F, 5.14F, 5.0F, 9.0F);
                path.e(0.0F, 2.38F, 1.19F, 4.47F, 3.0F, 5.74F);
                path.i(8.0F, 17.0F);
                path.e(0.0F, 0.55F, 0.45F, 1.0F, 1.0F, 1.0F);
                path.h(6.0F);
                path.e(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
                path.q(-2.26F);
                path.e(1.81F, -1.27F, 3.0F, -3.36F, 3.0F, -5.74F);
                path.e(0.0F, -3.86F, -3.14F, -7.0F, -7.0F, -7.0F);
                path.c();
                path.k(14.85F, 13.1F);
                path.j(-0.85F, 0.6F);
                path.i(14.0F, 16.0F);
                path.h(-4.0F);
                path.q(-2.3F);
                path.j(-0.85F, -0.6F);
                path.d(7.8F, 12.16F, 7.0F, 10.63F, 7.0F, 9.0F);
                path.e(0.0F, -2.76F, 2.24F, -5.0F, 5.0F, -5.0F);
                path.n(5.0F, 2.24F, 5.0F, 5.0F);
                path.e(0.0F, 1.63F, -0.8F, 3.16F, -2.15F, 4.1F);
                path.c();
                j0.d_2.a(builder, path.d, fill);
                lightbulbIcon = builder.b();
                C1.x_2.f = lightbulbIcon;
            }
            boolean hintsEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).hintsEnabled;
            composer.Q(-1313408924);
            boolean recreateHints = composer.h(viewModel);
            Object onHintsChange = composer.G();
            K.W_2 empty = K.l_2.a;
            if (recreateHints || onHintsChange == empty) {
                onHintsChange = new SettingsCallback(viewModel, 12);
                composer.a0(onHintsChange);
            }
            composer.p(false);
            SettingsComponents.toggleSetting(hintsTitle, hintsEnabled, null, lightbulbIcon, null, (R2.c_2) onHintsChange, composer, 0, 20);
            String backspaceTitle = app.ezn.E.k(2131428050, composer);
            j0.e_2 backspaceIcon = K1.f_2.a_3;
            if (backspaceIcon == null) {
                // true is passed only for the AutoMirrored icons in this file, this one and
                // VolumeUp. Every other icon passes false.
                j0.d_2 builder = new j0.d_2("AutoMirrored.Outlined.Backspace", true);
                app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                K.V0_2 path = new K.V0_2(2);
                path.k(22.0F, 3.0F);
                path.i(7.0F, 3.0F);
                path.e(-0.69F, 0.0F, -1.23F, 0.35F, -1.59F, 0.88F);
                path.i(0.0F, 12.0F);
                path.j(5.41F, 8.11F);
                path.e(0.36F, 0.53F, 0.9F, 0.89F, 1.59F, 0.89F);
                path.h(15.0F);
                path.e(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                path.i(24.0F, 5.0F);
                path.e(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
                path.c();
                path.k(22.0F, 19.0F);
                path.i(7.07F, 19.0F);
                path.i(2.4F, 12.0F);
                path.j(4.66F, -7.0F);
                path.i(22.0F, 5.0F);
                path.q(14.0F);
                path.c();
                path.k(10.41F, 17.0F);
                path.i(14.0F, 13.41F);
                path.i(17.59F, 17.0F);
                path.i(19.0F, 15.59F);
                path.i(15.41F, 12.0F);
                path.i(19.0F, 8.41F);
                path.i(17.59F, 7.0F);
                path.i(14.0F, 10.59F);
                path.i(10.41F, 7.0F);
                path.i(9.0F, 8.41F);
                path.i(12.59F, 12.0F);
                path.i(9.0F, 15.59F);
                path.c();
                j0.d_2.a(builder, path.d, fill);
                backspaceIcon = K1.f_2.a_3 = builder.b();
            }
            boolean backspaceOptionEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).backspaceOptionEnabled;
            composer.Q(-1313399257);
            boolean recreateBackspace = composer.h(viewModel);
            Object onBackspaceChange = composer.G();
            if (recreateBackspace || onBackspaceChange == empty) {
                onBackspaceChange = new SettingsCallback(viewModel, 13);
                composer.a0(onBackspaceChange);
            }
            composer.p(false);
            SettingsComponents.toggleSetting(backspaceTitle, backspaceOptionEnabled, null, backspaceIcon, null, (R2.c_2) onBackspaceChange, composer, 0, 20);
            String locationTitle = app.ezn.E.k(2131428052, composer);
            j0.e_2 locationIcon = z3.d_2.e;
            if (locationIcon == null) {
                j0.d_2 builder = new j0.d_2("Outlined.MyLocation", false);
                app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                K.V0_2 path = A.k_2.d(12.0F, 8.0F);
                path.e(-2.21F, 0.0F, -4.0F, 1.79F, -4.0F, 4.0F);
                path.n(1.79F, 4.0F, 4.0F, 4.0F);
                path.n(4.0F, -1.79F, 4.0F, -4.0F);
                path.n(-1.79F, -4.0F, -4.0F, -4.0F);
                path.c();
                path.k(20.94F, 11.0F);
                path.e(-0.46F, -4.17F, -3.77F, -7.48F, -7.94F, -7.94F);
                path.i(13.0F, 1.0F);
                path.h(-2.0F);
                path.q(2.06F);
                path.d(6.83F, 3.52F, 3.52F, 6.83F, 3.06F, 11.0F);
                path.i(1.0F, 11.0F);
                path.q(2.0F);
                path.h(2.06F);
                path.e(0.46F, 4.17F, 3.77F, 7.48F, 7.94F, 7.94F);
                path.i(11.0F, 23.0F);
                path.h(2.0F);
                path.q(-2.06F);
                path.e(4.17F, -0.46F, 7.48F, -3.77F, 7.94F, -7.94F);
                path.i(23.0F, 13.0F);
                path.q(-2.0F);
                path.h(-2.06F);
                path.c();
                path.k(12.0F, 19.0F);
                path.e(-3.87F, 0.0F, -7.0F, -3.13F, -7.0F, -7.0F);
                path.n(3.13F, -7.0F, 7.0F, -7.0F);
                path.n(7.0F, 3.13F, 7.0F, 7.0F);
                path.n(-3.13F, 7.0F, -7.0F, 7.0F);
                path.c();
                j0.d_2.a(builder, path.d, fill);
                locationIcon = z3.d_2.e = builder.b();
            }
            boolean locationEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).locationEnabled;
            composer.Q(-1313389944);
            boolean recreateLocation = composer.h(viewModel);
            Object onLocationChange = composer.G();
            if (recreateLocation || onLocationChange == empty) {
                onLocationChange = new SettingsCallback(viewModel, 14);
                composer.a0(onLocationChange);
            }
            composer.p(false);
            SettingsComponents.toggleSetting(locationTitle, locationEnabled, null, locationIcon, null, (R2.c_2) onLocationChange, composer, 0, 20);
            // A plain item with T2.a_2.t() as its third argument. No change handler is passed to
            // it.
            SettingsComponents.settingItem(app.ezn.E.k(2131428059, composer), null, T2.a_2.t(), null, null, null, composer, 0, 58);
            // The array order is the display order: AUTO, ON, OFF.
            C2.l_2[] shiftOptions = new C2.l_2[3];
            shiftOptions[0] = new C2.l_2(ShiftState.AUTO, app.ezn.E.k(2131428102, composer));
            shiftOptions[1] = new C2.l_2(ShiftState.ON, app.ezn.E.k(2131428104, composer));
            shiftOptions[2] = new C2.l_2(ShiftState.OFF, app.ezn.E.k(2131428103, composer));
            List shiftList = D2.n_2.g0(shiftOptions);
            ShiftState shiftState = ((ImeSettingsSnapshot) settingsState.getValue()).shiftState;
            // The shift row is the only row in this section given a modifier. It gets sidePadding
            // at both sides, nothing on top, and bottomPadding below.
            W.n_2 modifier = W.n_2.a;
            float sidePadding = BackupSpacing.sidePadding;
            W.q_2 paddedModifier = androidx.compose.foundation.layout.b_2.h(modifier, sidePadding, 0.0F, sidePadding, BackupSpacing.bottomPadding, 2);
            composer.Q(-1313361791);
            boolean recreateShift = composer.h(viewModel);
            Object onShiftChange = composer.G();
            if (recreateShift || onShiftChange == empty) {
                onShiftChange = new SettingsCallback(viewModel, 15);
                composer.a0(onShiftChange);
            }
            composer.p(false);
            SettingsComponents.choiceRow(shiftList, shiftState, paddedModifier, (R2.c_2) onShiftChange, composer, 384, 0);
        }
        return C2.C.a;
    }

    /**
     * Draws the spellcheck and abc rows through T2.a_2.b, then the text option toggle with its
     * lazily built icon.
     */
    private final Object buildColorSection(Object arg, Object changedFlags) {
        K.p_2 composer = (K.p_2) arg;
        if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
            composer.L();
        } else {
            j0.e_2 spellcheckIcon = l2.a_2.Y();
            boolean spellcheckEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).spellcheckEnabled;
            composer.Q(-1313349888);
            boolean recreateSpellcheck = composer.h(viewModel);
            Object onSpellcheckChange = composer.G();
            K.W_2 empty = K.l_2.a;
            if (recreateSpellcheck || onSpellcheckChange == empty) {
                onSpellcheckChange = new SettingsCallback(viewModel, 16);
                composer.a0(onSpellcheckChange);
            }
            composer.p(false);
            T2.a_2.b(2131428069, spellcheckIcon, spellcheckEnabled, null, (R2.c_2) onSpellcheckChange, composer, 8);
            j0.e_2 abcIcon = B1.I_2.p0();
            boolean abcEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).abcEnabled;
            composer.Q(-1313340321);
            boolean recreateAbc = composer.h(viewModel);
            Object onAbcChange = composer.G();
            if (recreateAbc || onAbcChange == empty) {
                onAbcChange = new SettingsCallback(viewModel, 17);
                composer.a0(onAbcChange);
            }
            composer.p(false);
            T2.a_2.b(2131428067, abcIcon, abcEnabled, null, (R2.c_2) onAbcChange, composer, 8);
            String textColorTitle = app.ezn.E.k(2131428002, composer);
            j0.e_2 textColorIcon = z3.l_2.c;
            if (textColorIcon == null) {
                j0.d_2 builder = new j0.d_2("Outlined.FormatColorText", false);
                app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                K.V0_2 path = new K.V0_2(2);
                path.k(2.0F, 20.0F);
                path.h(20.0F);
                path.q(4.0F);
                path.g(2.0F);
                path.p(20.0F);
                path.c();
                path.k(5.49F, 17.0F);
                path.h(2.42F);
                path.j(1.27F, -3.58F);
                path.h(5.65F);
                path.i(16.09F, 17.0F);
                path.h(2.42F);
                path.i(13.25F, 3.0F);
                path.h(-2.5F);
                path.i(5.49F, 17.0F);
                path.c();
                path.k(9.91F, 11.39F);
                path.j(2.03F, -5.79F);
                path.h(0.12F);
                path.j(2.03F, 5.79F);
                path.g(9.91F);
                path.c();
                j0.d_2.a(builder, path.d, fill);
                textColorIcon = z3.l_2.c = builder.b();
            }
            boolean textColorEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).textColorEnabled;
            composer.Q(-1313330912);
            boolean recreateTextColor = composer.h(viewModel);
            Object onTextColorChange = composer.G();
            if (recreateTextColor || onTextColorChange == empty) {
                onTextColorChange = new SettingsCallback(viewModel, 18);
                composer.a0(onTextColorChange);
            }
            composer.p(false);
            SettingsComponents.toggleSetting(textColorTitle, textColorEnabled, null, textColorIcon, null, (R2.c_2) onTextColorChange, composer, 0, 20);
        }
        return C2.C.a;
    }

    /**
     * Draws a "none" row and one row per language, then the dialect choice when BO is involved.
     */
    private final Object buildLanguageSection(Object arg, Object changedFlags) {
        K.p_2 composer = (K.p_2) arg;
        if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
            composer.L();
        } else {
            String noneTitle = app.ezn.E.k(2131428075, composer);
            // The "none" row counts as selected only when selectedLanguageCode has length zero.
            // Any non-empty code leaves it unselected.
            boolean noneSelected = ((ImeSettingsSnapshot) settingsState.getValue()).selectedLanguageCode.length() == 0;
            composer.Q(1995639790);
            boolean recreateNone = composer.h(viewModel);
            Object onNoneSelect = composer.G();
            K.W_2 empty = K.l_2.a;
            if (recreateNone || onNoneSelect == empty) {
                // The "none" row uses ValueProvider and is cast to R2.a_2, while the toggles in
                // this file cast their handlers to R2.c_2.
                onNoneSelect = new ValueProvider(viewModel, 10);
                composer.a0(onNoneSelect);
            }
            composer.p(false);
            l2.a_2.q(noneTitle, noneSelected, null, null, false, null, (R2.a_2) onNoneSelect, composer, 0);
            // This Q call and the p(false) after the loop bracket the whole language loop. Each
            // iteration adds its own Q/p pair around its handler block, so an empty language list
            // still leaves the calls balanced.
            composer.Q(1995642414);
            // This loops over allLanguages, not visibleLanguages, so every language gets a row, in
            // list order. An empty list leaves only the "none" row.
            for (Language language : (ArrayList<Language>) Language.allLanguages) {
                String label = app.ezn.E.k(language.labelResId(), composer);
                // A row is selected when its code equals the stored code. If two languages shared
                // a code, both rows would show as selected.
                boolean selected = ((ImeSettingsSnapshot) settingsState.getValue()).selectedLanguageCode.equals(language.code);
                composer.Q(1995649813);
                // The checks are joined with | rather than ||, so composer.f(language) runs on
                // every pass, even when composer.h(viewModel) is already true. With
                // short-circuiting, that call would be skipped on some passes and not on others.
                boolean recreateSelect = composer.h(viewModel) | composer.f(language);
                Object onSelect = composer.G();
                if (recreateSelect || onSelect == empty) {
                    // The action captures this iteration's language, so each row gets its own
                    // action. The composer.f(language) result above decides whether that row's
                    // action is rebuilt.
                    onSelect = new LanguageSelectAction(viewModel, language, 0);
                    composer.a0(onSelect);
                }
                composer.p(false);
                l2.a_2.q(label, selected, null, null, false, null, (R2.a_2) onSelect, composer, 0);
            }
            composer.p(false);
            Language currentLanguage = ((ImeSettingsSnapshot) settingsState.getValue()).language;
            Language tibetan = Language.BO;
            // Either condition is enough: BO as the current language, or BO's code as the selected
            // code, even when the two disagree.
            if (currentLanguage == tibetan || ((ImeSettingsSnapshot) settingsState.getValue()).selectedLanguageCode.equals(tibetan.code)) {
                String dialectTitle = app.ezn.E.k(2131428066, composer);
                // This Q/p pair wraps only the building of the three dialect options. The handler
                // block below opens its own pair.
                composer.Q(-657493766);
                // The array order is the display order: WZ, AD, KB.
                C2.l_2[] dialectOptions = new C2.l_2[3];
                dialectOptions[0] = new C2.l_2(DialectOption.WZ, app.ezn.E.k(2131428152, composer));
                dialectOptions[1] = new C2.l_2(DialectOption.AD, app.ezn.E.k(2131428150, composer));
                dialectOptions[2] = new C2.l_2(DialectOption.KB, app.ezn.E.k(2131428151, composer));
                List dialectList = D2.n_2.g0(dialectOptions);
                composer.p(false);
                DialectOption dialect = ((ImeSettingsSnapshot) settingsState.getValue()).dialect;
                composer.Q(1995667535);
                boolean recreateDialect = composer.h(viewModel);
                Object onDialectChange = composer.G();
                if (recreateDialect || onDialectChange == empty) {
                    onDialectChange = new SettingsCallback(viewModel, 22);
                    composer.a0(onDialectChange);
                }
                composer.p(false);
                SettingsComponents.titledChoiceGroup(dialectTitle, dialectList, dialect, null, null, (R2.c_2) onDialectChange, composer, 0);
            }
        }
        return C2.C.a;
    }

    /**
     * Dispatches on index. Cases 5 to 9 and 11 go to helper methods, and the rest are inline.
     * Every path, including the skip path, returns C2.C.a.
     */
    @Override
    public final Object invoke(Object arg, Object changedFlags) {
        C2.C unit = C2.C.a;
        // This marker is compared with the object from composer.G() in every inline case, to
        // decide whether a handler must be built.
        K.W_2 empty = K.l_2.a;
        switch (this.index) {
            case 0: {
                K.p_2 composer = (K.p_2) arg;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                } else {
                    String numberedListTitle = app.ezn.E.k(2131427990, composer);
                    j0.e_2 numberedListIcon = B1.I_2.e;
                    if (numberedListIcon == null) {
                        j0.d_2 builder = new j0.d_2("Outlined.FormatListNumbered", false);
                        app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                        K.V0_2 path = new K.V0_2(2);
                        path.k(2.0F, 17.0F);
                        path.h(2.0F);
                        path.q(0.5F);
                        path.i(3.0F, 17.5F);
                        path.q(1.0F);
                        path.h(1.0F);
                        path.q(0.5F);
                        path.i(2.0F, 19.0F);
                        path.q(1.0F);
                        path.h(3.0F);
                        path.q(-4.0F);
                        path.i(2.0F, 16.0F);
                        path.q(1.0F);
                        path.c();
                        path.k(3.0F, 8.0F);
                        path.h(1.0F);
                        path.i(4.0F, 4.0F);
                        path.i(2.0F, 4.0F);
                        path.q(1.0F);
                        path.h(1.0F);
                        path.q(3.0F);
                        path.c();
                        path.k(2.0F, 11.0F);
                        path.h(1.8F);
                        path.i(2.0F, 13.1F);
                        path.q(0.9F);
                        path.h(3.0F);
                        path.q(-1.0F);
                        path.i(3.2F, 13.0F);
                        path.i(5.0F, 10.9F);
                        path.i(5.0F, 10.0F);
                        path.i(2.0F, 10.0F);
                        path.q(1.0F);
                        path.c();
                        path.k(7.0F, 5.0F);
                        path.q(2.0F);
                        path.h(14.0F);
                        path.i(21.0F, 5.0F);
                        path.i(7.0F, 5.0F);
                        path.c();
                        path.k(7.0F, 19.0F);
                        path.h(14.0F);
                        path.q(-2.0F);
                        path.i(7.0F, 17.0F);
                        path.q(2.0F);
                        path.c();
                        path.k(7.0F, 13.0F);
                        path.h(14.0F);
                        path.q(-2.0F);
                        path.i(7.0F, 11.0F);
                        path.q(2.0F);
                        path.c();
                        j0.d_2.a(builder, path.d, fill);
                        numberedListIcon = builder.b();
                        B1.I_2.e = numberedListIcon;
                    }
                    boolean numberedListEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).numberedListEnabled;
                    composer.Q(-325762435);
                    boolean recreateNumberedList = composer.h(viewModel);
                    Object onNumberedListChange = composer.G();
                    if (recreateNumberedList || onNumberedListChange == empty) {
                        onNumberedListChange = new SettingsPrefSetter(viewModel, 5);
                        composer.a0(onNumberedListChange);
                    }
                    composer.p(false);
                    // Each switch row also gets S.f_2.b with its own key and a FilterMode over the
                    // same settingsState. The FilterMode numbers run 4, 5, 6, 7, 2, 3 in row
                    // order.
                    SettingsComponents.switchSetting(numberedListTitle, numberedListEnabled, null, null, numberedListIcon, (R2.c_2) onNumberedListChange, S.f_2.b(1920657293, new FilterMode(settingsState, 4), composer), composer, 1572864);
                    String dataArrayTitle = app.ezn.E.k(2131428047, composer);
                    j0.e_2 dataArrayIcon = C1.x_2.d;
                    if (dataArrayIcon == null) {
                        j0.d_2 builder = new j0.d_2("Outlined.DataArray", false);
                        long black;
                        // The value is held in black so the second path's fill is built from the
                        // same value without reading d0.s_2.b again.
                        app.config.O_2 fill = new app.config.O_2(black = d0.s_2.b);
                        K.V0_2 path = new K.V0_2(2);
                        path.k(15.0F, 4.0F);
                        path.j(0.0F, 2.0F);
                        path.j(3.0F, 0.0F);
                        path.j(0.0F, 12.0F);
                        path.j(-3.0F, 0.0F);
                        path.j(0.0F, 2.0F);
                        path.j(5.0F, 0.0F);
                        path.j(0.0F, -16.0F);
                        path.c();
                        j0.d_2.a(builder, path.d, fill);
                        // Each path gets its own fill object, and both are built from the same
                        // value.
                        app.config.O_2 fill2 = new app.config.O_2(black);
                        K.V0_2 path2 = new K.V0_2(2);
                        path2.k(4.0F, 20.0F);
                        path2.j(5.0F, 0.0F);
                        path2.j(0.0F, -2.0F);
                        path2.j(-3.0F, 0.0F);
                        path2.j(0.0F, -12.0F);
                        path2.j(3.0F, 0.0F);
                        path2.j(0.0F, -2.0F);
                        path2.j(-5.0F, 0.0F);
                        path2.c();
                        j0.d_2.a(builder, path2.d, fill2);
                        dataArrayIcon = builder.b();
                        C1.x_2.d = dataArrayIcon;
                    }
                    boolean dataArrayEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).dataArrayEnabled;
                    composer.Q(-325747236);
                    boolean recreateDataArray = composer.h(viewModel);
                    Object onDataArrayChange = composer.G();
                    if (recreateDataArray || onDataArrayChange == empty) {
                        onDataArrayChange = new SettingsPrefSetter(viewModel, 6);
                        composer.a0(onDataArrayChange);
                    }
                    composer.p(false);
                    SettingsComponents.switchSetting(dataArrayTitle, dataArrayEnabled, null, null, dataArrayIcon, (R2.c_2) onDataArrayChange, S.f_2.b(-510072778, new FilterMode(settingsState, 5), composer), composer, 1572864);
                    String numberRowTitle = app.ezn.E.k(2131428060, composer);
                    // The same icon getter is used for the number key rows in section 7 and in the
                    // default branch.
                    j0.e_2 numbersIcon = B1.I_2.t0();
                    boolean numberRowEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).numberRowEnabled;
                    composer.Q(-325729695);
                    boolean recreateNumberRow = composer.h(viewModel);
                    Object onNumberRowChange = composer.G();
                    if (recreateNumberRow || onNumberRowChange == empty) {
                        onNumberRowChange = new SettingsPrefSetter(viewModel, 7);
                        composer.a0(onNumberRowChange);
                    }
                    composer.p(false);
                    SettingsComponents.switchSetting(numberRowTitle, numberRowEnabled, null, null, numbersIcon, (R2.c_2) onNumberRowChange, S.f_2.b(262969173, new FilterMode(settingsState, 6), composer), composer, 1572864);
                    String moreOptionsTitle = app.ezn.E.k(2131428091, composer);
                    j0.e_2 moreIcon = l2.a_2.e;
                    if (moreIcon == null) {
                        j0.d_2 builder = new j0.d_2("Outlined.MoreHoriz", false);
                        app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                        K.V0_2 path = A.k_2.d(6.0F, 10.0F);
                        path.e(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.n(0.9F, 2.0F, 2.0F, 2.0F);
                        path.n(2.0F, -0.9F, 2.0F, -2.0F);
                        path.n(-0.9F, -2.0F, -2.0F, -2.0F);
                        path.c();
                        path.k(18.0F, 10.0F);
                        path.e(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.n(0.9F, 2.0F, 2.0F, 2.0F);
                        path.n(2.0F, -0.9F, 2.0F, -2.0F);
                        path.n(-0.9F, -2.0F, -2.0F, -2.0F);
                        path.c();
                        path.k(12.0F, 10.0F);
                        path.e(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.n(0.9F, 2.0F, 2.0F, 2.0F);
                        path.n(2.0F, -0.9F, 2.0F, -2.0F);
                        path.n(-0.9F, -2.0F, -2.0F, -2.0F);
                        path.c();
                        j0.d_2.a(builder, path.d, fill);
                        moreIcon = builder.b();
                        l2.a_2.e = moreIcon;
                    }
                    boolean moreOptionsEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).moreOptionsEnabled;
                    composer.Q(-325711812);
                    boolean recreateMore = composer.h(viewModel);
                    Object onMoreChange = composer.G();
                    if (recreateMore || onMoreChange == empty) {
                        onMoreChange = new SettingsPrefSetter(viewModel, 8);
                        composer.a0(onMoreChange);
                    }
                    composer.p(false);
                    SettingsComponents.switchSetting(moreOptionsTitle, moreOptionsEnabled, null, null, moreIcon, (R2.c_2) onMoreChange, S.f_2.b(1036011124, new FilterMode(settingsState, 7), composer), composer, 1572864);
                    String translateTitle = app.ezn.E.k(2131428089, composer);
                    j0.e_2 translateIcon = C1.x_2.C();
                    boolean translateEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).translateEnabled;
                    composer.Q(-325696738);
                    boolean recreateTranslate = composer.h(viewModel);
                    Object onTranslateChange = composer.G();
                    if (recreateTranslate || onTranslateChange == empty) {
                        onTranslateChange = new SettingsPrefSetter(viewModel, 9);
                        composer.a0(onTranslateChange);
                    }
                    composer.p(false);
                    SettingsComponents.switchSetting(translateTitle, translateEnabled, null, null, translateIcon, (R2.c_2) onTranslateChange, S.f_2.b(1809053075, new FilterMode(settingsState, 2), composer), composer, 1572864);
                    String reactionTitle = app.ezn.E.k(2131428006, composer);
                    j0.e_2 reactionIcon = R1.f_2.c;
                    if (reactionIcon == null) {
                        j0.d_2 builder = new j0.d_2("Outlined.AddReaction", false);
                        app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                        K.V0_2 path = A.k_2.d(7.0F, 9.5F);
                        path.d(7.0F, 8.67F, 7.67F, 8.0F, 8.5F, 8.0F);
                        path.m(10.0F, 8.67F, 10.0F, 9.5F);
                        path.e(0.0F, 0.83F, -0.67F, 1.5F, -1.5F, 1.5F);
                        path.m(7.0F, 10.33F, 7.0F, 9.5F);
                        path.c();
                        path.k(12.0F, 17.5F);
                        path.e(2.33F, 0.0F, 4.31F, -1.46F, 5.11F, -3.5F);
                        path.g(6.89F);
                        path.d(7.69F, 16.04F, 9.67F, 17.5F, 12.0F, 17.5F);
                        path.c();
                        path.k(15.5F, 11.0F);
                        path.e(0.83F, 0.0F, 1.5F, -0.67F, 1.5F, -1.5F);
                        path.d(17.0F, 8.67F, 16.33F, 8.0F, 15.5F, 8.0F);
                        path.m(14.0F, 8.67F, 14.0F, 9.5F);
                        path.d(14.0F, 10.33F, 14.67F, 11.0F, 15.5F, 11.0F);
                        path.c();
                        path.k(22.0F, 1.0F);
                        path.h(-2.0F);
                        path.q(2.0F);
                        path.h(-2.0F);
                        path.q(2.0F);
                        path.h(2.0F);
                        path.q(2.0F);
                        path.h(2.0F);
                        path.p(5.0F);
                        path.h(2.0F);
                        path.p(3.0F);
                        path.h(-2.0F);
                        path.p(1.0F);
                        path.c();
                        path.k(20.0F, 12.0F);
                        path.e(0.0F, 4.42F, -3.58F, 8.0F, -8.0F, 8.0F);
                        path.n(-8.0F, -3.58F, -8.0F, -8.0F);
                        path.e(0.0F, -4.42F, 3.58F, -8.0F, 8.0F, -8.0F);
                        path.e(1.46F, 0.0F, 2.82F, 0.4F, 4.0F, 1.08F);
                        path.p(2.84F);
                        path.d(14.77F, 2.3F, 13.42F, 2.0F, 11.99F, 2.0F);
                        path.d(6.47F, 2.0F, 2.0F, 6.48F, 2.0F, 12.0F);
                        path.e(0.0F, 5.52F, 4.47F, 10.0F, 9.99F, 10.0F);
                        path.d(17.52F, 22.0F, 22.0F, 17.52F, 22.0F, 12.0F);
                        path.e(0.0F, -1.05F, -0.17F, -2.05F, -0.47F, -3.0F);
                        path.h(-2.13F);
                        path.d(19.78F, 9.93F, 20.0F, 10.94F, 20.0F, 12.0F);
                        path.c();
                        j0.d_2.a(builder, path.d, fill);
                        reactionIcon = builder.b();
                        R1.f_2.c = reactionIcon;
                    }
                    boolean reactionEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).reactionEnabled;
                    composer.Q(-325681604);
                    boolean recreateReaction = composer.h(viewModel);
                    Object onReactionChange = composer.G();
                    if (recreateReaction || onReactionChange == empty) {
                        onReactionChange = new SettingsPrefSetter(viewModel, 10);
                        composer.a0(onReactionChange);
                    }
                    composer.p(false);
                    SettingsComponents.switchSetting(reactionTitle, reactionEnabled, null, null, reactionIcon, (R2.c_2) onReactionChange, S.f_2.b(-1712872270, new FilterMode(settingsState, 3), composer), composer, 1572864);
                }
                return unit;
            }
            case 1: {
                K.p_2 composer = (K.p_2) arg;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                } else {
                    String offlineTitle = app.ezn.E.k(2131428040, composer);
                    String offlineSummary = app.ezn.E.k(2131428041, composer);
                    j0.e_2 offlineIcon = R1.f_2.s();
                    boolean offlineEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).offlineEnabled;
                    composer.Q(-325656325);
                    boolean recreateOffline = composer.h(viewModel);
                    Object onOfflineChange = composer.G();
                    if (recreateOffline || onOfflineChange == empty) {
                        onOfflineChange = new SettingsPrefSetter(viewModel, 11);
                        composer.a0(onOfflineChange);
                    }
                    composer.p(false);
                    // This is the only row in this case, so the section shows just the offline
                    // toggle, with its icon and summary.
                    SettingsComponents.toggleSetting(offlineTitle, offlineEnabled, null, offlineIcon, offlineSummary, (R2.c_2) onOfflineChange, composer, 0, 4);
                }
                return unit;
            }
            case 2: {
                K.p_2 composer = (K.p_2) arg;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                } else {
                    String clipboardTitle = app.ezn.E.k(2131428000, composer);
                    boolean clipboardEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).clipboardEnabled;
                    j0.e_2 clipboardIcon = B1.I_2.s0();
                    composer.Q(-1059380263);
                    boolean recreateClipboard = composer.h(viewModel);
                    Object onClipboardChange = composer.G();
                    if (recreateClipboard || onClipboardChange == empty) {
                        onClipboardChange = new SettingsPrefSetter(viewModel, 14);
                        composer.a0(onClipboardChange);
                    }
                    composer.p(false);
                    SettingsComponents.toggleSetting(clipboardTitle, clipboardEnabled, null, clipboardIcon, null, (R2.c_2) onClipboardChange, composer, 0, 20);
                    String quickPasteTitle = app.ezn.E.k(2131428001, composer);
                    boolean quickPasteEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).quickPasteEnabled;
                    j0.e_2 pasteGoIcon = z3.l_2.b;
                    if (pasteGoIcon == null) {
                        j0.d_2 builder = new j0.d_2("Outlined.ContentPasteGo", false);
                        long black;
                        app.config.O_2 fill = new app.config.O_2(black = d0.s_2.b);
                        K.V0_2 path = new K.V0_2(2);
                        path.k(5.0F, 5.0F);
                        path.h(2.0F);
                        path.q(3.0F);
                        path.h(10.0F);
                        path.p(5.0F);
                        path.h(2.0F);
                        path.q(6.0F);
                        path.h(2.0F);
                        path.p(5.0F);
                        path.e(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
                        path.h(-4.18F);
                        path.d(14.4F, 1.84F, 13.3F, 1.0F, 12.0F, 1.0F);
                        path.m(9.6F, 1.84F, 9.18F, 3.0F);
                        path.g(5.0F);
                        path.d(3.9F, 3.0F, 3.0F, 3.9F, 3.0F, 5.0F);
                        path.q(14.0F);
                        path.e(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                        path.h(5.0F);
                        path.q(-2.0F);
                        path.g(5.0F);
                        path.p(5.0F);
                        path.c();
                        path.k(12.0F, 3.0F);
                        path.e(0.55F, 0.0F, 1.0F, 0.45F, 1.0F, 1.0F);
                        path.n(-0.45F, 1.0F, -1.0F, 1.0F);
                        path.n(-1.0F, -0.45F, -1.0F, -1.0F);
                        path.m(11.45F, 3.0F, 12.0F, 3.0F);
                        path.c();
                        j0.d_2.a(builder, path.d, fill);
                        app.config.O_2 fill2 = new app.config.O_2(black);
                        K.V0_2 path2 = new K.V0_2(2);
                        path2.k(18.01F, 13.0F);
                        path2.j(-1.42F, 1.41F);
                        path2.j(1.58F, 1.58F);
                        path2.j(-6.17F, 0.0F);
                        path2.j(0.0F, 2.0F);
                        path2.j(6.17F, 0.0F);
                        path2.j(-1.58F, 1.59F);
                        path2.j(1.42F, 1.41F);
                        path2.j(3.99F, -4.0F);
                        path2.c();
                        j0.d_2.a(builder, path2.d, fill2);
                        pasteGoIcon = builder.b();
                        z3.l_2.b = pasteGoIcon;
                    }
                    composer.Q(-1059370122);
                    boolean recreateQuickPaste = composer.h(viewModel);
                    Object onQuickPasteChange = composer.G();
                    if (recreateQuickPaste || onQuickPasteChange == empty) {
                        onQuickPasteChange = new SettingsPrefSetter(viewModel, 15);
                        composer.a0(onQuickPasteChange);
                    }
                    composer.p(false);
                    SettingsComponents.toggleSetting(quickPasteTitle, quickPasteEnabled, null, pasteGoIcon, null, (R2.c_2) onQuickPasteChange, composer, 0, 20);
                }
                return unit;
            }
            case 3: {
                K.p_2 composer = (K.p_2) arg;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                } else {
                    String soundTitle = app.ezn.E.k(2131428057, composer);
                    boolean soundEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).soundEnabled;
                    j0.e_2 volumeIcon = a.a_2.a;
                    if (volumeIcon == null) {
                        j0.d_2 builder = new j0.d_2("AutoMirrored.Outlined.VolumeUp", true);
                        app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                        K.V0_2 path = new K.V0_2(2);
                        path.k(3.0F, 9.0F);
                        path.q(6.0F);
                        path.h(4.0F);
                        path.j(5.0F, 5.0F);
                        path.i(12.0F, 4.0F);
                        path.i(7.0F, 9.0F);
                        path.i(3.0F, 9.0F);
                        path.c();
                        path.k(10.0F, 8.83F);
                        path.q(6.34F);
                        path.i(7.83F, 13.0F);
                        path.i(5.0F, 13.0F);
                        path.q(-2.0F);
                        path.h(2.83F);
                        path.i(10.0F, 8.83F);
                        path.c();
                        path.k(16.5F, 12.0F);
                        path.e(0.0F, -1.77F, -1.02F, -3.29F, -2.5F, -4.03F);
                        path.q(8.05F);
                        path.e(1.48F, -0.73F, 2.5F, -2.25F, 2.5F, -4.02F);
                        path.c();
                        path.k(14.0F, 3.23F);
                        path.q(2.06F);
                        path.e(2.89F, 0.86F, 5.0F, 3.54F, 5.0F, 6.71F);
                        path.n(-2.11F, 5.85F, -5.0F, 6.71F);
                        path.q(2.06F);
                        path.e(4.01F, -0.91F, 7.0F, -4.49F, 7.0F, -8.77F);
                        path.e(0.0F, -4.28F, -2.99F, -7.86F, -7.0F, -8.77F);
                        path.c();
                        j0.d_2.a(builder, path.d, fill);
                        volumeIcon = builder.b();
                        a.a_2.a = volumeIcon;
                    }
                    composer.Q(1025834208);
                    boolean recreateSound = composer.h(viewModel);
                    Object onSoundChange = composer.G();
                    if (recreateSound || onSoundChange == empty) {
                        onSoundChange = new SettingsPrefSetter(viewModel, 18);
                        composer.a0(onSoundChange);
                    }
                    composer.p(false);
                    SettingsComponents.toggleSetting(soundTitle, soundEnabled, null, volumeIcon, null, (R2.c_2) onSoundChange, composer, 0, 20);
                    // The volume slider is drawn only while soundEnabled is true in the state.
                    if (((ImeSettingsSnapshot) settingsState.getValue()).soundEnabled) {
                        String volumeTitle = app.ezn.E.k(2131428058, composer);
                        int soundVolume = ((ImeSettingsSnapshot) settingsState.getValue()).soundVolume;
                        // The slider runs from 10 to 100 in steps of 1. The stored volume is
                        // passed as the current value without clamping, even if it lies outside
                        // this range.
                        W2.h_2 volumeRange = new W2.h_2(10, 100, 1);
                        // The label is the raw number followed by a percent sign; for example, 55
                        // becomes "55%". It comes from a second read of the state, not from
                        // soundVolume above, so it matches the slider value only within a single
                        // pass.
                        String volumeLabel = ((ImeSettingsSnapshot) settingsState.getValue()).soundVolume + "%";
                        composer.Q(1025847650);
                        boolean recreateVolume = composer.h(viewModel);
                        Object onVolumeChange = composer.G();
                        if (recreateVolume || onVolumeChange == empty) {
                            onVolumeChange = new SettingsPrefSetter(viewModel, 19);
                            composer.a0(onVolumeChange);
                        }
                        composer.p(false);
                        // The slider gets the unclamped stored volume, the 10 to 100 range and the
                        // percent label, and hands changes to onVolumeChange.
                        SettingsComponents.sliderSetting(volumeTitle, soundVolume, volumeRange, null, null, volumeLabel, 0, null, (R2.c_2) onVolumeChange, composer, 0, 216);
                    }
                }
                return unit;
            }
            case 4: {
                K.p_2 composer = (K.p_2) arg;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                } else {
                    String speedTitle = app.ezn.E.k(2131428031, composer);
                    // The array order is the display order: FAST, NORMAL, SLOW.
                    C2.l_2[] speedOptions = new C2.l_2[3];
                    speedOptions[0] = new C2.l_2(LongPressSpeed.FAST, app.ezn.E.k(2131428028, composer));
                    speedOptions[1] = new C2.l_2(LongPressSpeed.NORMAL, app.ezn.E.k(2131428029, composer));
                    speedOptions[2] = new C2.l_2(LongPressSpeed.SLOW, app.ezn.E.k(2131428030, composer));
                    List speedList = D2.n_2.g0(speedOptions);
                    LongPressSpeed longPressSpeed = ((ImeSettingsSnapshot) settingsState.getValue()).longPressSpeed;
                    composer.Q(1025911590);
                    boolean recreateSpeed = composer.h(viewModel);
                    Object onSpeedChange = composer.G();
                    if (recreateSpeed || onSpeedChange == empty) {
                        onSpeedChange = new SettingsPrefSetter(viewModel, 20);
                        composer.a0(onSpeedChange);
                    }
                    composer.p(false);
                    SettingsComponents.titledChoiceGroup(speedTitle, speedList, longPressSpeed, null, null, (R2.c_2) onSpeedChange, composer, 0);
                }
                return unit;
            }
            case 5:
                return buildTextSection(arg, changedFlags);
            case 6:
                return buildDisplaySection(arg, changedFlags);
            case 7:
                return buildFeatureSection(arg, changedFlags);
            case 8:
                return buildAssistSection(arg, changedFlags);
            case 9:
                return buildColorSection(arg, changedFlags);
            case 10: {
                K.p_2 composer = (K.p_2) arg;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                } else {
                    String schoolTitle = app.ezn.E.k(2131428027, composer);
                    boolean schoolModeEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).schoolModeEnabled;
                    j0.e_2 schoolIcon = C1.x_2.B();
                    composer.Q(-1313317979);
                    boolean recreateSchool = composer.h(viewModel);
                    Object onSchoolChange = composer.G();
                    if (recreateSchool || onSchoolChange == empty) {
                        onSchoolChange = new SettingsCallback(viewModel, 19);
                        composer.a0(onSchoolChange);
                    }
                    composer.p(false);
                    SettingsComponents.toggleSetting(schoolTitle, schoolModeEnabled, null, schoolIcon, null, (R2.c_2) onSchoolChange, composer, 0, 20);
                }
                return unit;
            }
            case 11:
                return buildLanguageSection(arg, changedFlags);
            // Reached for any index other than 0 to 11.
            default: {
                K.p_2 composer = (K.p_2) arg;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                } else {
                    String punctTitle = app.ezn.E.k(2131428078, composer);
                    // The array order is the display order: AS_IS, NONE, NATIVE.
                    C2.l_2[] punctOptions = new C2.l_2[3];
                    punctOptions[0] = new C2.l_2(VoicePunctStyle.AS_IS, app.ezn.E.k(2131428260, composer));
                    // This is kept in a local because it is used twice: as the second option, and
                    // as the value that hides the notes toggle below.
                    VoicePunctStyle noPunct = VoicePunctStyle.NONE;
                    punctOptions[1] = new C2.l_2(noPunct, app.ezn.E.k(2131428262, composer));
                    punctOptions[2] = new C2.l_2(VoicePunctStyle.NATIVE, app.ezn.E.k(2131428261, composer));
                    List punctList = D2.n_2.g0(punctOptions);
                    VoicePunctStyle voicePunctStyle = ((ImeSettingsSnapshot) settingsState.getValue()).voicePunctStyle;
                    composer.Q(1995696336);
                    boolean recreatePunct = composer.h(viewModel);
                    Object onPunctChange = composer.G();
                    if (recreatePunct || onPunctChange == empty) {
                        onPunctChange = new SettingsCallback(viewModel, 23);
                        composer.a0(onPunctChange);
                    }
                    composer.p(false);
                    SettingsComponents.titledChoiceGroup(punctTitle, punctList, voicePunctStyle, null, null, (R2.c_2) onPunctChange, composer, 0);
                    // This Q call and the p(false) after the if bracket the notes toggle. The
                    // calls stay balanced whether the toggle is drawn or not.
                    composer.Q(1995700007);
                    // The notes toggle appears for AS_IS and NATIVE, and is hidden only for NONE.
                    if (((ImeSettingsSnapshot) settingsState.getValue()).voicePunctStyle != noPunct) {
                        String notesTitle = app.ezn.E.k(2131428080, composer);
                        j0.e_2 notesIcon = z3.l_2.e;
                        if (notesIcon == null) {
                            j0.d_2 builder = new j0.d_2("Outlined.Notes", false);
                            app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                            K.V0_2 path = new K.V0_2(2);
                            path.k(21.0F, 11.01F);
                            path.i(3.0F, 11.0F);
                            path.q(2.0F);
                            path.h(18.0F);
                            path.c();
                            path.k(3.0F, 16.0F);
                            path.h(12.0F);
                            path.q(2.0F);
                            path.g(3.0F);
                            path.c();
                            path.k(21.0F, 6.0F);
                            path.g(3.0F);
                            path.q(2.01F);
                            path.i(21.0F, 8.0F);
                            path.c();
                            j0.d_2.a(builder, path.d, fill);
                            notesIcon = builder.b();
                            z3.l_2.e = notesIcon;
                        }
                        boolean notesEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).notesEnabled;
                        composer.Q(1995709847);
                        boolean recreateNotes = composer.h(viewModel);
                        Object onNotesChange = composer.G();
                        if (recreateNotes || onNotesChange == empty) {
                            onNotesChange = new SettingsCallback(viewModel, 24);
                            composer.a0(onNotesChange);
                        }
                        composer.p(false);
                        SettingsComponents.toggleSetting(notesTitle, notesEnabled, null, notesIcon, null, (R2.c_2) onNotesChange, composer, 0, 20);
                    }
                    composer.p(false);
                    String voiceNumbersTitle = app.ezn.E.k(2131428074, composer);
                    j0.e_2 numbersIcon = B1.I_2.t0();
                    boolean voiceNumbersEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).voiceNumbersEnabled;
                    composer.Q(1995719666);
                    boolean recreateVoiceNumbers = composer.h(viewModel);
                    Object onVoiceNumbersChange = composer.G();
                    if (recreateVoiceNumbers || onVoiceNumbersChange == empty) {
                        onVoiceNumbersChange = new SettingsCallback(viewModel, 25);
                        composer.a0(onVoiceNumbersChange);
                    }
                    composer.p(false);
                    SettingsComponents.toggleSetting(voiceNumbersTitle, voiceNumbersEnabled, null, numbersIcon, null, (R2.c_2) onVoiceNumbersChange, composer, 0, 20);
                    String autoAwesomeTitle = app.ezn.E.k(2131428076, composer);
                    String autoAwesomeSummary = app.ezn.E.k(2131428077, composer);
                    j0.e_2 autoAwesomeIcon = a.a_2.b;
                    if (autoAwesomeIcon == null) {
                        j0.d_2 builder = new j0.d_2("Outlined.AutoAwesome", false);
                        long black;
                        // All three paths of this icon take their fills from this one value.
                        app.config.O_2 fill = new app.config.O_2(black = d0.s_2.b);
                        K.V0_2 path = new K.V0_2(2);
                        path.k(19.0F, 9.0F);
                        path.j(1.25F, -2.75F);
                        path.j(2.75F, -1.25F);
                        path.j(-2.75F, -1.25F);
                        path.j(-1.25F, -2.75F);
                        path.j(-1.25F, 2.75F);
                        path.j(-2.75F, 1.25F);
                        path.j(2.75F, 1.25F);
                        path.c();
                        j0.d_2.a(builder, path.d, fill);
                        app.config.O_2 fill2 = new app.config.O_2(black);
                        K.V0_2 path2 = new K.V0_2(2);
                        path2.k(19.0F, 15.0F);
                        path2.j(-1.25F, 2.75F);
                        path2.j(-2.75F, 1.25F);
                        path2.j(2.75F, 1.25F);
                        path2.j(1.25F, 2.75F);
                        path2.j(1.25F, -2.75F);
                        path2.j(2.75F, -1.25F);
                        path2.j(-2.75F, -1.25F);
                        path2.c();
                        j0.d_2.a(builder, path2.d, fill2);
                        app.config.O_2 fill3 = new app.config.O_2(black);
                        K.V0_2 path3 = new K.V0_2(2);
                        path3.k(11.5F, 9.5F);
                        path3.i(9.0F, 4.0F);
                        path3.i(6.5F, 9.5F);
                        path3.i(1.0F, 12.0F);
                        path3.j(5.5F, 2.5F);
                        path3.i(9.0F, 20.0F);
                        path3.j(2.5F, -5.5F);
                        path3.i(17.0F, 12.0F);
                        path3.i(11.5F, 9.5F);
                        path3.c();
                        path3.k(9.99F, 12.99F);
                        path3.i(9.0F, 15.17F);
                        path3.j(-0.99F, -2.18F);
                        path3.i(5.83F, 12.0F);
                        path3.j(2.18F, -0.99F);
                        path3.i(9.0F, 8.83F);
                        path3.j(0.99F, 2.18F);
                        path3.i(12.17F, 12.0F);
                        path3.i(9.99F, 12.99F);
                        path3.c();
                        j0.d_2.a(builder, path3.d, fill3);
                        autoAwesomeIcon = builder.b();
                        a.a_2.b = autoAwesomeIcon;
                    }
                    boolean autoAwesomeEnabled = ((ImeSettingsSnapshot) settingsState.getValue()).autoAwesomeEnabled;
                    composer.Q(1995731182);
                    boolean recreateAutoAwesome = composer.h(viewModel);
                    Object onAutoAwesomeChange = composer.G();
                    if (recreateAutoAwesome || onAutoAwesomeChange == empty) {
                        onAutoAwesomeChange = new SettingsCallback(viewModel, 26);
                        composer.a0(onAutoAwesomeChange);
                    }
                    composer.p(false);
                    SettingsComponents.toggleSetting(autoAwesomeTitle, autoAwesomeEnabled, null, autoAwesomeIcon, autoAwesomeSummary, (R2.c_2) onAutoAwesomeChange, composer, 0, 4);
                }
                return unit;
            }
        }
    }
}
