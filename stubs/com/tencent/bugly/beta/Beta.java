// Stand-in for the Bugly upgrade service: no upgrade is published, so checking does nothing and
// there is never upgrade information.
package com.tencent.bugly.beta;

public final class Beta {

    private Beta() {
    }

    public static void checkUpgrade() {
    }

    /** Always null: no upgrade is published. */
    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }
}
