/*
 * Splits delimited strings into items. parseCsv walks the string with an index: an item starting
 * with a double quote runs to the next quote, with the quotes stripped, and any other item is cut
 * at the next separator. CSVItemsAsSet and CSVItems only choose the collection, a HashSet or a
 * LinkedList, that parseCsv fills. CSVItem and CSVCount take a string separator and locate or
 * count its occurrences. The csvToArray variants use StringTokenizer, which treats each delimiter
 * character as a separator and drops empty tokens.
 */
package brivovio.commons.util.helper;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public class CsvHelper {

    public static HashSet<String> CSVItemsAsSet(String s) {
        return (HashSet<String>) parseCsv(new HashSet<String>(),s,',');
    }
    public static List<String> CSVItems(String s) {
        return CSVItems(s,',');
    }
    public static List<String> CSVItems(String s, char sep) {
        return (List<String>) parseCsv(new LinkedList<String>(),s,sep);
    }
    
    /**
     * Example with sep ',': a,"b,c",d yields a, then b,c taken from between the quotes at 2 and 6,
     * then d. A null input returns the collection unchanged.
     */
    private static Collection<String> parseCsv(Collection rval,String s, char sep) {
        if (s == null)
            return rval;

        int i = 0;
        // Using <= lets the loop run once more after a trailing separator, so "a," yields "a" and
        // an empty item, and "" yields one empty item.
        while (i<=s.length()) {
            int next;
            if (i < s.length() && s.charAt(i) == '"') {
                next = s.indexOf('"',i+1);
                // An unterminated quote takes everything after it to the end of the string as the
                // last item.
                if (next < 0) {
                    rval.add(s.substring(i+1));
                    break;
                }
                else {
                    rval.add(s.substring(i+1,next));
                    i = next;
                    // Any text between the closing quote and the next separator is dropped.
                    next = s.indexOf(sep,i);
                    if (next >= 0)
                        i = next + 1;
                    else
                        break;
                }
            }
            else {
                next = s.indexOf(sep,i);
                if (next >= 0) {
                    rval.add(s.substring(i,next)); // next is "exclusive"
                    i = next + 1;
                }
                else {
                    rval.add(s.substring(i)); // last item, but make sure we get it.               
                    break;
                }
            }
        }

        return rval;
    }
    
    public static String CSVItem(String s, int index) {
        return CSVItem(s,index,",");
    }
    public static String CSVItem(String s, int index, String sep) {
        // CSVCount counts every separator, including ones inside quotes, so an index at or past
        // that count returns an empty string. For example, "a,b,,c" counts 4.
        if (CSVCount(s,sep) <= index)
            return "";

        int i = 0;
        int offset = s.indexOf(sep,i);
        while (index > 0 && offset >= 0) {
            
            // A quoted item being skipped is scanned to its closing quote first, so separators
            // inside it do not advance the index; the returned item keeps its quotes.
            if (s.charAt(i) == '"') {
                i++;
                while(i < s.length() && s.charAt(i) != '"')i++;
                // the item ends at the first separator after its closing quote
                offset = s.indexOf(sep,i);
                if (offset < 0)
                    return "";
            }
            
            index = index - 1;
            i = offset + sep.length();
            offset = s.indexOf(sep,i);
        }
        if (offset < 0) 
            offset = s.length();

        return s.substring(i,offset);
    }
    
    public static int CSVCount(String s, String sep) {
        int rval = 1;
        try {
            int idx = 0;
            // Each match moves idx past the whole separator, so overlapping matches are not
            // counted twice; a null s throws inside the loop, which is swallowed, leaving 1.
            while((idx = s.indexOf(sep,idx)) >= 0) {
                idx += sep.length();
                rval++;
            }
        }catch(Exception exception){}
        return rval;
    }

    public static String[] csvToArray( String s){
        return csvToArray(s,",");
    }
    
    
    
    public static String[] csvToArray( String s, String delim ){
        String[] tokens = null;
        // A string without the delimiter, or a null s, comes back as a one-element array holding s
        // itself; otherwise "a,,b" gives [a, b] because empty tokens are skipped.
        if ( StringUtils.contains(s, delim)  ){
            StringTokenizer tokenizer = new StringTokenizer(s,delim);
            tokens = new String[tokenizer.countTokens()];
            for(int i = 0; i < tokens.length; i++)
                tokens[i] = tokenizer.nextToken();
        }else{
            tokens = new String[1];
            tokens[0]= s;
        }
        return tokens;
    }

    public static String[] csvToArrayPreserveDelim( String s, String delim ){
        String[] tokens = null;
        if ( StringUtils.contains(s, delim)  ){
            StringTokenizer tokenizer = new StringTokenizer(s,delim);
            tokens = new String[tokenizer.countTokens()];
            for(int i = 0; i < tokens.length; i++)
                tokens[i] = tokenizer.nextToken() + delim;
        }else{
            tokens = new String[1];
            tokens[0]= s;
        }
        return tokens;
    }
}
