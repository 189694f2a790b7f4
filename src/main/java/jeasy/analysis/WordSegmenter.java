/*
 * Lucene analyzer that segments text with one static dictionary trie and three static word sets
 * (prefix, number and noise), which are loaded once from UTF-8 resources under data/ beside the
 * class. tokenStream chains a WordTokenizer, which does the dictionary-driven segmentation, into a
 * CjkPhraseFilter, which merges prefixes with the ideographs after them. Words added at run time
 * through addDictionary or addWord go into the same trie that every instance reads.
 */
package jeasy.analysis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.TreeSet;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class WordSegmenter extends Analyzer
{
    private static DictionaryTrie dictionary;

    /** Longest word a token may be; 1 or less means no limit. */
    private final int maxLength;


    public WordSegmenter()
    { this(0); }


    public WordSegmenter(int maxLength)
    { this.maxLength = maxLength; }


    private static Set prefixSet;
    private static Set numberSet;
    private static Set noiseSet;


    /**
     * Builds the trie and the sets on the first call. As a static synchronized method it shares
     * the class lock with addEntry, so an addEntry call from another thread waits until loading is
     * done.
     */
    static synchronized DictionaryTrie getDictionary()
    {
        if (dictionary == null) {
            dictionary = new DictionaryTrie();
            loadEntries(dictionary, openResource("sDict.txt"));

            if (prefixSet == null) {
                prefixSet = new TreeSet();
                numberSet = new TreeSet();
                noiseSet = new TreeSet();
                
                loadEntries(prefixSet, openResource("sPrefix.txt"));
                loadEntries(numberSet, openResource("sNumber.txt"));
                loadEntries(noiseSet, openResource("sNoise.txt"));
            }
        }
        return dictionary;
    }


    /**
     * A read error is printed and ends the load, keeping the entries read so far; the finally
     * block closes the reader.
     */
    private static void loadEntries(Object store, BufferedReader reader)
    {
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                addEntry(store, line);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    //ignore
                }
            }
        }
    }
    

    /**
     * Picks the target by the identity of store. Lines that are blank or start with # are skipped.
     * A dictionary line is stored untrimmed, one trie level per char, with only the last char's
     * node marked as an end; for example, "ab" adds nodes a and b and flags b.
     */
    private static synchronized void addEntry(Object store, String line)
    {
        if (line == null || line.trim().equals("") || line.startsWith("#"))
            return;
        
        if (store == dictionary) {
            DictionaryTrie node = dictionary;
            for (int i = 0; i < line.length() - 1; i++) {
                node = node.addChild(line.charAt(i), false);
            }
            node.addChild(line.charAt(line.length() - 1), true);
        }
        else if (store == prefixSet)
            prefixSet.add(line);
        else if (store == numberSet)
            numberSet.add(line);
        else if (store == noiseSet)
            noiseSet.add(line);
    }


    private static BufferedReader openResource(String filename)
    {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(WordSegmenter.class.getResourceAsStream("data/" + filename), "UTF8"));
        }
        catch (UnsupportedEncodingException e) {
            in = null;
        }
        
        return in;
    }


    static Set getPrefixSet()
    { return prefixSet; }

    static Set getNumberSet()
    { return numberSet; }

    static Set getNoiseSet()
    { return noiseSet; }
    
    
    public static void addDictionary(Reader reader)
    {
        loadEntries(getDictionary(), new BufferedReader(reader));
    }


    public static void addWord(String word)
    {
        addEntry(getDictionary(), word);
    }


    public TokenStream tokenStream(String fieldName, Reader reader)
    {
        // The tokenizer is created first, since loading its class fills the sets.
        return new CjkPhraseFilter(new WordTokenizer(reader, maxLength), getPrefixSet(), getNumberSet());
    }


    /**
     * A null or empty delimiter becomes one space. Every token is followed by the delimiter, so
     * two tokens a and b give "a b " with a trailing space, and empty text gives "".
     */
    public String segment(String text, String delimiter)
        throws IOException
    {
        if (delimiter == null || delimiter.equals(""))
            delimiter = " ";
        
        TokenStream tokenStream = tokenStream("", new StringReader(text));
        StringBuffer buffer = new StringBuffer();

        Token token = null;
        while ((token = tokenStream.next()) != null) {
            buffer.append(token.termText()).append(delimiter);
        }
        return buffer.toString();
    }
}
