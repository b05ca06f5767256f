/*
 * Applies the outcome of a job run to the stored events for one event key. A TRANSIENT_ERROR
 * outcome increments num_attempts for the given events and calls scheduler.b with the key and
 * retries plus one. Any other outcome deletes those events, records a next time when the outcome
 * is OK, and calls scheduler.a for the key when the s3.d_2 query returns true.
 */
package scheduler;

public final class JobResultHandler implements t3.b_2 {
    public final r3.k_2 handler;
    public final o3.a_2 outcome;
    public final Iterable events;
    public final n3.c_2 eventKey;
    public final int retries;

    public JobResultHandler(final r3.k_2 bannerState, final o3.a_2 executionResult, final Iterable iterable, final n3.c_2 jobEvent, final int i) {
        this.handler = bannerState;
        this.outcome = executionResult;
        this.events = iterable;
        this.eventKey = jobEvent;
        this.retries = i;
    }

    @Override
    public final Object execute() {
        final r3.k_2 handler = this.handler;
        final o3.a_2 outcome = this.outcome;
        final Iterable events = this.events;
        final n3.c_2 eventKey = this.eventKey;
        final r3.m_2 scheduler = handler.d;
        final s3.h_2 eventStore = (s3.h_2) handler.c;
        if (outcome.a == o3.c_2.TRANSIENT_ERROR) {
            // Transient failure: count the attempt and schedule a retry.
            if (events.iterator().hasNext()) {
                final String sql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + s3.h_2.v(events);
                eventStore.q(new l3.b_2(sql, 5));
            }
            scheduler.b(eventKey, this.retries + 1);
        } else {
            if (events.iterator().hasNext()) {
                final String sql = "DELETE FROM events WHERE _id in " + s3.h_2.v(events);
                eventStore.a().compileStatement(sql).execute();
            }
            if (outcome.a == o3.c_2.OK) {
                // The next time is the clock reading plus outcome.b: for a reading of 1000 and an
                // outcome.b of 500, the value passed on is 1500.
                final long nextTime = ((u3.b_2) handler.g).a() + outcome.b;
                eventStore.q(new s3.e_2(nextTime, eventKey));
            }
            if ((Boolean) eventStore.q(new s3.d_2(eventStore, eventKey, 0))) {
                scheduler.a(eventKey, 1, true);
            }
        }
        return null;
    }
}
