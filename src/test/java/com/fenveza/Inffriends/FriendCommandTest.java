/*
 * Drives /friend end to end with console lines: "<player> <command>" runs as that player, and a
 * bare command runs as the console. Tests check what each recipient heard, matching texts from the
 * default messages.yml, and what friends.yml holds afterwards. Each test begins with Alice and Bob
 * online. Settings change mid-test through configure, which edits config.yml and reloads it, so
 * the order of run and configure calls matters.
 */
package com.fenveza.Inffriends;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FriendCommandTest extends PluginTest {

    /**
     * JUnit runs the superclass's start first, so the server already exists here.
     */
    @BeforeEach
    void joinPlayers() {
        run("join Alice", "join Bob");
    }

    @Test
    void helpForNoSubcommandAndAnUnknownOne() {
        // The bare "/friend" comes from the console; "dance" is an unknown subcommand from a
        // player.
        run("/friend", "Alice /friend dance");
        // Both senders get the full help, including the sit lines.
        for (String name : List.of("CONSOLE", "Alice")) {
            assertHeard(name, "✦ InfFriends ✦");
            assertHeard(name, "/f sit <игрок>");
            assertHeard(name, "Сидеть: /f sit, /f ride");
        }
    }

    @Test
    void addSendsAClickableRequestThatAcceptMakesFriends() {
        run("Alice /friend add Bob");
        assertHeard("Alice", "Запрос в друзья отправлен игроку Bob!");
        // Bob's request line carries accept and deny buttons, with their commands shown in
        // parentheses.
        assertHeard("Bob", "[✓ ПРИНЯТЬ] (/friend accept) [✗ ОТКЛОНИТЬ] (/friend deny)");

        run("Bob /friend accept");
        assertHeard("Alice", "Игрок Bob принял ваш запрос в друзья!");
        assertHeard("Bob", "Вы приняли запрос в друзья от Alice!");
        // The friendship is saved on both sides.
        assertEquals(List.of(uuid("Bob")), savedFriends("Alice"));
        assertEquals(List.of(uuid("Alice")), savedFriends("Bob"));
    }

    @Test
    void denyDropsTheRequest() {
        run("Alice /friend add Bob", "Bob /friend deny");
        assertHeard("Alice", "Игрок Bob отклонил ваш запрос в друзья.");
        assertHeard("Bob", "Вы отклонили запрос в друзья от Alice.");

        // After a deny, no pending request is left.
        run("Bob /friend accept");
        assertHeard("Bob", "У вас нет ожидающих запросов в друзья!");
        assertEquals(List.of(), savedFriends("Alice"));
    }

    @Test
    void autoAcceptMakesFriendsAtOnce() throws Exception {
        // Bob never types accept; the add alone makes them friends.
        configure("settings.auto-accept-requests", true);
        run("Alice /friend add Bob");
        assertHeard("Bob", "Вы приняли запрос в друзья от Alice!");
        assertEquals(List.of(uuid("Bob")), savedFriends("Alice"));
    }

    @Test
    void removeTakesAnOfflineFriendOut() {
        befriend("Alice", "Bob");
        // Bob is offline, so removal has to work from his name alone.
        run("quit Bob", "Alice /friend remove Bob");
        assertHeard("Alice", "Игрок Bob удален из друзей!");
        assertEquals(List.of(), savedFriends("Alice"));
        assertEquals(List.of(), savedFriends("Bob"));

        // A second removal is refused, and a missing name gives the usage line.
        run("Alice /friend remove Bob", "Alice /friend remove");
        assertHeard("Alice", "Игрок Bob не в вашем списке друзей!");
        assertHeard("Alice", "/f remove <игрок>");
    }

    @Test
    void listShowsOnlineFriendsFirst() {
        run("Alice /friend list");
        assertHeard("Alice", "У вас пока нет друзей!");
        assertHeard("Alice", "Используйте /f add <игрок>");

        run("join Carol");
        befriend("Alice", "Bob");
        befriend("Alice", "Carol");
        run("quit Bob");
        // Clearing the earlier lines lets the indexes below count from this list only.
        heard("Alice").clear();
        run("Alice /friend list");
        List<String> lines = heard("Alice");
        // Index 3 is the stats line, after the header, title and second header.
        assertEquals("● Всего: 2 | ● Онлайн: 1", lines.get(3));
        // Online Carol comes before offline Bob.
        assertEquals(List.of("  ✓ Carol ● онлайн", "  ☓ Bob ● оффлайн"), lines.subList(4, lines.size()));
    }

    @Test
    void msgReachesAFriend() {
        befriend("Alice", "Bob");
        // Uses the m alias and a lower-case name.
        run("Alice /f m bob привет, как дела?");
        assertHeard("Alice", "✉ К Bob: привет, как дела?");
        assertHeard("Bob", "✉ От Alice: привет, как дела?");
    }

    @Test
    void sitRidesAFriendNearby() {
        befriend("Alice", "Bob");
        // Bob moves within 10 blocks; ride is the alias under test.
        run("Bob tp 3 64 4", "Alice /friend ride Bob");
        assertHeard("Alice", "Вы сели на голову Bob!");
        assertHeard("Bob", "Игрок Alice сел на вашу голову!");
    }

    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        edit("messages.yml", "info.friend-list-empty", "&eПусто");
        // Alice needs op for reload; the list is empty, so it shows the edited text.
        run("op Alice", "Alice /friend reload", "Alice /friend list");
        assertHeard("Alice", "Конфигурация успешно перезагружена!");
        assertHeard("Alice", "Пусто");
    }

    @Test
    void addRefusals() throws Exception {
        befriend("Alice", "Bob");
        // In order: no name, an offline name, herself in lower case, and an existing friend.
        run("join Carol", "Alice /friend add", "Alice /friend add Zed", "Alice /friend add alice", "Alice /friend add Bob");
        assertHeard("Alice", "/f add <игрок>");
        assertHeard("Alice", "Игрок Zed не в сети!");
        assertHeard("Alice", "Вы не можете добавить себя в друзья!");
        assertHeard("Alice", "Игрок Bob уже в вашем списке друзей!");

        // With a limit of 1, Alice is already full with Bob. Her request to Carol is refused with
        // her own limit message, and Carol's request to Alice with the target's limit message.
        configure("settings.max-friends", 1);
        run("Alice /friend add Carol", "Carol /friend add Alice");
        assertHeard("Alice", "Вы достигли максимального количества друзей! (1)");
        assertHeard("Carol", "У игрока достигнут лимит друзей! (1)");
        // Neither refused request was left pending.
        run("Carol /friend accept", "Alice /friend accept");
        assertHeard("Carol", "У вас нет ожидающих запросов в друзья!");
        assertHeard("Alice", "У вас нет ожидающих запросов в друзья!");
    }

    @Test
    void acceptAndDenyNeedARequest() {
        run("Bob /friend accept", "Bob /friend deny");
        // Both subcommands give the no-pending reply, so it appears twice.
        assertEquals(2, heard("Bob").stream().filter(line -> line.contains("нет ожидающих запросов")).count());
    }

    @Test
    void aRequestPastItsTimeIsRefusedAtAccept() throws Exception {
        configure("settings.request-expire-time", 1);
        run("Alice /friend add Bob");
        // Sleeps just past the configured time so the request has expired by accept.
        Thread.sleep(1100);
        run("Bob /friend accept");
        assertHeard("Bob", "У вас нет ожидающих запросов в друзья!");
        assertEquals(List.of(), savedFriends("Bob"));
    }

    @Test
    void theSweepDropsAnOldRequestAndTellsItsTarget() throws Exception {
        configure("settings.request-expire-time", 1);
        run("Alice /friend add Bob");
        Thread.sleep(1100);
        // Lets the server run its scheduled work long enough for the expiry sweep to fire and
        // notify Bob.
        run("wait 6000");
        assertHeard("Bob", "Один из ваших запросов в друзья истек!");

        // The setting is changed before accept, so the refusal shows the sweep itself removed the
        // request.
        configure("settings.request-expire-time", 0);
        run("Bob /friend accept");
        assertHeard("Bob", "У вас нет ожидающих запросов в друзья!");
    }

    @Test
    void msgRefusals() {
        // Covers a missing text, the tell alias with an offline name, and a non-friend.
        run("join Carol", "Alice /friend msg Bob", "Alice /friend tell Zed hi", "Alice /friend msg Carol hi");
        assertHeard("Alice", "/f msg <игрок> <сообщение>");
        assertHeard("Alice", "Игрок Zed не в сети!");
        assertHeard("Alice", "Игрок Carol не в вашем списке друзей!");
        // The refused message never reaches Carol.
        assertNotHeard("Carol", "hi");
    }

    @Test
    void sitRefusals() throws Exception {
        befriend("Alice", "Bob");
        // In order: no name, offline, self, a non-friend, then Bob 11 blocks away.
        run("join Carol", "Alice /friend sit", "Alice /friend sit Zed", "Alice /friend sit Alice", "Alice /friend sit Carol",
                "Bob tp 0 64 11", "Alice /friend sit Bob");
        assertHeard("Alice", "/f sit <игрок>");
        assertHeard("Alice", "Игрок Zed не в сети!");
        assertHeard("Alice", "Вы не можете сидеть на своей собственной голове!");
        assertHeard("Alice", "Вы можете сидеть только на головах своих друзей!");
        assertHeard("Alice", "Игрок слишком далеко!");

        heard("Alice").clear();
        // Another world is refused even at the same coordinates.
        run("Bob tp 0 64 0 world_nether", "Alice /friend sit Bob");
        assertHeard("Alice", "Игрок слишком далеко!");

        configure("settings.sit-enabled", false);
        run("Bob tp 0 64 0 world", "Alice /friend sit Bob");
        assertHeard("Alice", "Функция сидения на головах отключена");
        // With sit disabled, Bob is never ridden.
        assertNotHeard("Bob", "сел на вашу голову");
    }

    @Test
    void reloadNeedsThePermissionAndOthersAPlayer() {
        // Alice is not op, and the console's list is player-only.
        run("Alice /friend reload", "/friend list");
        assertHeard("Alice", "У вас нет прав на использование этой команды!");
        assertHeard("CONSOLE", "Эту команду могут использовать только игроки!");
        assertNotHeard("Alice", "перезагружена");
    }
}
