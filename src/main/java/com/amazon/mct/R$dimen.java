/*
 * Empty final class whose only member is an explicit do-nothing public constructor.
 */
package com.amazon.mct;

public final class R$dimen {
    public R$dimen() {
    }
}
