/**
 * Allocates a four-slot int array at construction, leaving objectValues null and size zero.
 */
public class IntBuffers
{
  private final byte capacity;
  int size;
  int[] objectValues;
  int[] values;

  public IntBuffers()
  {
    this.capacity = 4;

    this.values = new int[this.capacity];
  }
}
