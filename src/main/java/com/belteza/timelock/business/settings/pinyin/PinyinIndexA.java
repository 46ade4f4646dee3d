package com.belteza.timelock.business.settings.pinyin;

/*
 * Pinyin codes of U+4E00 to U+6957, built from PinyinTable when the class loads
 */
final class PinyinIndexA
{
  static final byte[] codes = new byte[7000];
  static final byte[] bitmap = new byte[875];

  static
  {
    PinyinTable.fill(0, codes, bitmap);
  }
}
