package com.belteza.timelock.business.settings.pinyin;

/*
 * Finds the first pinyin letter of Chinese characters.
 */
public final class PinyinHelper
{
  // ======================= method ============================

  /**
   * It returns the upper-case first letter of the string, the first
   * pinyin letter for a Chinese character, or "#" otherwise
   *
   * @param s  String
   */
  public static String firstLetter(String s)
  {
    String ret;
    // Only the first character is examined. s must be non-empty, because charAt(0) throws
    // otherwise.
    char chr = s.charAt(0);

	String chrS = "" + chr;
    ret = chrS;

    if(chrS.matches("[A-Z]"))
      return ret;

    if(chrS.matches("[a-z]"))
    {
      ret = chrS.toUpperCase();
      return ret;
    }

    if(isChinese(chr))
    {
		String pinyin;
		// '〇' (U+3007) lies outside the table range, so it is mapped directly and yields "L".
		if(chr == '〇')
			pinyin = "LING";
		else
			pinyin = PinyinTable.pinyins[getPinyinIndex(chr)];
      ret = pinyin.charAt(0) + "";
    }
    else
    {
      ret = "#";
	}
    return ret;
  }

  // ======================= helper ============================

  /*
   * Takes the low byte of the index from codes and adds the ninth bit
   * when it is set in the bitmap
   */
  private static short lookupCode(byte[] bitmap, byte[] codes, int ich)
  {
    // Each bitmap byte holds the ninth bit for 8 consecutive characters. For example, ich 19 uses
    // bitmap[2], bit slot 3.
    int index = ich / 8;
    int bit = ich % 8;
    short code = (short)(codes[ich] & 0xFF);
    if((bitmap[index] & PinyinTable.bitMasks[bit]) != 0) 
      code = (short)(code | 0x100);
    return code;
  }  

  /**
   * It return if the char is a Chinese charactor
   *
   * @param  ch   the charactor for looking up
   */
  public static boolean isChinese(char ch)
  {
    // An index of 0 means no pinyin entry, so such characters fall to "#" in firstLetter.
    if( ('\u4E00' <= ch && ch <= '\u9FA5') && getPinyinIndex(ch) > 0 ||
      ('\u3007' == ch) )
      return true;
    else
      return false;
  }

  private static int getPinyinIndex(char ch)
  {
    int index;
    int uch = ch;
    int ich = uch - 0x4E00;
    // The characters are split across three tables of 7000 entries. For example, U+4E00 + 7005
    // reads entry 5 of PinyinIndexB. Callers only pass characters up to U+9FA5.
    if(ich >= 0 && ich < 7000)
    {
      index = lookupCode(PinyinIndexA.bitmap, PinyinIndexA.codes, ich);
    }
    else
    if(7000 <= ich && ich < 14000)
    {
      index = lookupCode(PinyinIndexB.bitmap, PinyinIndexB.codes, ich - 7000);
    }
    else
    {
      index = lookupCode(PinyinIndexC.bitmap, PinyinIndexC.codes, ich - 14000);
    }
    return index;
  }
}
