// Stand-in for AndroidAcp (com.mylhyl.acp, runtime permissions), which is not served: the
// permissions of one request.
package com.mylhyl.acp;

public class AcpOptions {
    private final String[] permissions;

    AcpOptions(String[] permissions) {
        this.permissions = permissions;
    }

    String[] getPermissions() {
        return permissions;
    }

    public static final class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(permissions);
        }
    }
}
