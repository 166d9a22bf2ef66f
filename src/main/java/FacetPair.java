/*
 * Pairs a facet with the facet of another region that has the same vids, so a shared facet counts
 * once. f2 stays null when no other region has a facet with that key. Area and vertices always
 * come from f1.
 */
import java.util.Vector;

//  a Voronoi facet and the foil facet of its neighbouring region
//
public class FacetPair
{
  private Facet m_f1;
  private Facet m_f2 = null;

  FacetPair(Facet f1)
  {
    m_f1 = f1;
  }

  public Facet f1() { return m_f1; }

  public void set_f2(Facet f2) { m_f2 = f2; }

  public double area() { return m_f1.area(); }

  public Vector<Vertex> vertices() { return m_f1.vertices(); }

  //  crop sets the axis coordinate of a cut vertex exactly, so == is right
  public boolean in_plane(double d,PlaneCompare cmp)
  {
    for (Vertex v : m_f1.vertices())
    {
      if (cmp.side(d,v) != 0)
        return false;
    }
    return true;
  }
}
