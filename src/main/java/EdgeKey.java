//  the key of an edge: its two vids in ascending order, so either direction gives one key
//
public class EdgeKey implements Comparable<EdgeKey>
{
  private int m_vid1;
  private int m_vid2;

  EdgeKey(int vid1,int vid2)
  {
    m_vid1 = Math.min(vid1,vid2);
    m_vid2 = Math.max(vid1,vid2);
  }

  /**
   * Orders by smaller vid, then larger; a TreeMap uses only this, so (7,3) and (3,7) find one
   * entry.
   */
  public int compareTo(EdgeKey k)
  {
    if (m_vid1 != k.m_vid1)
      return Integer.compare(m_vid1,k.m_vid1);
    return Integer.compare(m_vid2,k.m_vid2);
  }
}
