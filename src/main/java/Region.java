/*
 * Builds one convex cell from facets of indexed vertices, then links it with the rest of the set
 * through shared maps. map_facets pairs facets across regions, and map_edges must run for every
 * region before make_facet_edges so all facets share Edge objects. A crop runs crop_to_plane to
 * cut each facet, then add_missing_facet to close the hole with a cap made from the collected cut
 * vertices. get_external_region can then build the kept far side, and calculate_stats fills the
 * facet areas and the volume that print_stats reports.
 */
import java.util.TreeMap;
import java.util.Vector;

//  the convex Voronoi cell of one seed point, made of its facets
//
public class Region
{
  private String m_pid;
  private int m_rip1;
  private int m_rip2;
  private boolean m_external;
  private boolean m_intersects = false;
  private float m_r;
  private float m_g;
  private float m_b;
  private String m_color;
  private double m_volume = 0.0;
  private Vector<Facet> m_facet = new Vector<Facet>();
  private Vector<Facet> m_external_facet = new Vector<Facet>();  // kept aside by a crop
  private Vector<Vertex> m_cut = new Vector<Vertex>();  // vertices in the last crop plane

  Region(String pid,int rip1,int rip2,boolean external)
  {
    m_pid = pid;
    m_rip1 = rip1;
    m_rip2 = rip2;
    m_external = external;
  }

  public void set_color(float r,float g,float b,String name)
  {
    m_r = r;
    m_g = g;
    m_b = b;
    m_color = name;
  }

  //  positions are Integer indexes into the loader's vertex vector
  public void add_facet(Vector positions,Vector<Vertex> vertex)
  {
    Vector<Vertex> v = new Vector<Vertex>();
    for (Object i : positions)
    {
      // Each Integer is a position in the vertex vector, not a vid; a position past its end
      // throws.
      v.addElement(vertex.elementAt((Integer)i));
    }
    m_facet.addElement(new Facet(v));
  }

  //  a new pair for each facet, or the foil of the pair already there
  public void map_facets(TreeMap<String,FacetPair> facet_map)
  {
    for (Facet f : m_facet)
    {
      // Keys are sorted vid lists, so the neighbour's facet over the same vertices finds this
      // pair.
      FacetPair pair = facet_map.get(f.key());
      if (pair == null)
        facet_map.put(f.key(),new FacetPair(f));
      else
        pair.set_f2(f);
    }
  }

  public void map_edges(TreeMap<EdgeKey,Edge> edge_map)
  {
    for (Facet f : m_facet)
    {
      f.map_edges(edge_map);
    }
  }

  public void make_facet_edges(TreeMap<EdgeKey,Edge> edge_map)
  {
    for (Facet f : m_facet)
    {
      f.make_edges(edge_map);
    }
  }

  public boolean get_external() { return m_external; }

  public boolean get_intersects() { return m_intersects; }

  public double volume() { return m_volume; }

  //  read the flags that the last crop plane left on the edges
  public void check_facets()
  {
    // external starts true and any edge with an end strictly inside clears it; a region with no
    // facets stays external.
    m_intersects = false;
    m_external = true;
    for (Facet f : m_facet)
    {
      for (Edge e : f.edges())
      {
        if (e.get_intersection() != null)
          m_intersects = true;
        if (!e.get_external())
          m_external = false;
      }
    }
  }

  public void crop_to_plane(double dIntercept,PlaneCompare cmp,boolean bExternal)
  {
    Vector<Facet> internal = new Vector<Facet>();
    m_external_facet = new Vector<Facet>();
    // m_cut is shared by both crops of every facet; the contains checks in Facet.crop keep each
    // cut vertex once.
    m_cut = new Vector<Vertex>();
    for (Facet f : m_facet)
    {
      Facet f0 = f.crop(dIntercept,cmp,false,m_cut);
      // Fewer than 3 vertices means the facet only touches the plane at a vertex or edge, so it is
      // dropped.
      if (f0.vertices().size() >= 3)
        internal.addElement(f0);
      if (bExternal)
      {
        Facet f1 = f.crop(dIntercept,cmp,true,m_cut);
        if (f1.vertices().size() >= 3)
          m_external_facet.addElement(f1);
      }
    }
    m_facet = internal;
  }

