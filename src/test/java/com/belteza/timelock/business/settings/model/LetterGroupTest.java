/*
 * Checks that LetterGroup, used as its own Comparator, sorts groups alphabetically by letter with
 * the # group after every letter. Input Z, #, B, A must come out as ABZ#.
 */
package com.belteza.timelock.business.settings.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LetterGroupTest {

    @Test
    public void groupsSortByLetterWithHashLast() {
        List<LetterGroup> groups = new ArrayList<>();
        for (String letter : new String[]{"Z", "#", "B", "A"}) {
            LetterGroup group = new LetterGroup();
            group.letter = letter;
            groups.add(group);
        }
        // A fresh LetterGroup serves only as the comparator here. Its own letter is never set.
        Collections.sort(groups, new LetterGroup());
        StringBuilder order = new StringBuilder();
        for (LetterGroup group : groups) {
            order.append(group.letter);
        }
        assertEquals("ABZ#", order.toString());
    }
}
