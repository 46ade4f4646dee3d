package com.belteza.timelock.business.settings.pinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinHelperTest {

    @Test
    public void firstLetterOfLatinChineseAndOtherNames() {
        assertEquals("A", PinyinHelper.firstLetter("alpha"));
        assertEquals("Z", PinyinHelper.firstLetter("Zeta"));
        // One character from each index table; 僚 (A) and 龥 (C) have codes above 0xFF (ninth bit).
        assertEquals("Z", PinyinHelper.firstLetter("中文"));
        assertEquals("L", PinyinHelper.firstLetter("僚"));
        assertEquals("B", PinyinHelper.firstLetter("百度"));
        assertEquals("Y", PinyinHelper.firstLetter("银行"));
        assertEquals("Y", PinyinHelper.firstLetter("龥"));
        assertEquals("L", PinyinHelper.firstLetter("〇"));
        // A digit, an accented letter, and a CJK character that has no pinyin.
        assertEquals("#", PinyinHelper.firstLetter("1Up"));
        assertEquals("#", PinyinHelper.firstLetter("Élan"));
        assertEquals("#", PinyinHelper.firstLetter("\u4E06"));
    }
}
