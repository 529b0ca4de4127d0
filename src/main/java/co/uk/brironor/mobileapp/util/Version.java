package co.uk.brironor.mobileapp.util;

/**
 * A dotted version number such as "8.1.0". Missing parts count as 0, so "11" equals "11.0.0".
 * A part that is not a number throws NumberFormatException from the constructor.
 */
public class Version implements Comparable<Version>
{
    private int[] parts;

    public Version(String version)
    {
        String[] texts = version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++)
        {
            parts[i] = Integer.parseInt(texts[i]);
        }
    }

    @Override
    public int compareTo(Version other)
    {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++)
        {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs)
            {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
