import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RegionLoader
{
  /**
   * Header counts set by the parser through points(), vertices() and regions(); cropping does not
   * update them, so save() writes the Vertices and Regions counts from the current vectors.
   */
  private int total_points;
  private int total_vertices;
  private int total_regions;

  private int m_vid_internal;

  //  WARNING: WE ACCESS these three fields by index, so instantiate a Vector (not a Collection)!
  //
  private Vector<Vertex> vertex;
  private Vector<Region> region;
  private Vector<Region> new_region;
  private Region last;

  //  the map of all Voronoi original seed vertices:  initialized by parser
  //
  private TreeMap<String,Point> m_point = null;

  //  the map of all Voronoi facets:  generated internally
  //
  private TreeMap<String,FacetPair> m_facet = null;

  //  the map of all Voronoi edges:  generated internally
  //
  private TreeMap<EdgeKey,Edge> m_edge = null;

  //  the collection of all Voronoi unique facets:  generated internally
  //
  private Collection<FacetPair> m_facet_pairs = null;

  //  the collection of all Voronoi unique edges:  generated internally
  //
  private Collection<Edge> m_edge_unique = null;

  /**
   * Stored only through the setters below; this class does not use these values itself.
   */
  private int iges_vertex_list_de_seqno;
  private int iges_edge_list_de_seqno;
  //
  //  initialize r, g, and b for 216 permutations of 0.0, 0.2, 0.4, 0.6, 0.8, and 1.0
  private int m_rr = 0;
  private int m_rg = 0;
  private int m_rb = 0;

  private FileOutputStream
                        m_fout = null;

  RegionLoader()
  {
    m_vid_internal = -1; // synthetic internal Voronoi vertices have negative vid
    vertex = new Vector<Vertex>();
    region = new Vector<Region>();
    new_region = new Vector<Region>();
    m_point = new TreeMap<String,Point>();  // maps original seed vertices
    m_facet = new TreeMap<String,FacetPair>();  // maps Voronoi facets for crop()
    m_edge = new TreeMap<EdgeKey,Edge>();  // maps Voronoi edges for crop()
  }

  /**
   * Pre-decrement, so the first call returns -2 and every later call a value below all earlier
   * ones; synthetic vids never meet the non-negative range.
   */
  public int next_vid() { return --m_vid_internal; }

  public void points(int n) { total_points = n; }

  public void vertices(int n) { total_vertices = n; }

  public void add_point(String pid,double xr,double yr,double zr)
  {
    m_point.put(pid,new Point(pid,xr,yr,zr));
  }

  public void add_vertex(int vid,double xr,double yr,double zr,boolean bInternal)
  {
    vertex.addElement(new Vertex(vid,xr,yr,zr,bInternal));
  }

  public void regions(int n) { total_regions = n; }

  public void add_region(String pid,int rip1,int rip2,boolean external)
  {
    Region region0 = new Region(pid,rip1,rip2,external);
    region.addElement(region0);
    last = region0;
    // Each channel counter runs 0 to 5, so dividing by 5 gives 0.0 to 1.0 in steps of 0.2.
    float r = m_rr / 5.0F;
    float g = m_rg / 5.0F;
    float b = m_rb / 5.0F;
    region0.set_color(r,g,b,String.format("RGB%d%d%d",m_rr,m_rg,m_rb));
    // The three digits count in base 6 with red fastest: region 0 gets RGB000, region 5 gets
    // RGB500, region 6 gets RGB010. After 216 regions the sequence wraps to RGB000, so colours
    // repeat from then on.
    if (++m_rr > 5)
    {
      m_rr = 0;
      if (++m_rg > 5)
      {
        m_rg = 0;
        if (++m_rb > 5)
        {
          m_rb = 0;
        }
      }
    }
  }

  public void add_facet(Vector positions)
  {
    last.add_facet(positions,vertex);
  }

  public void map_facets()
  {
    // The map is cleared and refilled in place, so the collection from values() stays bound to the
    // same map.
    m_facet.clear();
    int n = region.size();
    for (int i = 0; i < n; ++i)
    {
      region.elementAt(i).map_facets(m_facet);
    }
    //  voila, we have a map of each Voronoi facet with its foil facet
    m_facet_pairs = m_facet.values();
  }

  public void map_edges()
  {
    m_edge.clear();
    int n = region.size();
    for (int i = 0; i < n; ++i)
    {
      region.elementAt(i).map_edges(m_edge);
    }
    // values() is a live view of m_edge, so this collection follows any later change to the map.
    m_edge_unique = m_edge.values();
  }

  public void make_facet_edges()
  {
    int n = region.size();
    for (int i = 0; i < n; ++i)
    {
      region.elementAt(i).make_facet_edges(m_edge);
    }
  }

  public final TreeMap<String,Point> point_map() { return m_point; }

  public final TreeMap<String,FacetPair> facet_map() { return m_facet; }

  public final TreeMap<EdgeKey,Edge> edge_map() { return m_edge; }

  public final Collection<FacetPair> facet_pairs() { return m_facet_pairs; }

  public final Collection<Edge> edges() { return m_edge_unique; }

  public final Vector<Region> region_vector() { return region; }

  public final Vector<Vertex> vertex_vector() { return vertex; }

  //
  // TRIVIAL METHODS
  //
  public void set_iges_vertex_list_de_seqno(int de)
  {
    this.iges_vertex_list_de_seqno = de;
  }

  public int get_iges_vertex_list_de_seqno()
  {
    return this.iges_vertex_list_de_seqno;
  }

  public void set_iges_edge_list_de_seqno(int de)
  {
    this.iges_edge_list_de_seqno = de;
  }

  public int get_iges_edge_list_de_seqno()
  {
    return this.iges_edge_list_de_seqno;
  }

  //  crop this set to given planar coordinate with crop direction, either
  //  keep (true) or discard (false) the set on the external side of plane,
  //  and with option of generating an opposing set on external side of plane
  //
  public void crop_to_plane(double dIntercept,PlaneCompare cmp,boolean bExternal)
  {
    // create potential vertices for all Voronoi edges that straddle the cropping plane;
    // a fresh vid is drawn only once the current one has been used by an intersection
    Iterator<Edge> it = m_edge.values().iterator();
    // If the last vid is never used by an intersection it stays drawn, so the negative vids can
    // have gaps.
    int vid = next_vid();
    while (it.hasNext())
    {
      Edge edge0 = it.next();
      if (cmp.intersects(dIntercept,edge0,vid))
      {
        // save valid new point pointer in vector
        vertex.addElement(edge0.get_intersection());
        vid = next_vid();
      }
    }
    // remove external regions (unless they are kept) and crop those that straddle the plane
    for (int i = region.size()-1; i >=0; --i)
    {
      // Walking from the end lets removeElementAt(i) drop a region without shifting any region not
      // yet visited.
      Region region0 = region.elementAt(i);
      region0.check_facets();
      if (region0.get_external() == true)
      {
        if (bExternal == false)
        {
          region.removeElementAt(i);
        }
      }
      else if (region0.get_intersects() == true)
      {
        region0.crop_to_plane(dIntercept,cmp,bExternal);
      }
    }
    //  regenerate map by revisiting each region and each facet of each region
    //
    map_edges();
    //
    // recalculate facet connectivity
    make_facet_edges();
    // create facets for each affected region
    int n = region.size();
    // n is read before the loop adds complement regions, so the regions appended here are not
    // revisited in this pass.
    for (int i = 0; i < n; ++i)
    {
      Region region0 = region.elementAt(i);
      if (region0.get_intersects() == true)
      {
        // This reads m_edge, so it must follow map_edges() and make_facet_edges() above;
        // map_facets() must then run after all facets are added.
        region0.add_missing_facet(cmp,m_edge); // add missing internal plane facet into old region
        if (bExternal == true)
        {
          // create new external complement region
          region.addElement(region0.get_external_region());
        }
      }
    }
    // map the edges again, so the complement regions added above have theirs
    map_edges();
    make_facet_edges();
    // regenerate facet map
    //
    map_facets();
    return;
  }

  /**
   * Each plane discards its external side, leaving the set inside the cube from -dA to dA on every
   * axis.
   */
  public void crop_to_cube(double dA)
  {
    // Walk thru the six axial planes.
    crop_to_plane(   dA,PlaneCompare.XP,false);
    crop_to_plane(  -dA,PlaneCompare.XN,false);
    crop_to_plane(   dA,PlaneCompare.YP,false);
    crop_to_plane(  -dA,PlaneCompare.YN,false);
    crop_to_plane(   dA,PlaneCompare.ZP,false);
    crop_to_plane(  -dA,PlaneCompare.ZN,false);

    return;
  }

  //  machinery to save the current in-memory collection as a simple XML scene file
  //
  public void write(String text)
  {
    // When the file could not be opened, or outside save(), every write is silently dropped.
    // Errors are printed and never thrown.
    if (m_fout == null)
      return;
    try
    {
      m_fout.write(text.getBytes("ISO-8859-1"));
    }
    catch (Exception e)
    {
      System.err.println("RegionLoader::save() Exception caught while writing file!\n");
      System.err.println(e);
    }
  }

  public void save(String filename)
  {
    File file0=new File(filename);
    //  m_fout is opened as a field variable
    try
    {
      m_fout=new FileOutputStream(file0);
    }
    catch (Exception e)
    {
      System.err.println("RegionLoader::save() Exception caught while opening file!\n");
      System.err.println(e);
    }
    write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
    write("<Voronoi-set>\n");
    // The Points count is the value passed to points(); the Vertices and Regions counts are taken
    // from the current vector sizes.
    write(String.format("<Points count =\"%d\">\n",total_points));
    for (Point p : m_point.values())
    {
      write(String.format("  <point id=\"%s\" x=\""+Double.toString(p.x())+"\" y=\""+Double.toString(p.y())+"\" z=\""+Double.toString(p.z())+"\"/>\n",p.pid()));
    }
    write(" </Points>\n");
    write(String.format(" <Vertices count =\"%d\">\n",vertex.size()));
    for (int i = 0; i < vertex.size(); ++i)
    {
      Vertex v = vertex.elementAt(i);
      write(String.format("  <Vertex id=\"%d\" x=\""+Double.toString(v.xd())+"\" y=\""+Double.toString(v.yd())+"\" z=\""+Double.toString(v.zd())+"\" internal=\"%s\"/>\n",v.vid(),v.bInternal()));
    }
    write(" </Vertices>\n");
    write(String.format(" <Regions count=\"%d\">\n",region.size()));
    for (int i = 0; i < region.size(); ++i)
    {
      // Each region writes its own XML back through write(), so m_fout must still be open here.
      region.elementAt(i).save(this);
    }
    write(" </Regions>\n");
    write("</Voronoi-set>\n");

    try
    {
      m_fout.close();
    }
    catch (Exception e)
    {
      System.err.println("RegionLoader::save() Exception caught while closing file!\n");
      System.err.println(e);
    }
    // Resetting to null turns later write() calls into no-ops.
    m_fout = null;
  }


  //  print some simple statistics:  the mean, min, max, and r.m.s. of region volume
  //  and facet area of this set
  //
  public void stats()
  {
    int i,ireg;
    double volSum     = 0.0;
    double volSumsq   = 0.0;
    double volumeMax  = 0.0;
    double volumeMin  = 0.0;
    double areaTotal  = 0.0;
    double areaSumsq  = 0.0;
    double areaMin    = 0.0;
    double areaMax    = 0.0;
    //
    //  BEGIN:  volume statistics
    //
    ireg = region.size();
    int jvol = 0;
    for (i = 0; i < ireg; ++i)
    {
      // iterate on all unique Voronoi regions
      Region region0 = region.elementAt(i);
      region0.calculate_stats();

      double dvolume = region0.volume();
      volSum += dvolume;
      if (jvol == 0)
      {
        volumeMin = dvolume;
        volumeMax = dvolume;
        jvol = 1;
      }
      else
      {                     // check min & max
        if (volumeMin > dvolume)
          volumeMin = dvolume;
        if (volumeMax < dvolume)
          volumeMax = dvolume;
      }
    }
    // With no regions this is 0.0 / 0, which gives NaN in double arithmetic rather than an
    // exception.
    double volumeMean = volSum / ireg;
    for (i = 0; i < ireg; ++i)
    {
      volSumsq += (region.elementAt(i).volume() - volumeMean) *
              (region.elementAt(i).volume() - volumeMean);
    }
    double volumeRms = Math.sqrt(volSumsq / ireg);
    //
    System.out.print(String.format("Region volume statistics:\t\tcount:\t%d\n",ireg));
    System.out.print(String.format("mean\tmin\tmax\tr.m.s.\n"));
    System.out.print(String.format("%E\t%E\t%E\t%E\n",volumeMean,volumeMin,volumeMax,volumeRms));
    //
    //  BEGIN:  area statistics
    //
    int jmin = 0;
    // m_facet_pairs is null until map_facets() has run, so stats() needs a loaded or cropped set.
    // With no pairs, ii is 0 and the mean and r.m.s. come out NaN.
    int ii = m_facet_pairs.size();
    for (FacetPair pair : m_facet_pairs)
    {
      double darea = pair.area();
      areaTotal += darea;
      if (jmin == 0)
      {
        areaMin = darea;
        areaMax = darea;
        jmin = 1;
      }
      else
      {                     // check min & max
        if (areaMin > darea)
          areaMin = darea;
        if (areaMax < darea)
          areaMax = darea;
      }
    }
    double areaMean = areaTotal / ii;
    for (FacetPair pair : m_facet_pairs)
    {
      areaSumsq += (pair.area() - areaMean) *
                  (pair.area() - areaMean);
    }
    double areaRms = Math.sqrt(areaSumsq / ii);
    //
    System.out.print(String.format("Facet area statistics:\t\tcount:\t%d\n",ii));
    System.out.print(String.format("mean\tmin\tmax\tr.m.s.\n"));
    System.out.print(String.format("%E\t%E\t%E\t%E\n",areaMean,areaMin,areaMax,areaRms));
    //
    // the following stats report generates output intended for the human reader
    System.out.print(String.format("Region volume; facet min & max areas:\t\t\t\n"));
    System.out.print(String.format("volume\t#facets\tmin\tmax\n"));
    //
    for (i = 0; i < ireg; ++i)
    {
      Region region0 = region.elementAt(i);
      region0.print_stats();
    }
    // repeat the facet area stats after a crop at the Z plane
    crop_to_plane(0.0,PlaneCompare.ZP,false);
    // The crop above permanently removes the external side of the z = 0 plane from this set, so
    // calling stats() changes the regions and maps it reports on.
    int ipr = 0;
    double areaTotal2 = 0.0;
    double areaMin2 = 0.0;
    double areaMax2 = 0.0;
    double areaSumsq2 = 0.0;
    jmin = 0; // this is a flag
    for (FacetPair pair : m_facet_pairs)
    {
      if (pair.in_plane(0.0,PlaneCompare.ZP) == true)
      {
        ++ipr;
        pair.f1().calculate_center_and_area();
        double darea = pair.area();
        areaTotal2 += darea;
        if (jmin == 0)
        {
          areaMin2 = darea;
          areaMax2 = darea;
          jmin = 1;
        }
        else
        {                     // check min & max
          if (areaMin2 > darea)
            areaMin2 = darea;
          if (areaMax2 < darea)
            areaMax2 = darea;
        }
      }
    }
    // If no facet pair lies in the plane, ipr is 0 and the mean and r.m.s. are NaN.
    areaMean = areaTotal2 / ipr;
    for (FacetPair pair : m_facet_pairs)
    {
      if (pair.in_plane(0.0,PlaneCompare.ZP) == true)
      {
        areaSumsq2 += (pair.area() - areaMean) *
                    (pair.area() - areaMean);
      }
    }
    areaRms = Math.sqrt(areaSumsq2 / ipr);
    //
    System.out.print(String.format("Intersection: Facet area statistics:\t\tcount:\t%d\n",ipr));
    System.out.print(String.format("mean\tmin\tmax\tr.m.s.\n"));
    System.out.print(String.format("%E\t%E\t%E\t%E\n",areaMean,areaMin2,areaMax2,areaRms));
    //
    //
    // the following stats report is intended for the human reader
    System.out.print(String.format("Intersection: Facet area & vertex/edge count:\t\t\t\n"));
    System.out.print(String.format("area\t#edges\t\t\n"));
    for (FacetPair pair : m_facet_pairs)
    {
      if (pair.in_plane(0.0,PlaneCompare.ZP) == true)
      {
        System.out.print(String.format("%E\t%d\t\t\n",pair.area(),pair.vertices().size()));
      }
    }
  }

  //
  //  The following factory method creates a RegionLoader from a Voronoi-set XML file.
  //
  public static RegionLoader load(String filename)
  {
    // we will return this RegionLoader object
    RegionLoader active_set = new RegionLoader();
    try
    {
      File file0=new File(filename);
      SAXParserFactory factory=SAXParserFactory.newInstance();
      // External general and parameter entities are turned off, so the parser does not fetch
      // outside content named in the document.
      factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
      SAXParser saxParser;
      try
      {
        saxParser=factory.newSAXParser();
        saxParser.parse(file0,new RegionHandler(active_set));
      }
      catch (Throwable t)
      {
        // Any failure while building the parser or parsing, including errors thrown by the
        // handler, makes load() return null rather than a partly filled set.
        active_set = null;
      }
    }
    catch (Exception e)
    {
      active_set = null;
    }
    if (active_set == null)  return null;

    // re-map unique facet pairs & recalculate edge connectivity and further remap
    active_set.map_edges();
    // Derived structures are rebuilt in dependency order: the edge map first, then facet-to-edge
    // links that look up m_edge, then the facet pair map.
    active_set.make_facet_edges();
    active_set.map_facets();

    return active_set;
  }

  //  The following factory method creates a RegionLoader from a Voronoi-set XML document
  //  given by URI.
  //
  public static RegionLoader load_uri(String uri)
  {
    // we will return this RegionLoader object
    RegionLoader active_set = new RegionLoader();
    try
    {
      SAXParserFactory factory=SAXParserFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
      SAXParser saxParser;

      try
      {
        saxParser=factory.newSAXParser();
        saxParser.parse(uri,new RegionHandler(active_set));
      }
      catch (Throwable t)
      {
        // Unlike load(), this prints the stack trace of a parse failure before returning null.
        t.printStackTrace();
        active_set = null;
      }
    }
    catch (Exception e)
    {
      active_set = null;
    }
    if (active_set == null)  return null;

    // re-map unique facet pairs & recalculate edge connectivity and further remap
    active_set.map_edges();
    active_set.make_facet_edges();
    active_set.map_facets();

    return active_set;
  }

}
