/*
 * Checks the event listener: a hit between friends does no damage and warns the attacker, while a
 * hit on a non-friend costs one health point. Join and quit notices reach only friends. Both
 * behaviours are switched off through config.yml.
 */
package com.fenveza.Inffriends;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FriendListenerTest extends PluginTest {

    @BeforeEach
    void makeFriends() {
        run("join Alice", "join Bob", "join Carol");
        befriend("Alice", "Bob");
    }

    @Test
    void friendsCannotHitEachOther() throws Exception {
        run("Alice hit Bob", "Alice hit Carol");
        // Bob keeps full health; Carol, not a friend, loses one point.
        assertEquals(20, server.player("Bob").getHealth());
        assertEquals(19, server.player("Carol").getHealth());
        assertHeard("Alice", "Вы не можете атаковать своего друга Bob!");

        configure("settings.pvp-protection", false);
        run("Alice hit Bob");
        // Without PvP protection the friend takes damage too.
        assertEquals(19, server.player("Bob").getHealth());
    }

    @Test
    void joinAndLeaveNoticesReachFriendsOnly() throws Exception {
        run("quit Bob", "join Bob");
        assertHeard("Alice", "Ваш друг Bob вышел с сервера!");
        assertHeard("Alice", "Ваш друг Bob зашел на сервер!");
        assertNotHeard("Carol", "Ваш друг");

        configure("settings.join-leave-notifications", false);
        heard("Alice").clear();
        run("quit Bob", "join Bob");
        // With notices off, Alice receives nothing at all.
        assertEquals(0, heard("Alice").size(), heard("Alice").toString());
    }
}
