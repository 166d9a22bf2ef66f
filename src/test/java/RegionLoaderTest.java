/*
 * Exercises the loader end to end on examples/cells.xml: loading, round-trip saving, cropping with
 * and without keeping the far side, and printed statistics. Volumes are checked by summing each
 * region's calculate_stats result, since volume() stays 0 until that runs. Files under the JUnit
 * temp directory hold copies of the sample, each edited by one string replace to make a load fail
 * or to test a new case.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RegionLoaderTest
{
  private static final String CELLS = "examples/cells.xml";

  @TempDir
  Path dir;

  private static double total_volume(RegionLoader set)
  {
    double sum = 0.0;
    for (Region r : set.region_vector())
    {
      r.calculate_stats();
      sum += r.volume();
    }
    return sum;
  }

  /**
   * Crop sets cut coordinates to d exactly, so the exact test in in_plane finds the caps.
   */
  private static int facets_in_plane(RegionLoader set,double d,PlaneCompare cmp)
  {
    int n = 0;
    for (FacetPair p : set.facet_pairs())
    {
      if (p.in_plane(d,cmp))
        ++n;
    }
    return n;
  }

  /**
   * Facets held by both regions form one pair, so the pair count is below the total number of
   * facets.
   */
  private static void assert_cells(RegionLoader set)
  {
    assertEquals(2,set.region_vector().size());
    assertEquals(2,set.point_map().size());
    assertEquals(8,set.vertex_vector().size());
    assertEquals(14,set.edges().size());
    assertEquals(9,set.facet_pairs().size());
  }

  @Test
  void load_reads_cells_and_fails_on_bad_input() throws Exception
  {
    assert_cells(RegionLoader.load(CELLS));
    assertNull(RegionLoader.load(dir.resolve("missing.xml").toString()));
    Path bad = dir.resolve("bad.xml");
    // With 8 vertices the valid positions run 0 to 7, so position 8 makes add_facet throw and load
    // return null.
    Files.writeString(bad,Files.readString(Path.of(CELLS)).replace("\"1 3 2\"","\"1 3 8\""));
    assertNull(RegionLoader.load(bad.toString()));
    Path nox = dir.resolve("nox.xml");
    // Drops the x attribute from one element, so value throws SAXException for a missing
    // attribute.
    Files.writeString(nox,Files.readString(Path.of(CELLS)).replace("x=\"1.0\" y=\"1.0\"","y=\"1.0\""));
    assertNull(RegionLoader.load(nox.toString()));
  }

  @Test
  void load_uri_reads_file_uri()
  {
    assert_cells(RegionLoader.load_uri(new File(CELLS).toURI().toString()));
  }

  @Test
  void save_round_trips() throws Exception
  {
    String out = dir.resolve("out.xml").toString();
    RegionLoader.load(CELLS).save(out);
    RegionLoader set = RegionLoader.load(out);
    assert_cells(set);
    assertEquals(8.0,total_volume(set),1e-12);
    // the file declares ISO-8859-1, so a non-ASCII point id must come back unchanged
    Path latin = dir.resolve("latin.xml");
    // Written as ISO-8859-1 to match the declared encoding, so é is one byte in the file.
    Files.writeString(latin,Files.readString(Path.of(CELLS)).replace("p0","p\u00e9"),StandardCharsets.ISO_8859_1);
    RegionLoader.load(latin.toString()).save(out);
    assertTrue(RegionLoader.load(out).point_map().containsKey("p\u00e9"));
  }

  @Test
  void crop_discards_far_side_and_caps() throws Exception
  {
    RegionLoader set = RegionLoader.load(CELLS);
    // XP at 0.5 discards x > 0.5 and caps each region, giving two facets exactly in the plane and
    // volume 6.
    set.crop_to_plane(0.5,PlaneCompare.XP,false);
    assertEquals(2,set.region_vector().size());
    assertEquals(6.0,total_volume(set),1e-12);
    assertEquals(2,facets_in_plane(set,0.5,PlaneCompare.XP));
    String out = dir.resolve("crop.xml").toString();
    set.save(out);
    String xml = Files.readString(Path.of(out));
    int n = set.vertex_vector().size();
    // The saved header counts the new intersection vertices too, and they load back with negative
    // vids and internal set.
    assertTrue(xml.contains("<Vertices count =\"" + n + "\">"));
    RegionLoader back = RegionLoader.load(out);
    assertEquals(n,back.vertex_vector().size());
    for (Vertex v : back.vertex_vector())
    {
      assertEquals(v.vid() < 0,v.bInternal());
    }
  }

  @Test
  void crop_keeps_far_side_as_complement()
  {
    RegionLoader set = RegionLoader.load(CELLS);
    // Keeping the far side adds one external region per cut region, so 2 become 4 and the total
    // volume stays 8.
    set.crop_to_plane(0.5,PlaneCompare.XP,true);
    assertEquals(4,set.region_vector().size());
    assertEquals(8.0,total_volume(set),1e-12);
    // 20 facets less the two caps paired with their complement's
    assertEquals(18,set.facet_pairs().size());
  }

  @Test
  void crop_after_keeping_cuts_complement()
  {
    RegionLoader set = RegionLoader.load(CELLS);
    set.crop_to_plane(0.5,PlaneCompare.XP,true);
    // The complement regions are cut too, so ZP at 0 halves the total from 8 to 4.
    set.crop_to_plane(0.0,PlaneCompare.ZP,false);
    assertEquals(4.0,total_volume(set),1e-12);
  }

  @Test
  void crop_to_cube_leaves_half_units()
  {
    RegionLoader set = RegionLoader.load(CELLS);
    set.crop_to_cube(0.5);
    for (Region r : set.region_vector())
    {
      r.calculate_stats();
      assertEquals(0.5,r.volume(),1e-12);
    }
    assertEquals(2,set.region_vector().size());
  }

  @Test
  void crop_removes_regions_beyond_and_keeps_those_inside()
  {
    RegionLoader set = RegionLoader.load(CELLS);
    // No vertex lies beyond x = 1, so nothing changes: volume 8 and 9 pairs.
    set.crop_to_plane(1.0,PlaneCompare.XP,false);
    assertEquals(8.0,total_volume(set),1e-12);
    assertEquals(9,set.facet_pairs().size());
    // Every region lies on the external side of x = -1, so all are removed.
    set.crop_to_plane(-1.0,PlaneCompare.XP,false);
    assertEquals(0,set.region_vector().size());
  }

  @Test
  void stats_prints_volumes_and_cut_facets()
  {
    RegionLoader set = RegionLoader.load(CELLS);
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // stats writes to System.out; the finally block restores it even if stats throws.
    System.setOut(new PrintStream(buf));
    try
    {
      set.stats();
    }
    finally
    {
      System.setOut(out);
    }
    String[] line = buf.toString().split("\n");
    assertEquals("Region volume statistics:\t\tcount:\t2",line[0]);
    assertEquals(String.format("%E\t%E\t%E\t%E",4.0,4.0,4.0,0.0),line[2]);
    assertEquals("Facet area statistics:\t\tcount:\t9",line[3]);
    // One region's line: volume 4, 5 facets, smallest area 2, largest sqrt(32).
    assertEquals(String.format("%E\t5\t%E\t%E",4.0,2.0,Math.sqrt(32.0)),line[8]);
    assertEquals("Intersection: Facet area statistics:\t\tcount:\t2",line[10]);
    assertEquals(String.format("%E\t%E\t%E\t%E",2.0,2.0,2.0,0.0),line[12]);
    assertEquals(String.format("%E\t3\t\t",2.0),line[15]);
    assertEquals(String.format("%E\t3\t\t",2.0),line[16]);
    assertEquals(17,line.length);
  }
}
