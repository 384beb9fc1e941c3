/*
 * Holds the permission names of one request and is built only through its Builder.
 */
package com.veldevan.independent.acp;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The permissions one request asks for.
 */
public class PermissionRequest {

    private final List<String> permissions;

    private PermissionRequest(List<String> permissions) {
        this.permissions = permissions;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public static class Builder {
        /**
         * If permissions is never called, build gives an empty list.
         */
        private List<String> permissions = Collections.emptyList();

        public Builder permissions(String... permissions) {
            // A null array gives an empty list. Otherwise the list is a fixed-size view over the
            // caller's array, so later writes to that array show through.
            this.permissions = permissions == null ? Collections.emptyList() : Arrays.asList(permissions);
            return this;
        }

        public Builder setPermissions(String... permissions) {
            return permissions(permissions);
        }

        public PermissionRequest build() {
            return new PermissionRequest(permissions);
        }
    }
}
