/*
 * Turns a ChinesePrediction into an ExpandedCandidateResult. b merges the stored items with the
 * prediction's candidates, splits them with InputController.splitCandidates, picks out pinned
 * candidates and a fallback text, and tags the result with a CandidateQueryIdentity. That identity
 * is built from the source engine, the model generation, the owner's current revision and the
 * query's layout settings. Language is always ZH.
 */
package ime.session2;

import app.engine.session.Candidate;
import app.engine.session.ChinesePrediction;
import app.engine.session.SessionEngine;
import app.ime.Language;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ResultBuilder implements R2.c_2 {
    public final InputController owner;
    public final List items;
    public final List types;
    public final CandidateSourceType mode;
    public final long time;
    public final SessionEngine source;
    public final QueryTask preferences;
    public final Identity options;

    public ResultBuilder(InputController owner, List items, List types,
                  CandidateSourceType mode, long time,
                  SessionEngine source, QueryTask preferences,
                  Identity options) {
        this.owner = owner;
        this.items = items;
        this.types = types;
        this.mode = mode;
        this.time = time;
        this.source = source;
        this.preferences = preferences;
        this.options = options;
    }

    @Override
    public Object b(Object obj) {
        ChinesePrediction result = (ChinesePrediction) obj;
        Object candidates = result.candidates;
        ArrayList homophones = D2.m_2.E0(this.items, (Iterable) candidates);
        List<String> types = this.types;
        InputController owner = this.owner;
        Pair split = InputController.splitCandidates(homophones, types);
        List combined = (List) split.getFirst();
        List pinyinRank1 = (List) split.getSecond();
        // An empty combined list reports NONE whatever mode was passed in; otherwise mode is used
        // as given.
        CandidateSourceType source = combined.isEmpty() ? CandidateSourceType.NONE : this.mode;
        Language language = Language.ZH;

        // Candidates listed in pinyinRank1 that carry nothing beyond their word.
        ArrayList pinned = new ArrayList();
        Iterator iterator = combined.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            Candidate candidate = (Candidate) next;
            // pinyinRank1 holds words and combined holds Candidates, so matching is by
            // candidate.word.
            if (pinyinRank1.contains(candidate.word)) {
                Candidate base = new Candidate(candidate.word, 0.0d, 0, null, null, false, null, null, 1020);
                if (candidate.equals(base)) {
                    pinned.add(next);
                }
            }
        }
        // For example, if pinyinRank1 lists one word, fallback is owner.defaultText; if it is
        // empty, fallback is null.
        String fallback = pinyinRank1.isEmpty() ? null : owner.defaultText;
        // The prediction's model generation is used both in the result and in the identity.
        Long revision = result.modelGeneration;

        // owner.revision is read when b runs, not when the builder is made, so the identity
        // reflects the controller at that moment. time, by contrast, was fixed at construction.
        CandidateQueryIdentity identity =
                new CandidateQueryIdentity(
                        this.source,
                        result.modelGeneration,
                        owner.revision,
                        "",
                        this.preferences.layout,
                        this.preferences.fuzzyMask,
                        this.preferences.traditional,
                        this.options);

        return new ExpandedCandidateResult(
                combined, source, this.time, language, pinned, fallback, false, revision, false, identity,
                null, null, 3392);
    }
}
