/*
 * One node of the character trie that holds the word dictionary. Children are created lazily in a
 * TreeMap keyed by char, and the node reached by a word's last char is flagged as an end of word.
 */
package jeasy.analysis;

import java.util.TreeMap;

class DictionaryTrie
{
    private TreeMap children;

    private boolean endOfWord;


    boolean isEnd()
    { return this.endOfWord; }
    

    DictionaryTrie getChild(char ch)
    {
        if (children != null) {
            return (DictionaryTrie) children.get(new Character(ch));
        }
        else
            return null;
    }


    /**
     * Returns the existing or the new child; a true flag marks it as an end, and a false flag
     * never clears an earlier mark.
     */
    DictionaryTrie addChild(char ch, boolean endOfWord)
    {
        Character character = new Character(ch);
        DictionaryTrie node = null;
        
        if (children == null) {
            children = new TreeMap();
        }
        else {
            node = (DictionaryTrie) children.get(character);
        }

        if (node == null) {
            node = new DictionaryTrie();
            children.put(character, node);
        }

        if(endOfWord)
            node.setEnd(true);
        return node;
    }


    void setEnd(boolean endOfWord)
    {
        this.endOfWord = endOfWord;
    }
}
