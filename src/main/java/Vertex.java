//  a Voronoi vertex; internal vertices are made by cropping and have negative vids
//
public class Vertex
{
  /**
   * Negative for vertices made by a crop, matching m_internal, as the loader test checks.
   */
  private int m_vid;
  private double[] m_coord;
  private boolean m_internal;

  Vertex(int vid,double x,double y,double z,boolean bInternal)
  {
    m_vid = vid;
    // Stored as an array so coord can index it; an axis outside 0 to 2 throws.
    m_coord = new double[] { x, y, z };
    m_internal = bInternal;
  }

  public int vid() { return m_vid; }

  public double xd() { return m_coord[0]; }

  public double yd() { return m_coord[1]; }

  public double zd() { return m_coord[2]; }

  public boolean bInternal() { return m_internal; }

  //  axis 0 is x, 1 is y, 2 is z
  public double coord(int axis) { return m_coord[axis]; }
}
