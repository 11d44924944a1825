/*
 * Holds an id with two untyped values; the StateKey/StateValue constructor starts active as true,
 * while the String/SessionEngine constructor leaves it false.
 */
package ime.session2;

import app.engine.session.SessionEngine;
import app.state.StateKey;
import app.state.StateValue;

public final class TimestampedHolder {
    /**
     * Readers must cast first and second back to the types of the constructor that was used.
     */
    public final Object first;
    public final long id;
    public final Object second;
    public boolean active;

    public TimestampedHolder(StateKey first, StateValue second, long id) {
        this.first = first;
        this.second = second;
        this.id = id;
        this.active = true;
    }

    public TimestampedHolder(String first, long id, SessionEngine second) {
        this.first = first;
        this.second = second;
        this.id = id;
    }
}
