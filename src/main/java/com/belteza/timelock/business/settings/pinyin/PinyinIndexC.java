package com.belteza.timelock.business.settings.pinyin;

/*
 * Pinyin codes of U+84B0 to U+9FA5, built from PinyinTable when the class loads
 */
final class PinyinIndexC
{
  static final byte[] codes = new byte[6902];
  static final byte[] bitmap = new byte[863];

  static
  {
    PinyinTable.fill(14000, codes, bitmap);
  }
}
