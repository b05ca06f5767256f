/*
 * Pairs a file list with an optional orgId and gives the pair value semantics. Two payloads are
 * equal when their lists are equal and their orgIds are either both null or equal.
 */
package app.data;

public final class FilesPayload extends Payload {
    public final FileList files;
    public final String orgId;

    public FilesPayload(FileList files, String orgId) {
        this.files = files;
        this.orgId = orgId;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FilesPayload)) {
            return false;
        }
        if (o instanceof Payload) {
            Payload payload = (Payload) o;
            // files is dereferenced directly, so it has to be non-null, while orgId is compared
            // with a null check.
            if (files.equals(((FilesPayload) payload).files)) {
                String ownOrgId = this.orgId;
                if (ownOrgId == null) {
                    if (((FilesPayload) payload).orgId == null) {
                        return true;
                    }
                } else if (ownOrgId.equals(((FilesPayload) payload).orgId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same multiply-by-1000003 and xor mixing as the other types. A null orgId
        // contributes 0, so the hash is then just the mixed list hash.
        int hashCode = (files.hashCode() ^ 1000003) * 1000003;
        String ownOrgId = this.orgId;
        return hashCode ^ (ownOrgId == null ? 0 : ownOrgId.hashCode());
    }

    @Override
    public final String toString() {
        return "FilesPayload{files=" + files + ", orgId=" + orgId + "}";
    }
}
