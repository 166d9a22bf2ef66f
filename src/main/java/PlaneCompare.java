//  an axial crop plane: its axis, and the direction in which its external side lies
//
public enum PlaneCompare
{
  /**
   * Sign 1 puts the external side at larger axis values, -1 at smaller; e.g. XN with d = 0.5 makes
   * x = 0 external, as -1*(0 - 0.5) = 0.5.
   */
  XP(0,1), XN(0,-1), YP(1,1), YN(1,-1), ZP(2,1), ZN(2,-1);

  private int m_axis;
  private int m_sign;

  PlaneCompare(int axis,int sign)
  {
    m_axis = axis;
    m_sign = sign;
  }

  public int axis() { return m_axis; }

  //  signed distance beyond plane d: > 0 external, 0 on the plane, < 0 internal
  public double side(double d,Vertex v)
  {
    return m_sign*(v.coord(m_axis) - d);
  }

  //  flag the edge external, and give it a new vertex where it crosses the plane
  public boolean intersects(double d,Edge e,int vid)
  {
    double s1 = side(d,e.v1());
    double s2 = side(d,e.v2());
    // An end on the plane counts as external, so a region touching the plane from outside is still
    // external.
    e.set_external(s1 >= 0 && s2 >= 0);
    if (!(s1 > 0 && s2 < 0) && !(s1 < 0 && s2 > 0))
      return false;
    // E.g. s1 = 0.5, s2 = -1.5 gives t = 0.25, a quarter of the way from v1 to v2.
    double t = s1/(s1 - s2);
    double[] c = new double[3];
    for (int i = 0; i < 3; ++i)
    {
      c[i] = e.v1().coord(i) + t*(e.v2().coord(i) - e.v1().coord(i));
    }
    // Set exactly to d so later side() calls give 0, which in_plane relies on.
    c[m_axis] = d;
    e.set_intersection(new Vertex(vid,c[0],c[1],c[2],true));
    return true;
  }
}
