/*
 * Exposes only BuleContanst's inherited members and cannot be instantiated.
 */
package com.welbevan.comm.cnst;

import com.welbevan.comm.service.BuleContanst;

/**
 * 集中器健康信息
 */
public final class ConcentFettle implements BuleContanst {

    private ConcentFettle() {

    }

}
