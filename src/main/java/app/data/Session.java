/*
 * Immutable value record of one session: generator and identifier strings, a start time and an
 * optional end time, a crash flag, app, user, OS and device info, an event list and a generator
 * type. equals and hashCode cover every field and treat endedAt, user, os, device and events as
 * equal when both are null.
 */
package app.data;

public final class Session extends SessionBase {
    public final AppInfo app;
    public final boolean crashed;
    public final DeviceInfo device;
    public final Long endedAt;
    public final FileList events;
    public final String generator;
    public final int generatorType;
    public final String identifier;
    public final OsInfo os;
    public final long startedAt;
    public final UserInfo user;

    public Session(String generator, String identifier, long startedAt,
                   Long endedAt, boolean crashed, AppInfo app, UserInfo user, OsInfo os,
                   DeviceInfo device, FileList events, int generatorType) {
        this.generator = generator;
        this.identifier = identifier;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.crashed = crashed;
        this.app = app;
        this.user = user;
        this.os = os;
        this.device = device;
        this.events = events;
        this.generatorType = generatorType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Session)) {
            return false;
        }
        if (obj instanceof SessionBase) {
            Session session = (Session) ((SessionBase) obj);
            // generator, identifier and app are dereferenced without null checks, so they have to
            // be non-null. endedAt is a boxed Long compared with equals, so separate Long objects
            // with the same time still match.
            return generator.equals(session.generator) && identifier.equals(session.identifier) && startedAt == session.startedAt
                    && (endedAt == null ? session.endedAt == null : endedAt.equals(session.endedAt))
                    && crashed == session.crashed && app.equals(session.app)
                    && (user == null ? session.user == null : user.equals(session.user))
                    && (os == null ? session.os == null : os.equals(session.os))
                    && (device == null ? session.device == null : device.equals(session.device))
                    && (events == null ? session.events == null : events.equals(session.events))
                    && generatorType == session.generatorType;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long start = startedAt;
        // Folds the fields in constructor order: xor with 1000003 for the first, then repeatedly
        // multiply by 1000003 and xor in the next field, with generatorType added last and not
        // multiplied. The long start time is reduced by xoring its halves, so 2^32 + 5 gives 4,
        // and the crash flag maps to 1231 or 1237 as in Boolean.hashCode.
        return ((((((((((((((((((((generator.hashCode() ^ 1000003) * 1000003) ^ identifier.hashCode()) * 1000003)
                ^ (int) (start ^ (start >>> 32))) * 1000003)
                ^ (endedAt == null ? 0 : endedAt.hashCode())) * 1000003)
                ^ (this.crashed ? 1231 : 1237)) * 1000003)
                ^ app.hashCode()) * 1000003)
                ^ (user == null ? 0 : user.hashCode())) * 1000003)
                ^ (os == null ? 0 : os.hashCode())) * 1000003)
                ^ (device == null ? 0 : device.hashCode())) * 1000003)
                ^ (events == null ? 0 : events.hashCode())) * 1000003)
                ^ this.generatorType;
    }

    @Override
    public final String toString() {
        String generator = this.generator;
        String identifier = this.identifier;
        long startedAt = this.startedAt;
        Long endedAt = this.endedAt;
        boolean crashed = this.crashed;
        AppInfo appInfo = this.app;
        UserInfo userInfo = this.user;
        OsInfo osInfo = this.os;
        DeviceInfo deviceInfo = this.device;
        FileList fileList = this.events;
        int generatorType = this.generatorType;
        // Prints each field in constructor order; nested objects and nulls appear through their
        // own string form.
        return "Session{generator=" + generator + ", identifier=" + identifier + ", startedAt=" + startedAt + ", endedAt=" + endedAt + ", crashed=" + crashed + ", app=" + appInfo + ", user=" + userInfo + ", os=" + osInfo + ", device=" + deviceInfo + ", events=" + fileList + ", generatorType=" + generatorType + "}";
    }
}
