import jeasy.analysis.WordSegmenter;

/**
 * Prints the words of the text given on the command line, each followed by " / ".
 */
public class Segment
{
    public static void main(String[] args)
        throws Exception
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < args.length; i++)
            text.append(args[i]).append(' ');
        // Trim drops the space appended after the last argument.
        System.out.println(new WordSegmenter().segment(text.toString().trim(), " / "));
    }
}
