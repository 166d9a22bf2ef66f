/*
 * Turns each start tag of a Voronoi-set file into one loader call, matching on qName only. Other
 * elements and all end tags are ignored. Container elements pass their count attribute before
 * their children arrive, and each Facet's whitespace-separated positions reach add_facet as
 * Integer indexes. Missing or bad attributes raise SAXException through value and flag, while
 * malformed numbers raise NumberFormatException from the parse calls.
 */
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//  SAX handler that hands each element of a Voronoi-set file to the loader
//
public class RegionHandler extends DefaultHandler
{
  private RegionLoader m_loader;

  RegionHandler(RegionLoader loader)
  {
    m_loader = loader;
  }

  //  a missing attribute throws, so the load fails
  private static String value(Attributes attr,String name) throws SAXException
  {
    String s = attr.getValue(name);
    if (s == null)
      throw new SAXException("missing attribute " + name);
    return s;
  }

  private static double number(Attributes attr,String name) throws SAXException
  {
    return Double.parseDouble(value(attr,name));
  }

  private static boolean flag(Attributes attr,String name) throws SAXException
  {
    String s = value(attr,name);
    // Only exact lowercase passes: "True" or "yes" throw, where Boolean.parseBoolean would return
    // false without complaint.
    if (!s.equals("true") && !s.equals("false"))
      throw new SAXException("bad attribute " + name + "=" + s);
    return s.equals("true");
  }

  public void startElement(String uri,String localName,String qName,Attributes attr) throws SAXException
  {
    if (qName.equals("Points"))
      m_loader.points(Integer.parseInt(value(attr,"count")));
    else if (qName.equals("point"))
      m_loader.add_point(value(attr,"id"),number(attr,"x"),number(attr,"y"),number(attr,"z"));
    else if (qName.equals("Vertices"))
      m_loader.vertices(Integer.parseInt(value(attr,"count")));
    else if (qName.equals("Vertex"))
      m_loader.add_vertex(Integer.parseInt(value(attr,"id")),number(attr,"x"),number(attr,"y"),
                          number(attr,"z"),flag(attr,"internal"));
    else if (qName.equals("Regions"))
      m_loader.regions(Integer.parseInt(value(attr,"count")));
    else if (qName.equals("Region"))
      m_loader.add_region(value(attr,"id"),Integer.parseInt(value(attr,"rip1")),
                          Integer.parseInt(value(attr,"rip2")),flag(attr,"external"));
    else if (qName.equals("Facet"))
    {
      Vector<Integer> positions = new Vector<Integer>();
      // Trim, then split on runs of whitespace: " 1  3 2 " gives 1, 3, 2.
      for (String s : value(attr,"vertices").trim().split("\\s+"))
      {
        positions.addElement(Integer.parseInt(s));
      }
      m_loader.add_facet(positions);
    }
  }
}
