package com.belteza.timelock.business.settings.pinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * The pinyin syllables (upper case, without tone) that the codes of PinyinIndexA/B/C point at, and
 * the masks of the ninth code bit. Built when the class loads from pinyin4j's table (the first
 * reading of each character from U+4E00 to U+9FA5); code 0 means no pinyin.
 */
final class PinyinTable
{
  static final byte[] bitMasks = {1, 2, 4, 8, 16, 32, 64, (byte) 0x80};

  static String[] pinyins;

  // The pinyins index of each character from U+4E00
  private static final short[] codeOf = new short[0x9FA5 - 0x4E00 + 1];

  static
  {
    List<String> list = new ArrayList<>();
    Map<String, Integer> indexes = new HashMap<>();
    list.add("");
    for (int i = 0; i < codeOf.length; i++)
    {
      String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray((char) (0x4E00 + i));
      if (readings == null || readings.length == 0)
        continue;
      String pinyin = readings[0].replaceAll("[0-9]$", "").toUpperCase();
      Integer index = indexes.get(pinyin);
      if (index == null)
      {
        index = list.size();
        list.add(pinyin);
        indexes.put(pinyin, index);
      }
      codeOf[i] = (short) (int) index;
    }
    pinyins = list.toArray(new String[list.size()]);
  }

  /*
   * Fills one index class from character U+4E00 + start: the low byte of each code in codes, the
   * ninth bit in bitmap, as PinyinHelper.lookupCode reads them
   */
  static void fill(int start, byte[] codes, byte[] bitmap)
  {
    for (int i = 0; i < codes.length; i++)
    {
      int code = codeOf[start + i];
      codes[i] = (byte) code;
      if (code > 0xFF)
        bitmap[i / 8] |= bitMasks[i % 8];
    }
  }
}