  //  close the region with a facet of the cut vertices, ordered by angle about their mean
  public void add_missing_facet(PlaneCompare cmp,TreeMap<EdgeKey,Edge> edge_map)
  {
    int a1 = (cmp.axis() + 1) % 3;
    int a2 = (cmp.axis() + 2) % 3;
    double c1 = 0.0;
    double c2 = 0.0;
    for (Vertex v : m_cut)
    {
      // c1 and c2 are the mean of the cut vertices along the two axes lying in the plane; e.g.
      // axis 0 gives y and z.
      c1 += v.coord(a1) / m_cut.size();
      c2 += v.coord(a2) / m_cut.size();
    }
    TreeMap<Double,Vertex> order = new TreeMap<Double,Vertex>();
    for (Vertex v : m_cut)
    {
      // Cut vertices of a convex cap lie at distinct angles about their mean, so the sorted map
      // yields them in ring order.
      order.put(Math.atan2(v.coord(a2) - c2,v.coord(a1) - c1),v);
    }
    Facet cap = new Facet(new Vector<Vertex>(order.values()));
    // make_edges looks up each side of the cap in edge_map, so those keys must be there before
    // this call.
    cap.make_edges(edge_map);
    m_facet.addElement(cap);
  }

  //  the external parts kept by the last crop, closed by a foil of the cap
  public Region get_external_region()
  {
    Region region1 = new Region(m_pid,m_rip1,m_rip2,true);
    region1.set_color(m_r,m_g,m_b,m_color);
    region1.m_facet = m_external_facet;
    // lastElement is the cap only after add_missing_facet; this facet shares the cap's vertex
    // vector and has no edges.
    region1.m_facet.addElement(new Facet(m_facet.lastElement().vertices()));
    return region1;
  }

  public void save(RegionLoader loader)
  {
    // external is written as the text true or false, the only forms flag in RegionHandler accepts.
    loader.write(String.format("  <Region id=\"%s\" rip1=\"%d\" rip2=\"%d\" external=\"%s\" color=\"%s\">\n",
                               m_pid,m_rip1,m_rip2,m_external,m_color));
    for (Facet f : m_facet)
    {
      String positions = "";
      for (Vertex v : f.vertices())
      {
        // indexOf gives the position in the loader's vertex vector, which add_facet reads back as
        // an index.
        positions += (positions.isEmpty() ? "" : " ") + loader.vertex_vector().indexOf(v);
      }
      loader.write("   <Facet vertices=\"" + positions + "\"/>\n");
    }
    loader.write("  </Region>\n");
  }

  //  volume as the sum of the pyramids over the facets from one vertex of the region
  public void calculate_stats()
  {
    m_volume = 0.0;
    for (Facet f : m_facet)
    {
      f.calculate_center_and_area();
    }
    // Any vertex of the convex region works as the apex; e.g. a unit cube seen from a corner: the
    // three facets through it add 0, the three opposite add 1/3 each, giving 1.
    Vertex p = m_facet.firstElement().vertices().firstElement();
    for (Facet f : m_facet)
    {
      m_volume += f.volume(p);
    }
  }

  public void print_stats()
  {
    // Areas read 0 until calculate_stats has run; firstElement throws on a region with no facets.
    double min = m_facet.firstElement().area();
    double max = min;
    for (Facet f : m_facet)
    {
      min = Math.min(min,f.area());
      max = Math.max(max,f.area());
    }
    // One line: volume, facet count, smallest and largest facet area, separated by tabs.
    System.out.print(String.format("%E\t%d\t%E\t%E\n",m_volume,m_facet.size(),min,max));
  }
}
