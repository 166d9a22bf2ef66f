//  a seed point of the Voronoi diagram
//
public class Point
{
  private String m_pid;
  private double m_x;
  private double m_y;
  private double m_z;

  Point(String pid,double x,double y,double z)
  {
    m_pid = pid;
    m_x = x;
    m_y = y;
    m_z = z;
  }

  /**
   * The string id from a point element; the id and coordinates have no setters, so they never
   * change after construction.
   */
  public String pid() { return m_pid; }

  public double x() { return m_x; }

  public double y() { return m_y; }

  public double z() { return m_z; }
}
