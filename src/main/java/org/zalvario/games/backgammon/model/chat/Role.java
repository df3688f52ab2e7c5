/*
 * Role bit flags, each a distinct power of two, combined with OR into one int.
 */
package org.zalvario.games.backgammon.model.chat;

public enum Role {
    ROLE_USER(1 << 0),
    ROLE_MODER(1 << 1),
    ROLE_ADMIN(1 << 2),
    ROLE_ANIMATOR(1 << 3),
    ROLE_PREMIUM(1 << 4);

    public final int id;

    Role(int id) {
        this.id = id;
    }
}
