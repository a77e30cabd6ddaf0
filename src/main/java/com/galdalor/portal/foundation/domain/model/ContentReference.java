package com.galdalor.portal.foundation.domain.model;

import java.util.Objects;

/**
 * A reference from an item property to a content item: "[scheme:][repositoryId:]uuid", such as
 * "cs:contentRepository:0a1b2c".
 */
public final class ContentReference {

    private final String repositoryId;
    private final String uuid;

    private ContentReference(String repositoryId, String uuid) {
        this.repositoryId = repositoryId;
        this.uuid = uuid;
    }

    /**
     * The uuid is the last part of the reference, the repository id the part before it, if any.
     */
    public static ContentReference create(String reference) {
        String[] parts = reference.split(":");
        String repositoryId = parts.length > 1 ? parts[parts.length - 2] : null;
        return new ContentReference(repositoryId, parts[parts.length - 1]);
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContentReference)) {
            return false;
        }
        ContentReference that = (ContentReference) o;
        return Objects.equals(repositoryId, that.repositoryId) && Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repositoryId, uuid);
    }

    @Override
    public String toString() {
        return repositoryId + ":" + uuid;
    }
}
