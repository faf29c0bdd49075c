/*
 * Read access to three int values named first, second and third.
 */
package unnamed;

public interface ThreePartInts {
    int getFirst();

    int getSecond();

    int getThird();
}
