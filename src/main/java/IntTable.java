/**
 * Pairs an int array with an int size; values starts null and size 0.
 */
public class IntTable {

	int size;

	int[] values;

}
