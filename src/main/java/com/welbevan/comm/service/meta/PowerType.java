package com.welbevan.comm.service.meta;

/**
 * 设备类型
 * 0 2000I  
 * 1 3000I  
 * 2 3500I  
 * 3 7000I
 * 4 7000I2  
 * 5 15000I
 * 6 DW7K
 */

public enum PowerType {
    /**
     * Device models. Ordinal order matches the numbers in the comment above.
     */
    POWER_2000I,
    POWER_3000I,
    POWER_3500I,
    POWER_7000I,
    POWER_7000I_2,
    POWER_15000I,
    DW7K
}
