/*
 * Checks that getMessage fills named placeholders for any key, but {prefix} only outside the gui
 * and commands sections.
 */
package com.fenveza.Inffriends;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenveza.Inffriends.util.MessageUtils;

import org.junit.jupiter.api.Test;

class MessageUtilsTest extends PluginTest {

    @Test
    void placeholdersAndPrefixExceptForGuiAndHelp() throws Exception {
        edit("messages.yml", "info.greeting", "{prefix} Привет, {player}!");
        edit("messages.yml", "gui.greeting", "{prefix} {player}");
        edit("messages.yml", "commands.help-greeting", "{prefix} {player}");
        // The reload makes the edited messages.yml visible to getMessage.
        run("/friend reload");

        assertEquals("&6InfFriends &8| Привет, Bob!", MessageUtils.getMessage("info.greeting", "player", "Bob"));
        assertEquals("{prefix} Bob", MessageUtils.getMessage("gui.greeting", "player", "Bob"));
        assertEquals("{prefix} Bob", MessageUtils.getMessage("commands.help-greeting", "player", "Bob"));
    }
}
