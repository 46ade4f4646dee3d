/*
 * Orders letter groups alphabetically by letter and puts the "#" group last; compare casts both
 * arguments to LetterGroup, so it only sorts LetterGroup items.
 */
package com.belteza.timelock.business.settings.model;

import com.belteza.timelock.business.screenlock.model.AppInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LetterGroup implements Comparator {

    public String letter;
    public List<AppInfo> apps = new ArrayList<>();

    // The "#" group sorts after all letters
    public int compareLetters(LetterGroup first, LetterGroup second) {
        // Examples: "B" against "#" gives -1, "#" against "A" gives 1, and "A" against "C" gives
        // String.compareTo's negative result.
        return second.letter.equals("#") ? -1 : (first.letter.equals("#") ? 1 : first.letter.compareTo(second.letter));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareLetters((LetterGroup) o1, (LetterGroup) o2);
    }
}
