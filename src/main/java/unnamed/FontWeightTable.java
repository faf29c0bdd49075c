/*
 * Two fixed 11-entry tables filled once at class load. fontWeights holds w100 at indices 0 and 1,
 * w100 to w900 in order with Normal at 4 and Bold at 7, and w900 again at 10.
 */
package unnamed;

public abstract class FontWeightTable {
    public static final FontWeight[] fontWeights;
    public static final int[] weightValues;

    static {
        // Initializing fontWeights array
        FontWeight[] weightsArray = new FontWeight[11];
        weightsArray[0] = FontWeight.w100;
        weightsArray[1] = FontWeight.w100;
        weightsArray[2] = FontWeight.w200;
        weightsArray[3] = FontWeight.w300;
        weightsArray[4] = FontWeight.Normal;
        weightsArray[5] = FontWeight.w500;
        weightsArray[6] = FontWeight.w600;
        weightsArray[7] = FontWeight.Bold;
        weightsArray[8] = FontWeight.w800;
        weightsArray[9] = FontWeight.w900;
        weightsArray[10] = FontWeight.w900;
        fontWeights = weightsArray;

        // Initializing weightValues array
        int[] values = new int[11];
        // Indices 0 and 1 hold 400 and 700, then 100 to 900 follow in steps of 100 at indices 2 to
        // 10.
        values[0] = 400;
        values[1] = 700;
        values[2] = 100;
        values[3] = 200;
        values[4] = 300;
        values[5] = 400;
        values[6] = 500;
        values[7] = 600;
        values[8] = 700;
        values[9] = 800;
        values[10] = 900;
        weightValues = values;
    }
}
