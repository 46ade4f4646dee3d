package com.belteza.timelock.business.settings.pinyin;

/*
 * Pinyin codes of U+6958 to U+84AF, built from PinyinTable when the class loads
 */
final class PinyinIndexB
{
  static final byte[] codes = new byte[7000];
  static final byte[] bitmap = new byte[875];

  static
  {
    PinyinTable.fill(7000, codes, bitmap);
  }
}
