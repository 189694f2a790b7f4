/*
 * Tests the word segmenter both as a direct text splitter and as a Lucene analyzer. Words added
 * through the static dictionary methods are seen by segmenters created afterwards, including the
 * fresh one each call to segment builds, so added words carry into later tests in the same run.
 * The expected strings pin down how text is split: dictionary words, numbers with units, letter
 * runs, names and token offsets.
 */
package jeasy.analysis;

import static org.junit.Assert.assertEquals;

import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

public class WordSegmenterTest
{
    /**
     * Joins every word with a single space, and the delimiter also follows the last word.
     */
    private static String segment(String text)
        throws Exception
    { return new WordSegmenter().segment(text, " "); }


    /** Also the noise char's second split: 的 is given up so that 确实 is found. */
    @Test
    public void segmentsTextIntoDelimitedString()
        throws Exception
    {
        WordSegmenter segmenter = new WordSegmenter();
        assertEquals("我们 / 的 / 确实 / 在 / 北京 / 天安门 / ",
                     segmenter.segment("我们的确实在北京天安门", " / "));
        // A null delimiter and an empty delimiter are both expected to fall back to a single
        // space.
        assertEquals("中华 人民 ", segmenter.segment("中华人民", null));
        assertEquals("中华 人民 ", segmenter.segment("中华人民", ""));
    }


    @Test
    public void indexesAndParsesQueriesAsLuceneAnalyzer()
        throws Exception
    {
        WordSegmenter analyzer = new WordSegmenter();
        RAMDirectory directory = new RAMDirectory();
        IndexWriter writer = new IndexWriter(directory, analyzer, true,
                                             IndexWriter.MaxFieldLength.UNLIMITED);
        String[] texts = { "中华人民共和国成立了", "我们在北京天安门" };
        for (int i = 0; i < texts.length; i++) {
            Document document = new Document();
            document.add(new Field("id", String.valueOf(i), Field.Store.YES, Field.Index.NOT_ANALYZED));
            // A reader that gives a few chars a read, as stream-backed readers may.
            document.add(new Field("text", new FilterReader(new StringReader(texts[i])) {
                // Caps each read at 3 chars, so words such as 共和国 can straddle two reads and must
                // still be indexed whole.
                public int read(char[] chars, int offset, int length)
                    throws IOException
                { return super.read(chars, offset, Math.min(length, 3)); }
            }));
            writer.addDocument(document);
        }
        writer.close();

        IndexSearcher searcher = new IndexSearcher(directory);
        // The query text goes through the same analyzer, so 天安门 must come out as one term; only
        // text 1 contains it, so exactly one hit is expected.
        TopDocs hits = searcher.search(new QueryParser("text", analyzer).parse("天安门"), null, 10);
        assertEquals(1, hits.totalHits);
        assertEquals("1", searcher.doc(hits.scoreDocs[0].doc).get("id"));
        searcher.close();
    }


    @Test
    public void addsWordsFromReader()
        throws Exception
    {
        WordSegmenter.addDictionary(new StringReader("# new words\n\n量子计算\n云原生\n"));
        assertEquals("量子计算 云原生 ", segment("量子计算云原生"));
    }


    @Test
    public void addsOneWord()
        throws Exception
    {
        // Before it is added, 区块链 is not a word and falls apart into single chars.
        assertEquals("区 块 链 ", segment("区块链"));
        WordSegmenter.addWord("区块链");
        assertEquals("区块链 ", segment("区块链"));
    }


    @Test
    public void limitsWordLengthByMaxLength()
        throws Exception
    {
        assertEquals("中华人民共和国 ", segment("中华人民共和国"));
        // The same input splits differently once the constructor is given 2 instead of the
        // default.
        assertEquals("中华 人民 共和国 ", new WordSegmenter(2).segment("中华人民共和国", " "));
    }


    @Test
    public void keepsWordStoppedAtMaxLengthAfterNoiseChar()
        throws Exception
    {
        assertEquals("我们 的确 实 在 北京 天安门 ", new WordSegmenter(2).segment("我们的确实在北京天安门", " "));
    }


    @Test
    public void joinsNumbersWithFollowingUnit()
        throws Exception
    {
        assertEquals("三千五百年 ", segment("三千五百年"));
        assertEquals("2008年 8月 8日 ", segment("2008年8月8日"));
    }


    @Test
    public void keepsLetterAndNumberRuns()
        throws Exception
    {
        // Letters are lowercased, and 12:30 and 3.5% each stay one token, separators included.
        assertEquals("hello world 12:30 3.5% ", segment("Hello World 12:30 3.5%"));
    }


    @Test
    public void joinsPrefixWithSingleCjkTokens()
        throws Exception
    {
        assertEquals("王小明 ", segment("王小明"));
        // 王 only joins with following chars when they form the rest of a name; at the end it stays
        // alone.
        assertEquals("我 姓 王 ", segment("我姓王"));
    }


    @Test
    public void keepsOffsetsPastTheReadBuffer()
        throws Exception
    {
        StringBuffer text = new StringBuffer();
        // Each pass adds 21 chars, so the loop stops after 49 passes at 1029 chars, past the 1024
        // boundary.
        while (text.length() <= 1024)
            text.append("中华人民共和国成立了，王小明在北京天安门。");
        TokenStream stream = new WordSegmenter().tokenStream("", new StringReader(text.toString()));
        StringBuffer terms = new StringBuffer();
        Token token = null;
        while ((token = stream.next()) != null) {
            // Offsets must index the original text, not a position within the current read.
            assertEquals(text.substring(token.startOffset(), token.endOffset()), token.termText());
            terms.append(token.termText());
        }
        // Punctuation yields no token, and every other char lands in exactly one token, in order.
        assertEquals(text.toString().replaceAll("[，。]", ""), terms.toString());
    }
}
