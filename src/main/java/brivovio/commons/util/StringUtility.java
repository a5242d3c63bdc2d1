/*
 * Static String helpers: cutting to a left or right length, right padding, trimming trailing
 * spaces, shortening to snippets, and building readable descriptions of strings, arrays,
 * collections and maps for log output. No method keeps state. The length-and-snippet descriptions
 * reuse getSnippet and DefaultSnippetLength, and most methods answer null input with a fixed text
 * or null instead of throwing.
 */
package brivovio.commons.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class StringUtility
{
  /**
   * Only the first occurrence of oldStr is replaced; the buffer is left unchanged when oldStr is
   * absent.
   */
  public static void replaceString(StringBuffer buf, String oldStr, String newStr)
  {
    int idx = 0;
    if ((idx = buf.toString().indexOf(oldStr)) >= 0)
    {
      buf.replace(idx, idx + oldStr.length(), newStr);
    }
  }

  public static String leftStr(String s, int len)
  {
    if (s == null || s.length() < len)
    {
      return s;
    }
    else
    {
      return s.substring(0, len);
    }
  }

  /**
   * Takes the last len characters, e.g. rightStr("abcdef", 2) gives "ef"; null or shorter input
   * comes back unchanged.
   */
  public static String rightStr(String s, int len)
  {
    if (s == null || s.length() < len)
    {
      return s;
    }
    else
    {
      return s.substring(s.length()-len);
    }
  }

  /**
   * Pads on the right with ch up to len characters; null counts as empty, and a string already len
   * long or longer is returned as is.
   */
  public static String pad(String s, int len, char ch)
  {
    if (s == null)
    {
      s = "";
    }

    if (s.length() >= len)
    {
      return s;
    }
    else
    {
      char[] rval = new char[len];
      // Fills from the end back down to s.length(), and the post-decrement leaves len one below
      // s.length(), hence len+1 below. Example: s="ab", len=5 sets indexes 4, 3 and 2 to ch, ends
      // with len=1, copies 2 chars and gives "abxxx".
      while (len-- > s.length())
      {
        rval[len] = ch;
      }
      s.getChars(0, len+1, rval, 0);

      return new String(rval);
    }
  }

  /**
   * Space runs indexed by the gap modulo 8; index 0 serves gaps that are multiples of eight.
   */
  private static final String[]  spaces = {"       ", " ", "  ", "   ", "    ", "     ", "      ", "       "};
  public static String pad(String s, int len)
  {
    if (s == null)
    {
      s = "";
    }

    if (s.length() >= len)
    {
      return s;
    }

    StringBuffer buff = new StringBuffer(s);
    // Each pass appends spaces[diff & 7] and recomputes the gap until it reaches zero, e.g.
    // s="ab", len=12 gives diff=10, so 2 spaces first, then diff=8 takes the index 0 run.
    for (int diff = len - buff.length(); diff > 0; diff = len - buff.length())
    {
      buff.append(spaces[diff & 7]);
    }

    return buff.toString();
    }

  /**
   * Removes any trailing spaces.
   *
   * @param  s      the input String
   * @return        a String with trailing spaces removed.
   */
  public static String rtrim(String s)
  {
    // Only ' ' is removed, so tabs and other trailing whitespace stay; null gives an empty string
    // rather than null.
    if (s == null) return "";

    int i = s.length();
    while ((i > 0) && (s.charAt(i - 1) == ' ')) i--;
    return s.substring(0, i);
  }

  public static final int DefaultSnippetLength = 255;

  /**
   * The result is len+3 characters long because "..." is appended; null, a len below 1, or a
   * string no longer than len is returned unchanged.
   */
  public static String getSnippet(String s, int len)
  {
    return (s == null || len < 1 || s.length() <= len) ? s : (s.substring(0, len) + "...");
  }

  public static String getSnippet(String s)
  {
    return getSnippet(s, DefaultSnippetLength);
  }

  public static String getFirstXChars(String s, int x)
  {
    return (s == null || s.length() < 1) ? s : s.substring(0, (s.length() < x) ? s.length() : x);
  }

  public static String getFirstXChars(StringBuffer s, int x)
  {
    return (s == null) ? null : ((s.length() < 1) ? "" : s.substring(0, (s.length() < x) ? s.length() : x));
  }

  public static String getLengthAndValue(String s)
  {
    if (s == null)
    {
      return "length=null value=null ";
    }
    else
    {
      return new StringBuilder("length=").append(String.valueOf(s.length())).append(" value=").append(s).toString();
    }
  }

  public static String getLengthAndSnippet(String s)
  {
    if (s == null)
    {
      return "length=null value=null ";
    }
    else
    {
      return new StringBuilder("length=").append(String.valueOf(s.length())).append(" value=").append(getSnippet(s)).toString();
    }
  }

  public static String getLengthAndSnippet(String s, int len)
  {
    if (s == null)
    {
      return "length=null value=null ";
    }
    else
    {
      return new StringBuilder("length=").append(String.valueOf(s.length())).append(" value=").append(getSnippet(s, len)).toString();
    }
  }

  public static String getLength(String s)
  {
    return (s == null) ? "null" : String.valueOf(s.length());
  }

  public static String getSize(Collection c)
  {
    return (c == null) ? "null" : String.valueOf(c.size());
  }

  public static String getLength(Object[] o)
  {
    return (o == null) ? "null" : String.valueOf(o.length);
  }

  public static String getArrayContents(Object[] args)
  {
    if (args == null)
    {
      return "Array is null";
    }

    StringBuffer buff = new StringBuffer()
    .append("Array contains:");

    for (int j=0; j<args.length; j++)
    {
      buff.append("\n[").append(j).append("]=").append(args[j]);
    }

    return buff.toString();
  }

  public static String getCollectionContents(Collection args)
  {
    if (args == null)
    {
      return "Collection is null";
    }
    else if (args.isEmpty())
    {
      return "Collection is empty";
    }

    StringBuffer buff = new StringBuffer()
    .append("Collection contains:");

    for (Iterator i = args.iterator(); i.hasNext();)
    {
      buff.append("\n").append(i.next());
    }

    return buff.toString();
  }

  @SuppressWarnings("unchecked")
  public static String getMapContents(Map map)
  {
    if (map == null)
    {
      return "Map is null";
    }

    StringBuffer buff = new StringBuffer()
    .append("Map (").append(map.getClass().getName()).append(") contains:");

    // Keys are copied into a TreeMap so lines come out in natural key order, which needs mutually
    // comparable keys; values are still read from the original map.
    for (Iterator i = new TreeMap(map).keySet().iterator(); i.hasNext();)
    {
      Object o = i.next();
      Object val = map.get(o);
      buff.append("\n").append(o).append("=").append(val);
    }

    return buff.toString();
  }

  /**
   * Only "Y", "T" or "1", in any case, give true; null, empty and every other text give false.
   */
  public static boolean toBoolean(String s)
  {
    if (s == null || s.length() < 1)
    {
      return false;
    }
    else if ("Y".equalsIgnoreCase(s) || "T".equalsIgnoreCase(s) || "1".equalsIgnoreCase(s))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public static String getClassName(Object o)
  {
    return (o == null) ? null : o.getClass().getName();
  }

  public static String getClassName(Class c)
  {
    return (c == null) ? null : c.getName();
  }
}
