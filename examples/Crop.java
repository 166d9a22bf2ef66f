//  Example: load a Voronoi set, crop it to a cube, save it and print its statistics.
//  java -cp target/classes examples/Crop.java examples/cells.xml 0.5 cropped.xml
//
public class Crop
{
  /**
   * args[0] is the input file, args[1] the value passed to crop_to_cube, args[2] the output file.
   */
  public static void main(String[] args)
  {
    RegionLoader set = RegionLoader.load(args[0]);
    // load returns null on a missing or malformed file, so exit with status 1 before any cropping.
    if (set == null)
    {
      System.err.println("Cannot load " + args[0]);
      System.exit(1);
    }
    set.crop_to_cube(Double.parseDouble(args[1]));
    set.save(args[2]);
    set.stats();
  }
}
