/*
 * Holds one convex polygon of a cell as a ring of vertices, plus the Edge objects between
 * consecutive ones. Edges are built in two passes: map_edges over every facet fills a map keyed by
 * EdgeKey, then make_edges looks each edge up. That way both facets beside an edge hold the same
 * Edge object and its crop intersection. crop reads those intersections to split the ring at a
 * plane, and calculate_center_and_area must run before volume, which reads the centre and area
 * vector it fills.
 */
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

//  a convex Voronoi facet:  its vertices in order around it, edge i joining vertex i and i+1
//
public class Facet
{
  private Vector<Vertex> m_vertex;
  private Vector<Edge> m_edge = new Vector<Edge>();
  /**
   * Both stay null until calculate_center_and_area runs; volume reads both.
   */
  private double[] m_center = null;
  /**
   * Normal to the facet, with length equal to its area.
   */
  private double[] m_area_vector = null;
  private double m_area = 0.0;

  Facet(Vector<Vertex> vertex)
  {
    m_vertex = vertex;
  }

  public Vector<Vertex> vertices() { return m_vertex; }

  public Vector<Edge> edges() { return m_edge; }

  public double area() { return m_area; }

  //  a facet and its foil share the same vids, so they share this key
  public String key()
  {
    TreeSet<Integer> vids = new TreeSet<Integer>();
    for (Vertex v : m_vertex)
    {
      vids.add(v.vid());
    }
    // Prints as e.g. "[2, 5, 7]", so vertex order and starting point don't change the key;
    // repeated vids collapse.
    return vids.toString();
  }

  private Vertex next_vertex(int i) { return m_vertex.elementAt((i + 1) % m_vertex.size()); }

  private EdgeKey edge_key(int i)
  {
    return new EdgeKey(m_vertex.elementAt(i).vid(),next_vertex(i).vid());
  }

  public void map_edges(TreeMap<EdgeKey,Edge> edge_map)
  {
    for (int i = 0; i < m_vertex.size(); ++i)
    {
      EdgeKey key = edge_key(i);
      // The first facet to reach an edge fixes its v1 to v2 direction; later facets reuse that
      // Edge.
      if (!edge_map.containsKey(key))
        edge_map.put(key,new Edge(m_vertex.elementAt(i),next_vertex(i)));
    }
  }

  //  take the edges from the map, so neighbouring facets share them
  public void make_edges(TreeMap<EdgeKey,Edge> edge_map)
  {
    // Every key must already be in the map from map_edges over all facets, or null is added.
    m_edge = new Vector<Edge>();
    for (int i = 0; i < m_vertex.size(); ++i)
    {
      m_edge.addElement(edge_map.get(edge_key(i)));
    }
  }

  //  the part of this facet on the internal (false) or external (true) side of the plane;
  //  the vertices met in the plane are added once to cut
  public Facet crop(double d,PlaneCompare cmp,boolean bExternal,Vector<Vertex> cut)
  {
    Vector<Vertex> part = new Vector<Vertex>();
    for (int i = 0; i < m_vertex.size(); ++i)
    {
      Vertex v = m_vertex.elementAt(i);
      double s = cmp.side(d,v);
      // In-plane vertices go into both parts; e.g. a square at x = 0,1,1,0 cut by XP at 0.5 keeps
      // vertex 0, the crossing on edge 0, the crossing on edge 2 and vertex 3.
      if (s == 0 || (s > 0) == bExternal)
        part.addElement(v);
      // contains compares by identity, since Vertex does not override equals, so a shared vertex
      // is listed once.
      if (s == 0 && !cut.contains(v))
        cut.addElement(v);
      // The crossing on edge i lies between vertex i and i+1, so appending it here keeps the ring
      // in order.
      Vertex x = m_edge.elementAt(i).get_intersection();
      if (x != null)
      {
        part.addElement(x);
        if (!cut.contains(x))
          cut.addElement(x);
      }
    }
    return new Facet(part);
  }

  //  centre is the mean of the vertices; area is half the length of the sum of cross products
  public void calculate_center_and_area()
  {
    int n = m_vertex.size();
    m_center = new double[3];
    m_area_vector = new double[3];
    for (int i = 0; i < n; ++i)
    {
      Vertex a = m_vertex.elementAt(i);
      Vertex b = next_vertex(i);
      for (int k = 0; k < 3; ++k)
      {
        int k1 = (k + 1) % 3;
        int k2 = (k + 2) % 3;
        // volume only needs the centre to lie in the facet's plane, so the plain vertex mean
        // serves.
        m_center[k] += a.coord(k) / n;
        // Component k of a x b; e.g. a unit square in the xy plane sums z to 0.5*(0+1+1+0) = 1.
        m_area_vector[k] += 0.5*(a.coord(k1)*b.coord(k2) - a.coord(k2)*b.coord(k1));
      }
    }
    m_area = Math.sqrt(dot(m_area_vector,m_area_vector));
  }

  //  volume of the pyramid over this facet from p, a vertex of its convex region
  public double volume(Vertex p)
  {
    double[] h = new double[3];
    for (int k = 0; k < 3; ++k)
    {
      h[k] = m_center[k] - p.coord(k);
    }
    // abs makes the result independent of the ring's direction; facets through p give h in their
    // own plane and add zero.
    return Math.abs(dot(m_area_vector,h)) / 3.0;
  }

  private static double dot(double[] a,double[] b)
  {
    return a[0]*b[0] + a[1]*b[1] + a[2]*b[2];
  }
}
