package unnamed;

/**
 * Plain mutable holder for four float edges and a flag. Nothing here keeps left <= right or top <=
 * bottom.
 */
public final class FloatBounds {
  public boolean isSet;
  
  public float left;
  
  public float top;
  
  public float right;
  
  public float bottom;
}
