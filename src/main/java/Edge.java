//  a Voronoi edge, shared by all facets that hold it
//
public class Edge
{
  /**
   * Ends in the order the first facet to map this edge met them; every facet sharing it sees this
   * direction.
   */
  private Vertex m_v1;
  private Vertex m_v2;
  private Vertex m_intersection = null;  // set when a crop plane cuts this edge
  private boolean m_external = false;  // no end on the internal side of the last crop plane

  Edge(Vertex v1,Vertex v2)
  {
    m_v1 = v1;
    m_v2 = v2;
  }

  public Vertex v1() { return m_v1; }

  public Vertex v2() { return m_v2; }

  public Vertex get_intersection() { return m_intersection; }

  /**
   * One crossing vertex per edge, so both facets beside it append the same Vertex object when
   * cropped.
   */
  public void set_intersection(Vertex v) { m_intersection = v; }

  public boolean get_external() { return m_external; }

  public void set_external(boolean b) { m_external = b; }
}
