/*
 * Pairs a target and a condition with a kind, so one object can either unregister a table listener
 * or close a token choice, and can also accept a token choice natively. accept runs under the
 * owner's lock, so the native accept and the sequence registration are serialized with any other
 * code that holds that lock.
 */
package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

/**
 * With kind 0, target is a LexiconRegistry and condition is the listener to unregister. Any
 * other kind closes a TokenChoiceHandle.
 */
public final class ChoiceHandle implements AutoCloseable {
    public final int kind;
    public final Object target;
    public final Object condition;

    @Override // java.lang.AutoCloseable
    public final void close() {
        switch (this.kind) {
            case 0:
                ((LexiconRegistry) this.target).getListeners().remove((EngineTableListener) this.condition);
                return;
            default:
                ((TokenChoiceHandle) this.target).close();
                return;
        }
    }

    /**
     * accept assumes kind is not 0: target must be a TokenChoiceHandle and condition a
     * GuardedCondition. A user accept is dropped silently when the condition returns false.
     */
    public void accept(boolean user) {
        if (user && !((Boolean) ((GuardedCondition) this.condition).invoke()).booleanValue()) {
            return;
        }
        TokenChoiceHandle choice = (TokenChoiceHandle) this.target;
        EngineOwner owner = choice.nativeOwner;
        synchronized (owner.lock) {
            owner.checkOpen();
            long choiceHandle = choice.boxed;
            // A zero boxed handle marks a choice already consumed by an earlier user accept, so a
            // second user accept fails here.
            if (choiceHandle == 0L) {
                throw new IllegalStateException("Host token choice already consumed");
            }
            long sequence = NativeOwnerBridge.INSTANCE.acceptTokens(owner.handle, choiceHandle, user);
            // A non-user accept must get sequence 0 back and leaves boxed untouched. A user accept
            // consumes the choice by zeroing boxed and hands the returned sequence to the owner.
            if (!user) {
                if (sequence != 0L) {
                    throw new IllegalStateException("Check failed.");
                }
            } else {
                choice.boxed = 0L;
                owner.registerSequence(sequence);
            }
        }
    }

    public ChoiceHandle(Object target, int kind, Object condition) {
        this.kind = kind;
        this.target = target;
        this.condition = condition;
    }
}
