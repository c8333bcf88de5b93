// Stand-in for AndroidAcp (com.mylhyl.acp), which is not served: AcpOptions under the shortened
// name its callers use (c.a = Builder, a(permissions...) = setPermissions, a() = build).
package com.mylhyl.acp;

public class c extends AcpOptions {

    c(String[] permissions) {
        super(permissions);
    }

    public static final class a {
        private String[] permissions = new String[0];

        public a a(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public c a() {
            return new c(permissions);
        }
    }
}
