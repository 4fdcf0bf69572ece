/*
 * Opens the friend menu for Alice, friends with Bob, and reads it from her open view; item()
 * flattens a slot's name and lore into one uncoloured string. The tests check the layout (friends
 * from slot 0, stats at 45, refresh at 49, close at 53) and that clicks and drags are cancelled.
 * They then check what left, right and shift clicks on a friend do. "Alice click N" clicks slot N
 * of her open menu, and "wait" gives delayed reopenings time to run.
 */
package com.fenveza.Inffriends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenveza.Inffriends.util.ColorUtils;

import java.util.List;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class FriendGUITest extends PluginTest {

    private StandInPlayer alice;

    @BeforeEach
    void makeFriends() {
        run("join Alice", "join Bob", "join Carol");
        befriend("Alice", "Bob");
        alice = server.player("Alice");
    }

    private Inventory menu() {
        // With no menu open, the top inventory is Alice's own, which the assertSame checks rely
        // on.
        return alice.getOpenInventory().getTopInventory();
    }

    /** An item's name and lore, colour codes stripped. */
    private String item(int slot) {
        ItemStack item = menu().getItem(slot);
        // An empty slot gives null, which the removal test asserts.
        if (item == null) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        // Colour codes are stripped so the assertions compare plain text.
        return ColorUtils.stripColor(meta.getDisplayName() + " | " + String.join(" | ", meta.getLore()));
    }

    @Test
    void menuListsFriendsAndGuardsItsItems() throws Exception {
        befriend("Alice", "Carol");
        // Carola, whose name starts with Carol, is online, yet the menu must still show Carol as
        // offline.
        run("quit Carol", "join Carola", "Bob tp 5 70 -3", "Alice /friend menu");

        assertTrue(item(0).startsWith("Bob | ● онлайн"), item(0));
        assertTrue(item(0).contains("Местоположение: X: 5, Y: 70, Z: -3"), item(0));
        assertTrue(item(0).contains("Здоровье: 20"), item(0));
        assertTrue(item(1).startsWith("Carol | ● оффлайн"), item(1));
        assertTrue(item(1).contains("Последний вход: Менее минуты"), item(1));
        assertTrue(item(45).contains("Всего друзей: 2 | ● Онлайн: 1 | ● Оффлайн: 1"), item(45));
        assertTrue(item(49).startsWith("↻ Обновить список"));
        assertTrue(item(53).startsWith("☓ Закрыть"));

        InventoryClickEvent click = new InventoryClickEvent(alice, menu(), 20, false, false);
        // A shift click in Alice's own inventory could move items into the menu, so it must be
        // cancelled too.
        InventoryClickEvent shiftBelow = new InventoryClickEvent(alice, alice.getInventory(), 0, false, true);
        InventoryDragEvent drag = new InventoryDragEvent(alice, menu());
        server.callEvent(click);
        server.callEvent(shiftBelow);
        server.callEvent(drag);
        // The menu slot click, the shift click below and the drag are all cancelled.
        assertTrue(click.isCancelled() && drag.isCancelled() && shiftBelow.isCancelled());

        Inventory shown = menu();
        // Refresh replaces the inventory with a new one that still lists Bob.
        run("Alice click 49", "wait 3");
        assertNotSame(shown, menu());
        assertTrue(item(0).startsWith("Bob"), item(0));
        run("Alice click 53");
        // Close leaves Alice's own inventory on top.
        assertSame(alice.getInventory(), menu());

        configure("gui.enabled", false);
        run("Alice /friend menu");
        assertHeard("Alice", "GUI отключено в конфигурации плагина");
        // With the GUI disabled, menu only sends the refusal.
        assertSame(alice.getInventory(), menu());
    }

    @Test
    void leftClickTeleportsToAnOnlineFriend() {
        // A left click moves Alice to Bob, at X 10.
        run("Bob tp 10 64 10", "Alice /friend menu", "Alice click 0");
        assertEquals(10, alice.getLocation().getBlockX());
        assertHeard("Alice", "Телепортирован к Bob");

        // Bob quits after the menu opened, so the click must be refused.
        run("Alice /friend menu", "quit Bob", "Alice click 0");
        assertHeard("Alice", "Игрок Bob не в сети");
    }

    @Test
    void rightClickRemovesAndReopensWithoutTheFriend() {
        // A right click removes Bob, and the reopened menu has an empty slot 0 and a total of 0.
        run("Alice /friend menu", "Alice click 0 right", "wait 3");
        assertHeard("Alice", "Игрок Bob удален из друзей");
        assertEquals(List.of(), savedFriends("Alice"));
        assertNull(item(0));
        assertTrue(item(45).contains("Всего друзей: 0"), item(45));
    }

    @Test
    void shiftClickSendsTheNextChatLineToTheFriend() {
        // After a shift click, Alice's next chat line goes to Bob alone.
        run("Alice /friend menu", "Alice click 0 shift", "Alice say привет");
        assertHeard("Alice", "Введите сообщение для Bob");
        assertHeard("Bob", "✉ От Alice: привет");
        assertNotHeard("Carol", "привет");

        // The cancel word stops the pending message, and her next line is normal public chat.
        run("Alice /friend menu", "Alice click 0 shift", "Alice say отмена", "Alice say всем");
        assertHeard("Alice", "Отправка сообщения отменена");
        assertNotHeard("Bob", "отмена");
        assertHeard("Carol", "<Alice> всем");
    }
}
